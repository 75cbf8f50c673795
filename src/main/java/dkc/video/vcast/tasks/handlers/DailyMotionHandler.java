/*
 * Resolves a Dailymotion video link to a direct MP4 stream. getMediaItem takes the video id from
 * the URL. getVideoInfoById then downloads the public video page, used for title, description and
 * image, and the embed page, whose player data holds the stream URLs.
 */
package dkc.video.vcast.tasks.handlers;

import android.text.TextUtils;

import dkc.video.vcast.utils.HtmlParser;
import dkc.video.vcast.utils.HttpUtils;
import dkc.video.vcast.utils.VideoFile;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DailyMotionHandler extends GenericStreamHandler {

    private static final Pattern sUrlPattern = Pattern.compile("video\\/([0-9a-zA-Z]+)",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE);
    /**
     * Finds the first stream_h264 key whose quoted value starts with http:. Group 1 is the quality
     * label, e.g. hd from stream_h264_hd_url, and it is empty for stream_h264_url.
     */
    private static final Pattern videoPattern = Pattern.compile("stream_h264_([a-z0-9A-Z]*)_?url\\\":\\\"(http:[^\\\"]+)\\\"",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE);

    @Override
    public VideoFile getMediaItem(String url, String type, String title, String subtitle) throws IOException {
        if (!TextUtils.isEmpty(url)) {
            Matcher idMatcher = sUrlPattern.matcher(url);
            if (idMatcher.find()) {
                String videoId = idMatcher.group(1).trim();
                return getVideoInfoById(videoId);
            }
        }
        return null;
    }

    public VideoFile getVideoInfoById(String videoId) {

        try {
            String dmPage = HttpUtils.downloadPage("http://www.dailymotion.com/video/" + videoId, false);
            String dmEmbedPage = HttpUtils.downloadPage("http://www.dailymotion.com/embed/video/" + videoId, false);

            if (!TextUtils.isEmpty(dmEmbedPage))
            {
                String url = null;
                String quality = null;

                Matcher videoMatcher = videoPattern.matcher(dmEmbedPage);
                if (videoMatcher.find()) {
                    quality = videoMatcher.group(1);
                    url = videoMatcher.group(2).trim().replace("\\", "");
                }

                if (!TextUtils.isEmpty(url)) {
                    HtmlParser parser = new HtmlParser(dmPage);
                    VideoFile mediaItem = super.getMediaItem(url, "video/mp4", parser.findTitle(),
                            parser.findDescription(), parser.findImage());
                    mediaItem.setQuality(quality);
                    return mediaItem;
                }
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    @Override
    protected String getStudio() {
        return "Dailymotion";
    }
}
