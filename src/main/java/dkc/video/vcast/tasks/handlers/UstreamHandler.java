package dkc.video.vcast.tasks.handlers;

import android.text.TextUtils;

import dkc.video.vcast.tasks.handlers.entities.UstreamChannel;
import dkc.video.vcast.utils.HttpUtils;
import dkc.video.vcast.utils.VideoFile;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UstreamHandler extends GenericStreamHandler {
    private static final Pattern rUrlPattern = Pattern.compile("/recorded/(\\d+)", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
    /**
     * HTTP client taken from HttpUtils when the handler is constructed; used for the HEAD probe.
     */
    final OkHttpClient client;

    public UstreamHandler() {
        client = HttpUtils.getHttpClient();
    }

    @Override
    protected VideoFile getMediaItem(String url, String type, String title, String subtitle) throws IOException {
        VideoFile mediaInfo = null;
        if (url.contains("m.ustream.tv"))
            url = url.replace("m.ustream.tv", "www.ustream.tv");
        // Without a recorded id the URL is treated as a channel page; a null channel id from the
        // probe makes getChannelVideoInfo return null.
        Matcher idMatcher = rUrlPattern.matcher(url);
        if (idMatcher.find()) {
            String id = idMatcher.group(1).trim();
            mediaInfo = getRecordedMedia(id);
        } else
            mediaInfo = getChannelVideoInfo(getUstreamChannelId(url));
        return mediaInfo;
    }

    /**
     * A null or empty channel id, or a missing channel, gives null. A live stream is passed with
     * the HLS MIME type and the large thumbnail as poster. Otherwise up to five listed videos are
     * requested, and the first is resolved as a recording, which keeps its own video id as unique
     * id.
     */
    public VideoFile getChannelVideoInfo(String channelId) throws IOException {
        VideoFile mediaInfo = null;

        if (!TextUtils.isEmpty(channelId)) {
            UstreamChannel channel = getChannelInfo(channelId);
            if (channel != null)
                if (channel.stream != null && !TextUtils.isEmpty(channel.stream.hls)) {
                    mediaInfo = super.getMediaItem(channel.stream.hls, "application/vnd.apple.mpegurl", channel.title, channel.description, channel.thumbnail != null ? channel.thumbnail.getBigImage() : null);
                    mediaInfo.setUniqueId(channelId);
                } else {
                    //try to get channel videos
                    UstreamChannel.UstreamChannelVideos videos = getChannelVideos(channelId);
                    if (videos != null && videos.videos != null && videos.videos.size() > 0) {
                        //Get first listed video info
                        mediaInfo = getRecordedMedia(videos.videos.get(0).id);
                    }
                }
        }

        return mediaInfo;
    }

    /**
     * Returns the header only for a successful response; a failed status or a missing header gives
     * null. Only headers are fetched, not a body.
     */
    private String getUstreamChannelId(String url) throws IOException {
        //Detecting the channel id from the 'X-Ustream-Content-Id' http header of the page url
        String id = null;
        Request request = HttpUtils.getRequestBuilder(url, false).head().build();
        Response response = client.newCall(request).execute();
        if (response.isSuccessful()) {
            id = response.header("X-Ustream-Content-Id", null);
        }

        return id;
    }

    private UstreamChannel getChannelInfo(String channelId) throws IOException {
        UstreamChannel.UstreamChannelResponse response = HttpUtils.downloadPage(String.format("https://api.ustream.tv/channels/%s.json", channelId), true, UstreamChannel.UstreamChannelResponse.class);
        return response != null ? response.channel : null;
    }

    private UstreamChannel.UstreamChannelVideos getChannelVideos(String channelId) throws IOException {
        // pagesize=5 limits the listing to five entries, of which only the first is used.
        return HttpUtils.downloadPage(String.format("https://api.ustream.tv/channels/%s/videos.json?pagesize=5", channelId), true, UstreamChannel.UstreamChannelVideos.class);
    }

    public VideoFile getRecordedMedia(String videoid) throws IOException {
        VideoFile mediaInfo = null;
        if (!TextUtils.isEmpty(videoid)) {
            // The MP4 URL comes from the id alone; the API call below supplies only metadata and
            // decides whether any item is returned.
            String streamUrl = String.format("http://tcdn.ustream.tv/video/%s?preset_id=2", videoid);

            UstreamChannel.UstreamChannelVideoResponse response = HttpUtils.downloadPage(String.format("https://api.ustream.tv/videos/%s.json", videoid), true, UstreamChannel.UstreamChannelVideoResponse.class);
            if (response != null && response.video != null) {
                mediaInfo = super.getMediaItem(streamUrl, "video/mp4", response.video.title, response.video.description, response.video.thumbnail != null ? response.video.thumbnail.getBigImage() : null);
                mediaInfo.setUniqueId(videoid);
            }
        }
        return mediaInfo;
    }

    @Override
    protected String getStudio() {
        return "ustream.tv";
    }
}
