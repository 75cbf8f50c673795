/*
 * Turns a divan.tv channel page link into a playable item. The channel id is taken from the link
 * and matched against the JSON channel list, which is downloaded again on each call. The matching
 * channel's stream, name, description and image go to the parent HLS handler. getChannelByStreamId
 * searches the same list the other way, from a stream number to a channel id.
 */
package dkc.video.vcast.tasks.handlers;

import android.text.TextUtils;

import dkc.video.vcast.tasks.handlers.entities.DivanChannelInfo;
import dkc.video.vcast.utils.HttpUtils;
import dkc.video.vcast.utils.VideoFile;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Channel pages of divan.tv, e.g. "http://divan.tv/tv/view/tv-12". The channel is looked up in
 * the site's channel list and played from its HLS stream.
 */
public class DivanTVHandler extends HLSStreamHandler {

    private static final String CHANNELS_URL = "http://divan.tv/api/channels";

    /**
     * Captures the channel id after "tv/view/tv-".
     */
    private static final Pattern sUrlPattern = Pattern.compile("tv/view/tv-([a-zA-Z0-9_-]+)",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE);

    @Override
    protected VideoFile getMediaItem(String url, String type, String title, String subtitle) throws IOException {
        Matcher idMatcher = sUrlPattern.matcher(url);
        // Only the first match in the link counts; a link without the pattern, a list that fails
        // to load, or an unknown id all end in null.
        if (idMatcher.find()) {
            String channelId = idMatcher.group(1).trim();
            DivanChannelInfo[] channels = getChannels();
            if (channels != null) {
                for (DivanChannelInfo channel : channels) {
                    if (channel != null && channelId.equals(channel.id)) {
                        // No type is passed, so the parent decides it; the player image becomes
                        // the big poster only when the parent returned a file.
                        VideoFile file = super.getMediaItem(channel.stream, null, channel.name, channel.description, channel.image);
                        if (file != null && !TextUtils.isEmpty(channel.player_image))
                            file.setBigPoster(channel.player_image);
                        return file;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The id of the channel whose stream url holds "/tv" + streamId + "/", or null.
     */
    public static String getChannelByStreamId(String streamId) throws IOException {
        DivanChannelInfo[] channels = getChannels();
        if (channels != null && !TextUtils.isEmpty(streamId)) {
            for (DivanChannelInfo channel : channels) {
                // Example: streamId "12" matches a stream url containing "/tv12/"; the first such
                // channel in list order wins.
                if (channel != null && channel.stream != null && channel.stream.contains("/tv" + streamId + "/"))
                    return channel.id;
            }
        }
        return null;
    }

    private static DivanChannelInfo[] getChannels() throws IOException {
        return HttpUtils.downloadPage(CHANNELS_URL, false, DivanChannelInfo[].class);
    }

    @Override
    protected String getStudio() {
        return "divan.tv";
    }
}
