/*
 * Extracts playable video links from an arbitrary HTML page. getMedia downloads the page with a
 * tablet browser user agent, and parseHTML5Video reads each video element's src or its source
 * children. When no element yields a file, findVideoFiles scans the raw text for .mp4 and .m3u8
 * links; embedded players found by EmbedVideoHandler are appended afterwards. Page title,
 * description and image from HtmlParser become each file's metadata, and GenericStreamHandler
 * builds the items.
 */
package dkc.video.vcast.tasks.handlers;

import android.text.TextUtils;

import dkc.video.vcast.utils.HtmlParser;
import dkc.video.vcast.utils.HttpUtils;
import dkc.video.vcast.utils.ParseUtils;
import dkc.video.vcast.utils.VideoFile;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BasicHTML5Handler extends GenericStreamHandler {

    /**
     * Each match ends at the first following closing video tag, and may span lines.
     */
    private static final Pattern videoTagPattern  = Pattern.compile("<video[^>]*>.*?</video>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE);
    private static final Pattern vSrcPattern  = Pattern.compile("<video[^>]*src=\"([^\"]+)\"[^>]*>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE);
    private static final Pattern vPosterPattern  = Pattern.compile("<video[^>]*poster=\"([^\"]+)\"[^>]*>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE);
    /**
     * Requires src to come before type inside a source tag, with the type quoted; a tag written
     * type first does not match.
     */
    private static final Pattern sourcePattern  = Pattern.compile(
            "<source[^>]*src=\"([^\"]+)\"[^>]*type=(\"|')(.*?)(\"|')[^>]*>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE);
    /**
     * Bare http or https URLs whose path ends in .mp4 or .m3u8, optionally followed by a query;
     * used only in the fallback scan.
     */
    private static final Pattern videoFilePattern  = Pattern.compile(
            "https?:\\/\\/[\\da-z\\.-]+\\.[a-z\\.]{0,6}(?:[\\/\\w \\.-]*)\\.m(?:p4|3u8)(?:[\\/\\w \\?=&\\.-]*)*\\/?",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE);

    @Override
    public ArrayList<VideoFile> getMedia(String url, String type, String title) throws IOException {

        // Returns null when the URL is empty or the download is empty; otherwise it returns a
        // list, which may be empty.
        if (!TextUtils.isEmpty(url)) {
            String page = HttpUtils.downloadPage(url,
                    "Mozilla/5.0 (iPad; CPU OS 7_0 like Mac OS X) AppleWebKit/537.51.1 (KHTML, like Gecko) Version/7.0 Mobile/11A465 Safari/9537.53");
            if (!TextUtils.isEmpty(page)) {
                ArrayList<VideoFile> list = parseHTML5Video(url, page);
                ArrayList<VideoFile> embedFiles = EmbedVideoHandler.findEmbedVideos(page);
                if (embedFiles != null)
                    list.addAll(embedFiles);
                return list;
            }
        }
        return null;
    }

    public static ArrayList<VideoFile> parseHTML5Video (final String pageUrl, final String page) throws IOException {

        ArrayList<VideoFile> videos = new ArrayList<>();

        Matcher tagMatcher = videoTagPattern.matcher(page);

        while (tagMatcher.find()) {
            String videoTag = tagMatcher.group(0);
            String source = null, type = null;
            // Title, description and image come from the whole page, so every video on it shares
            // them, unless its own poster attribute overrides the image.
            HtmlParser parser = new HtmlParser(page);
            String title = parser.findTitle();
            String subtitle = parser.findDescription();
            String poster = parser.findImage();

            Matcher matcher = vSrcPattern.matcher(videoTag);
            if (matcher.find())
                source = HttpUtils.decodeUrl(ParseUtils.trimText(matcher.group(1)));
            else {
                // Without a src attribute, the last source of type video/mp4, video/webm or an HLS
                // type wins, since each accepted match overwrites the one before. A parameter
                // suffix is cut first, so video/mp4; codecs=avc1 becomes video/mp4.
                Matcher smatcher = sourcePattern.matcher(videoTag);
                while (smatcher.find()) {
                    String sType = ParseUtils.trimText(smatcher.group(3));
                    if (sType.contains(";"))
                        sType = sType.substring(0, sType.indexOf(";"));
                    if (sType.equals("video/mp4") || sType.equals("video/webm")
                            || sType.toLowerCase().equals("application/vnd.apple.mpegurl")
                            || sType.toLowerCase().equals("application/x-mpegurl")) {
                        source = HttpUtils.decodeUrl(ParseUtils.trimText(smatcher.group(1)));
                        type = sType;
                    }
                }
            }

            matcher = vPosterPattern.matcher(videoTag);
            if (matcher.find())
                poster = ParseUtils.trimText(matcher.group(1));

            try {
                if (!TextUtils.isEmpty(poster) && !poster.startsWith("http"))
                    poster = new URL(new URL(pageUrl), poster).toString();

                if (!TextUtils.isEmpty(source)) {
                    if (!source.startsWith("http"))
                        source = new URL(new URL(pageUrl), source).toString();

                    GenericStreamHandler handler =  new GenericStreamHandler();
                    VideoFile file = handler.getMediaItem(source, type, title, subtitle, poster);
                    if (file != null)
                        videos.add(file);
                }

            } catch (MalformedURLException e) {}
        }
        // The raw-text scan runs only when no video element produced a file.
        if (videos.size() == 0)
            videos.addAll(findVideoFiles(pageUrl, page));
        return videos;
    }

    public static ArrayList<VideoFile> findVideoFiles (final String pageUrl, final String page) throws IOException {
        ArrayList<VideoFile> videos = new ArrayList<>();
        ArrayList<String> files = new ArrayList<>();

        Matcher videoMatcher = videoFilePattern.matcher(page);
        while (videoMatcher.find()) {
            String source = HttpUtils.decodeUrl(ParseUtils.trimText(videoMatcher.group(0)));
            if (!TextUtils.isEmpty(source)) {
                if (!source.startsWith("http"))
                    source = new URL(new URL(pageUrl), source).toString();
                // A URL found more than once is kept once, in order of first appearance.
                if (!files.contains(source))
                    files.add(source);
            }
        }

        if (files.size() > 0) {
            HtmlParser parser = new HtmlParser(page);
            String title = parser.findTitle();
            String subtitle = parser.findDescription();
            String poster = parser.findImage();

            if (!TextUtils.isEmpty(poster) && !poster.startsWith("http"))
                poster = new URL(new URL(pageUrl), poster).toString();

            for (String source : files) {
                GenericStreamHandler handler =  new GenericStreamHandler();
                // The type is passed as null, since the text scan knows only the URL.
                VideoFile file = handler.getMediaItem(source, null, title, subtitle, poster);
                if (file != null)
                    videos.add(file);
            }
        }
        return videos;
    }



}
