/*
 * Resolves a twitch.tv channel URL to its live HLS stream. The channel name from the URL is used
 * to fetch an access token, and the token is signed into a usher.twitch.tv stream URL. Channel
 * metadata is fetched from the kraken API only if that endpoint exists. The HLS base class then
 * builds the item, titled "display name - game" with the status as subtitle. The thumbnail is the
 * first non-empty of banner, logo and video banner.
 */
package dkc.video.vcast.tasks.handlers;

import android.text.TextUtils;

import dkc.video.vcast.tasks.handlers.entities.TwitchMedia;
import dkc.video.vcast.utils.HttpUtils;
import dkc.video.vcast.utils.VideoFile;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitchHandler extends HLSStreamHandler {
    /**
     * Captures the first path segment after the host, e.g. "twitch.tv/some_channel/videos" gives
     * "some_channel"; matching ignores case.
     */
    private static final Pattern cUrlPattern = Pattern.compile("twitch.tv/([a-z_0-9]+)", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);

    @Override
    protected VideoFile getMediaItem(String url, String type, String title, String subtitle) throws IOException {
        VideoFile mediaInfo = null;
        Matcher idMatcher = cUrlPattern.matcher(url);
        if (idMatcher.find()) {
            String id = idMatcher.group(1).trim();
            mediaInfo = getTwitchMedia(id);
        }
        return mediaInfo;
    }

    /**
     * Any IOException along the way is swallowed and yields null. A missing token, an absent
     * stream endpoint or missing metadata also give null.
     */
    private VideoFile getTwitchMedia(String channel) {
        VideoFile mediaInfo = null;

        try {
            TwitchMedia.TwitchToken token = getToken(channel);
            if (token != null) {
                // The token string is URL-encoded as UTF-8, and the signature is inserted as it
                // is.
                String streamUrl = String.format("http://usher.twitch.tv/select/%s.json?type=any&nauthsig=%s&nauth=%s&allow_source=true", channel, token.sig, URLEncoder.encode(token.token, "UTF-8"));
                if (HttpUtils.checkEndpointExists(streamUrl)) {
                    String url = "https://api.twitch.tv/kraken/channels/" + channel;
                    TwitchMedia tm = HttpUtils.downloadPage(url, false, TwitchMedia.class);
                    if (tm != null) {
                        // For example, display name "Foo" with game "Bar" gives the title "Foo -
                        // Bar".
                        mediaInfo = super.getMediaItem(streamUrl, null, String.format("%s - %s", tm.display_name, tm.game), tm.status);
                        if (!TextUtils.isEmpty(tm.banner))
                            mediaInfo.setThumbnail(tm.banner);
                        else if (!TextUtils.isEmpty(tm.logo))
                            mediaInfo.setThumbnail(tm.logo);
                        else if (!TextUtils.isEmpty(tm.video_banner))
                            mediaInfo.setThumbnail(tm.video_banner);
                    }
                }
            }
        } catch (IOException ignored) {
        }
        return mediaInfo;
    }

    private TwitchMedia.TwitchToken getToken(String channel) throws IOException {
        String url = "http://api.twitch.tv/api/channels/" + channel + "/access_token";
        return HttpUtils.downloadPage(url, false, TwitchMedia.TwitchToken.class);
    }

    @Override
    protected String getStudio() {
        return "twitch.tv";
    }
}
