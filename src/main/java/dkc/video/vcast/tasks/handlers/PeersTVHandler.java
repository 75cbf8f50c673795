/*
 * Resolves a peers.tv page to an HLS stream by scraping JSON embedded in its HTML. getMediaItem
 * downloads the page and hands it to parsePage. parsePage first looks for the telecast whose id
 * matches the digits at the end of the URL and takes its title, description, poster, channel and
 * first file. If that gives no stream, it falls back to the channel list, picking the telecast's
 * channel or, without one, the first channel listed in the page's "last" ids. The HLS base class
 * builds the result, and the page URL becomes its unique id.
 */
package dkc.video.vcast.tasks.handlers;

import android.text.Html;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dkc.video.vcast.tasks.handlers.entities.PeersVideo;
import dkc.video.vcast.utils.HttpUtils;
import dkc.video.vcast.utils.VideoFile;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PeersTVHandler extends HLSStreamHandler {
    /**
     * Captures the JSON array after "telecasts": that ends just before , "last": [. With DOTALL,
     * the greedy .* runs to the last such boundary in the page.
     */
    private static final Pattern telecastsPattern = Pattern.compile("\"telecasts\":\\s+(\\[.*\\]),\\s+\"last\":\\s+\\[", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 is the comma-separated digits inside "last": [ ... ], and group 2 is the array of
     * objects that follows "}," and precedes ",{".
     */
    private static final Pattern channelsPattern = Pattern.compile("\"last\":\\s+\\[\\s+([0-9,]+)\\]\\s+\\}\\s+,(\\[\\{.*\\}\\]),\\{", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
    /**
     * Takes 5 to 10 digits after a slash in a peers.tv path, e.g. "peers.tv/program/news/1234567/"
     * gives "1234567".
     */
    private static final Pattern urlPattern = Pattern.compile("peers\\.tv/[a-z0-9\\/_]+\\/(\\d{5,10})", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);

    @Override
    protected VideoFile getMediaItem(String url, String type, String title, String subtitle) throws IOException {
        VideoFile file = null;
        if (!TextUtils.isEmpty(url)) {
            // The page is requested with a fixed iPad Safari user-agent string.
            String page = HttpUtils.downloadPage(url, "Mozilla/5.0 (iPad; CPU OS 7_0 like Mac OS X) AppleWebKit/537.51.1 (KHTML, like Gecko) Version/7.0 Mobile/11A465 Safari/9537.53");
            file = parsePage(page, url);
            if (file != null)
                file.setUniqueId(url);
        }
        return file;
    }

    /**
     * Returns null for an empty page; exceptions from Gson parsing or URL resolution are not
     * caught here.
     */
    private VideoFile parsePage(String page, String url) throws IOException {
        Matcher idMatcher = urlPattern.matcher(url);
        // Stays empty when the URL has no id, which skips the telecast search and goes straight to
        // the channel fallback.
        String videoId = "";
        if (idMatcher.find())
            videoId = idMatcher.group(1);

        if (TextUtils.isEmpty(page))
            return null;

        String videoStream = null;
        String title = null;
        String description = null;
        String poster = null;
        // Zero means no telecast was matched; the channel fallback reads it to choose between
        // matching by id and using the "last" list.
        long channelId = 0;
        if (!TextUtils.isEmpty(videoId)) {
            Matcher teleMatcher = telecastsPattern.matcher(page);
            if (teleMatcher.find()) {
                String json = teleMatcher.group(1);
                Type listOfVideos = new TypeToken<ArrayList<PeersVideo>>() {
                }.getType();
                ArrayList<PeersVideo> peersVideo = new Gson().fromJson(json, listOfVideos);
                for (PeersVideo video : peersVideo) {
                    if (videoId.equals(video.id)) {
                        title = Html.fromHtml(video.title).toString();
                        // The description prefers the telecast subtitle and falls back to desc;
                        // both are stripped of HTML markup through Html.fromHtml.
                        description = Html.fromHtml(video.subtitle).toString();
                        if (TextUtils.isEmpty(description))
                            description = Html.fromHtml(video.desc).toString();
                        channelId = video.cid;
                        URL imgUrl = new URL(new URL(url), video.image);
                        poster = imgUrl.toString();
                        // Only the first file's movie URL is used. With no files the stream stays
                        // null and the channel fallback runs, keyed by this telecast's channel.
                        if (video.files != null && video.files.size() > 0)
                            videoStream = video.files.get(0).movie;
                        break;
                    }
                }
            }
        }

        if (TextUtils.isEmpty(videoStream)) {
            Matcher channelMatcher = channelsPattern.matcher(page);
            if (channelMatcher.find()) {
                String lastIds = channelMatcher.group(1);
                String json = channelMatcher.group(2);
                Type listOfChannels = new TypeToken<ArrayList<PeersVideo.PeersChannel>>() {
                }.getType();
                ArrayList<PeersVideo.PeersChannel> peersChannels = new Gson().fromJson(json, listOfChannels);
                for (PeersVideo.PeersChannel channel : peersChannels) {
                    boolean foundChannel = false;
                    // The matched telecast's channel takes priority. Without one, the first
                    // channel whose id is in the "last" list is used.
                    if (channelId > 0) {
                        foundChannel = channel.id == channelId;
                    } else {
                        // Commas on both sides stop partial matches: with lastIds "5,12,30" the
                        // search string ",5,12,30," contains ",12," but not ",2,".
                        foundChannel = ("," + lastIds + ",").contains("," + channel.id + ",");
                    }

                    if (foundChannel) {
                        videoStream = channel.stream;
                        // Title and poster from a matched telecast are kept; the channel only
                        // fills them when they are still empty.
                        if (TextUtils.isEmpty(title))
                            title = channel.title;
                        if (TextUtils.isEmpty(poster)) {
                            URL imgUrl = new URL(new URL(url), channel.logo_large);
                            poster = imgUrl.toString();
                        }
                        break;
                    }
                }
            }
        }

        // No stream from either source gives null; otherwise the HLS base class builds the item
        // with a null type.
        return !TextUtils.isEmpty(videoStream) ? super.getMediaItem(videoStream, null, title, description, poster) : null;
    }

    @Override
    protected String getStudio() {
        return "peers.tv";
    }


}
