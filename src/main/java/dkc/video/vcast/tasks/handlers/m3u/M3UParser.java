/*
 * Builds an M3UFile from a playlist on disk in one pass. The header line's attributes go on the
 * file, each #EXTINF line starts a pending item, and the next line that isn't a comment completes
 * that item and adds it to the file. The result is kept in the parser, so getFile reads the
 * outcome of the last parse call.
 */
package dkc.video.vcast.tasks.handlers.m3u;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * Reads an extended M3U file: the #EXTM3U header's attributes, then each #EXTINF line (its
 * attributes and title), an optional #EXTGRP line and the stream url after them.
 */
public class M3UParser {

    /**
     * Matches name="value", where the quoted value may hold spaces, or name=value, which runs up
     * to whitespace or a quote; groups 1-2 or groups 3-4 are filled depending on which branch
     * matched.
     */
    private static final Pattern attributePattern = Pattern.compile("([\\w-]+)=\"([^\"]*)\"|([\\w-]+)=([^\\s\"]+)");

    private M3UFile file;

    /**
     * Null for a file that can't be read or doesn't start with #EXTM3U.
     */
    public M3UFile getFile() {
        return file;
    }

    public void parse(String path) throws IOException {
        // Cleared first, so a failed parse never leaves the previous file in place.
        file = null;
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
        try {
            String line = reader.readLine();
            // A byte-order mark before the header is dropped, so a file saved with one is still
            // accepted.
            if (line == null || !line.replace("\uFEFF", "").trim().startsWith("#EXTM3U"))
                return;
            M3UFile m3u = new M3UFile();
            readAttributes(line, m3u);
            M3UItem item = null;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty())
                    continue;
                if (line.startsWith("#EXTINF")) {
                    item = new M3UItem();
                    int comma = findTitleComma(line);
                    // Attributes are read only from the part before the title, so an equals sign
                    // in the title is not taken as an attribute. Example: #EXTINF:-1
                    // tvg-logo="a,b.png",News gives the logo a,b.png and the title News.
                    readAttributes(line.substring(0, comma < 0 ? line.length() : comma), item);
                    if (comma >= 0)
                        item.setTitle(line.substring(comma + 1).trim());
                } else if (line.startsWith("#EXTGRP:")) {
                    if (item != null)
                        item.setGroupTitle(line.substring("#EXTGRP:".length()).trim());
                } else if (!line.startsWith("#") && item != null) {
                    item.setStreamUrl(line);
                    m3u.addItem(item);
                    item = null;
                }
            }
            file = m3u;
        } catch (IOException ex) {
            Timber.e(ex);
        } finally {
            reader.close();
        }
    }

    // The title follows the first comma that is outside a quoted attribute value.
    private static int findTitleComma(String line) {
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"')
                quoted = !quoted;
            else if (c == ',' && !quoted)
                return i;
        }
        return -1;
    }

    private static void readAttributes(String line, M3UExtInfo info) {
        Matcher matcher = attributePattern.matcher(line);
        while (matcher.find()) {
            // Names are lower-cased, so TVG-LOGO and tvg-logo are treated alike.
            String name = (matcher.group(1) != null ? matcher.group(1) : matcher.group(3)).toLowerCase();
            String value = matcher.group(1) != null ? matcher.group(2) : matcher.group(4);
            setAttribute(info, name, value);
        }
    }

    private static void setAttribute(M3UExtInfo info, String name, String value) {
        switch (name) {
            case "type":
                info.setType(value);
                break;
            case "dlna-extras":
                info.setDLNAExtras(value);
                break;
            case "plugin":
                info.setPlugin(value);
                break;
            case "tvg-shift":
                info.setTvgShift(value);
                break;
            case "aspect-ratio":
                info.setAspectRatio(value);
                break;
            case "deinterlace":
                // A deinterlace value that isn't a whole number is ignored.
                try {
                    info.setDeinterlace(Integer.parseInt(value));
                } catch (NumberFormatException ignored) {
                }
                break;
            case "mime-type":
                info.setMimeType(value);
                break;
            default:
                // Other names apply only to the type they belong to: name and tvg-url (or url-tvg)
                // on the header, tvg-logo (or logo) and group-title on an item; any other name is
                // dropped.
                if (info instanceof M3UFile) {
                    if (name.equals("name"))
                        ((M3UFile) info).setName(value);
                    else if (name.equals("tvg-url") || name.equals("url-tvg"))
                        ((M3UFile) info).setTvgUrl(value);
                } else if (info instanceof M3UItem) {
                    if (name.equals("tvg-logo") || name.equals("logo"))
                        ((M3UItem) info).setLogoUrl(value);
                    else if (name.equals("group-title"))
                        ((M3UItem) info).setGroupTitle(value);
                }
        }
    }
}
