/*
 * Maps a divan.tv HLS playlist URL back to its channel page, so that DivanTVHandler can supply the
 * full channel item. It falls back to plain HLS handling from HLSStreamHandler when that mapping
 * fails.
 */
package dkc.video.vcast.tasks.handlers;

import android.text.TextUtils;

import dkc.video.vcast.utils.VideoFile;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DivanHLSHandler extends HLSStreamHandler {

    /**
     * Captures the stream number after /tv in a URL with an explicit port, e.g. 42 from
     * divan.tv:8080/live/tv42/; without the port there is no match.
     */
    private static final Pattern sUrlPattern = Pattern.compile("divan.tv:\\d+[a-zA-Z0-9-_\\/]*\\/tv(\\d+)\\/",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE);

    @Override
    protected VideoFile getMediaItem(final String url, final String type, final String title, final String subtitle) throws IOException {
        Matcher idMatcher = sUrlPattern.matcher(url);
        VideoFile mediaItem;
        if (idMatcher.find()) {
            String streamId = idMatcher.group(1).trim();
            String channelId = DivanTVHandler.getChannelByStreamId(streamId);
            if (!TextUtils.isEmpty(channelId)) {
                DivanTVHandler handler = new DivanTVHandler();
                mediaItem = handler.getMediaItem("http://divan.tv/tv/view/tv-" + channelId, null, null, null);
                if (mediaItem != null)
                    return mediaItem;
            }
        }
        // Reached when the URL has no stream number, the number maps to no channel, or the channel
        // page yields no item.
        return super.getMediaItem(url, type, title, subtitle);
    }

    @Override
    protected String getStudio() {
        return "divan.tv";
    }
}
