/*
 * Resolves rutube.ru video, play and embed URLs to HLS items through the site's JSON API.
 * getMediaItem pulls the id from the URL. getVideoInfoById expands a 7-character embed id to the
 * 32-character id by reading the embed page's canonical link, then fetches video metadata and play
 * options. A separate HLSStreamHandler builds the item from the balancer's m3u8 URL. The item is
 * then relabelled with this handler's studio and id and given a quality read from the playlist
 * URL.
 */
package dkc.video.vcast.tasks.handlers;

import android.text.TextUtils;

import dkc.video.vcast.tasks.handlers.entities.RutubeVideoInfo;
import dkc.video.vcast.utils.HttpUtils;
import dkc.video.vcast.utils.VideoFile;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RutubeHandler extends GenericStreamHandler {
    /**
     * Group 3 is the id after /video/ or /play/, optionally followed by /embed/; 32 word
     * characters are tried before 7, e.g. "rutube.ru/play/embed/1234567" gives "1234567".
     */
    private static final Pattern sUrlPattern = Pattern.compile("rutube\\.ru\\/(video|play)(\\/embed)?\\/(\\w{32}|\\w{7}).*", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
    /**
     * Captures the 32-character id from the canonical link tag of the embed page.
     */
    private static final Pattern sCanonicalUrlPattern = Pattern.compile("link\\s+rel=\"canonical\"[^>]+rutube\\.ru\\/video\\/(\\w{32}).*[^>]+>", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
    /**
     * Reads WIDTHxHEIGHT from an "m3u8?i=" query; group 2 is the height.
     */
    private static final Pattern sQualityPattern = Pattern.compile("m3u8\\?i=(\\d+)x(\\d+)", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);

    @Override
    public VideoFile getMediaItem(String url, String type, String title, String subtitle) throws IOException {
        VideoFile mediaInfo = null;
        if (!TextUtils.isEmpty(url)) {
            String videoId = null;
            Matcher idMatcher = sUrlPattern.matcher(url);
            if (idMatcher.find()) {
                videoId = idMatcher.group(3).trim();
            }
            // A URL with no recognised id passes null, and getVideoInfoById returns null for it
            // without making any request.
            mediaInfo = getVideoInfoById(videoId);
        }
        return mediaInfo;
    }

    public VideoFile getVideoInfoById(String videoId) throws IOException {
        VideoFile mediaInfo = null;
        if (!TextUtils.isEmpty(videoId)) {
            // short ids belong to embed links and are resolved to the full id first
            if (videoId.length() == 7) {
                videoId = requestEmbedInfoId(videoId);
            }
            RutubeVideoInfo info = requestVideoInfo(videoId);
            if (info != null) {
                RutubeVideoInfo.PlayOptions play = requestVideoPlayOptions(videoId);
                if (play != null && play.video_balancer != null && !TextUtils.isEmpty(play.video_balancer.m3u8)) {
                    // A fresh HLSStreamHandler builds the item, so its studio is overwritten below
                    // with this handler's; the unique id stored is the resolved full id.
                    mediaInfo = new HLSStreamHandler().getMediaItem(play.video_balancer.m3u8, null, info.title, info.description, info.thumbnail_url);
                    mediaInfo.setStudio(getStudio());
                    mediaInfo.setUniqueId(videoId);
                    String originalUrl = mediaInfo.getUrl();
                    // For example, a URL containing "m3u8?i=1280x720" sets quality "720"; without
                    // that query no quality is set.
                    Matcher qMatcher = sQualityPattern.matcher(originalUrl);
                    if (qMatcher.find())
                        mediaInfo.setQuality(qMatcher.group(2).trim());
                }
            }
        }
        return mediaInfo;
    }

    /**
     * Any failure, including a download error, is swallowed, and the input id is returned
     * unchanged when no canonical id is found.
     */
    public static String requestEmbedInfoId(String videoId) {
        String url = String.format("http://rutube.ru/video/embed/%s", videoId);
        try {
            String embedContent = HttpUtils.downloadPage(url, true);
            Matcher idMatcher = sCanonicalUrlPattern.matcher(embedContent);
            if (idMatcher.find())
                videoId = idMatcher.group(1).trim();
        } catch (Exception ignored) {
        }
        return videoId;
    }

    public static RutubeVideoInfo requestVideoInfo(String videoId) throws IOException {
        String url = String.format("http://rutube.ru/api/video/%s?format=json", videoId);
        return HttpUtils.downloadPage(url, true, RutubeVideoInfo.class);
    }

    public static RutubeVideoInfo.PlayOptions requestVideoPlayOptions(String videoId) throws IOException {
        String url = String.format("http://rutube.ru/api/play/options/%s/?format=json", videoId);
        return HttpUtils.downloadPage(url, true, RutubeVideoInfo.PlayOptions.class);
    }


    @Override
    protected String getStudio() {
        return "rutube.ru";
    }
}
