/*
 * Handles HLS streams. Its getMediaItem overloads force the playlist MIME type. getLatestUrl uses
 * getLastHLS to descend from a master playlist through nested .m3u8 variants, choosing the first
 * after sorting. It then downloads the final playlist to tell live streams from finished ones, and
 * routes the URL through a relay host when the server's CORS header does not allow any origin.
 */
package dkc.video.vcast.tasks.handlers;

import android.text.TextUtils;

import dkc.video.vcast.utils.HttpUtils;
import dkc.video.vcast.utils.M3U8Parser;
import dkc.video.vcast.utils.VideoFile;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class HLSStreamHandler extends GenericStreamHandler
{
    @Override
    protected VideoFile getMediaItem(String streamUrl,String streamType, String streamTitle, String subtitle) throws IOException
    {
        return getMediaItem(streamUrl,streamType,streamTitle,subtitle,null);
    }

    @Override
    protected VideoFile getMediaItem(String streamUrl,String streamType, String streamTitle, String subtitle, String thumbnail) throws IOException
    {
        // The streamType argument is ignored and always replaced with the HLS MIME type.
        return super.getMediaItem(streamUrl,getContentType(),streamTitle,subtitle,thumbnail);
    }

    /**
     * Updates and returns the same source object. On a non-2xx response or an exception it returns
     * null and leaves source unchanged.
     */
    public static VideoFile getLatestUrl(VideoFile source)
    {
        VideoFile file = null;
        String startStreamUrl = source.getUrl();
        try {
            Response response = getLastHLS(startStreamUrl);
            if (response.isSuccessful())
            {
                String streamUrl = response.request().url().toString();
                // The parser already consumed the response body, so the final playlist is
                // downloaded again by URL to check for an end tag.
                String m3u = HttpUtils.downloadPage(streamUrl, false);
                // A playlist without #EXT-X-ENDLIST is treated as live; a failed download (null)
                // counts as not live.
                boolean isLive = m3u != null && !m3u.contains("#EXT-X-ENDLIST");
                String acao  = response.header("Access-Control-Allow-Origin",null);
                if (TextUtils.isEmpty(acao) || !acao.contains("*")) {
                    streamUrl = streamUrl.replace("http://", "http://" + getCORSProxyServer() + "/")
                            .replace("https://", "https://" + getCORSProxyServer() + "/");
                }
                source.setUrl(streamUrl);
                source.setLive(isLive);
                file = source;
            }
            response.close();
        } catch (Exception e) {
            Timber.e(e, "HLS_STREAM %s", startStreamUrl);
        }

        return file;
    }

    /**
     * Sorts the parsed variants by their own ordering and follows element 0. Relative URIs are
     * resolved against the URL reached after redirects. Each intermediate response is closed
     * before the recursive call, and the last response is returned open for the caller to close.
     */
    public static Response getLastHLS(String startStreamUrl) throws IOException {
        OkHttpClient client = HttpUtils.getHttpClient();
        final Request request = HttpUtils.getRequestBuilder(startStreamUrl, true).build();
        Response response = client.newCall(request).execute();
        if (response.isSuccessful()) {
            HttpUrl responseUrl = response.request().url();
            M3U8Parser parser = new M3U8Parser();
            Timber.d("HLS", response.toString());
            List<M3U8Parser.M3U8Variant> variants = parser.parse(response.body().byteStream());
            if (variants != null && variants.size() > 0) {
                Collections.sort(variants);
                M3U8Parser.M3U8Variant v = variants.get(0);
                String hVariant = v.getUri();
                // A chosen URI without ".m3u8" ends the descent, and the current response is
                // returned.
                if (hVariant.contains(".m3u8"))
                {
                    response.close();
                    if (hVariant.startsWith("http:") || hVariant.startsWith("https:")) {
                        response = getLastHLS(hVariant);
                    } else {
                        String location = responseUrl.resolve(hVariant).toString();
                        response = getLastHLS(location);
                    }
                }
            }

        }
        return response;
    }

    /**
     * Host name inserted after the scheme by getLatestUrl.
     */
    protected static String getCORSProxyServer()
    {
        return "stream-relay.example";
    }

    public static String getContentType()
    {
        return "application/vnd.apple.mpegurl";
    }
}
