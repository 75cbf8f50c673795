/*
 * Picks and runs a handler that turns a requested URL into a list of playable VideoFile entries.
 * findMedia wraps a fresh instance in an RxJava Single. findMediaInternal first probes the URL
 * with a HEAD request in checkUrl, which stores the Content-Type in urlContentType.
 * getStreamHandler then chooses a handler from the scheme, host and path, the caller's type and
 * that content type. The chosen handler fetches the media, and the task stamps each file with the
 * requested URL and fills in missing artwork from the request bundle.
 */
package dkc.video.vcast.tasks;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import dkc.video.vcast.tasks.handlers.BasicHTML5Handler;
import dkc.video.vcast.tasks.handlers.DailyMotionHandler;
import dkc.video.vcast.tasks.handlers.DivanHLSHandler;
import dkc.video.vcast.tasks.handlers.DivanTVHandler;
import dkc.video.vcast.tasks.handlers.FacebookVideoHandler;
import dkc.video.vcast.tasks.handlers.GenericStreamHandler;
import dkc.video.vcast.tasks.handlers.HLSStreamHandler;
import dkc.video.vcast.tasks.handlers.HdoutStreamHandler;
import dkc.video.vcast.tasks.handlers.M3UPlaylistHandler;
import dkc.video.vcast.tasks.handlers.MegogoStreamHandler;
import dkc.video.vcast.tasks.handlers.PeersTVHandler;
import dkc.video.vcast.tasks.handlers.RutubeHandler;
import dkc.video.vcast.tasks.handlers.StreamHandler;
import dkc.video.vcast.tasks.handlers.TwitchHandler;
import dkc.video.vcast.tasks.handlers.UstreamHandler;
import dkc.video.vcast.tasks.handlers.VKStreamHandler;
import dkc.video.vcast.tasks.handlers.VimeoStreamHandler;
import dkc.video.vcast.tasks.handlers.YoutubeStream;
import dkc.video.vcast.utils.HttpUtils;
import dkc.video.vcast.utils.Tools;
import dkc.video.vcast.utils.VideoFile;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class HandleStreamTask {

    /**
     * Request values copied from the Bundle, with a missing key read as an empty string; arg_url
     * is later replaced by the URL that checkUrl returns.
     */
    private String arg_url, arg_type, arg_title, arg_thumbnail, arg_poster;
    /**
     * Content-Type reported by the HEAD probe. It stays null when the probe throws or returns a
     * status outside 2xx and 5xx, and it is only set once checkUrl has run.
     */
    private String urlContentType = null;
    private Context context;

    /**
     * Nothing runs until the Single is subscribed, and each call builds a new task, so requests
     * share no fields; the blocking network work happens on whatever scheduler the subscriber
     * picks.
     */
    public static Single<StreamTaskResult> findMedia(final Context context, final Bundle args){
        return Single.fromCallable(new Callable<StreamTaskResult>() {

            @Override
            public StreamTaskResult call() throws Exception {
                return new HandleStreamTask(context, args).findMediaInternal();
            }
        });
    }

    public HandleStreamTask(final Context context, final Bundle args){
        arg_url = args.getString("url", "");
        arg_type = args.getString("type", "");
        arg_title = args.getString("title", "");
        arg_thumbnail = args.getString("thumbnail", "");
        arg_poster = args.getString("poster", "");
        this.context = context;
    }

    private StreamTaskResult findMediaInternal() {
        StreamTaskResult res = new StreamTaskResult();

        if (arg_url == null) {
            res.setMedia(null);
            return res;
        }

        try {
            // Must come before getStreamHandler, because it fills urlContentType, which decides
            // the web page, HLS and video file branches there.
            arg_url = checkUrl();
            res.setRequestedUrl(arg_url);
            StreamHandler handler = getStreamHandler(context, arg_url, arg_type, urlContentType);
            if (handler != null) {
                ArrayList<VideoFile> media = handler.getMedia(arg_url, arg_type, arg_title);
                if (media != null) {
                    // Every returned file gets the requested URL as its referrer. The bundle's
                    // thumbnail and poster are used only where the handler found none, so handler
                    // artwork always wins.
                    for (VideoFile file : media) {
                        file.setRefUrl(arg_url);
                        if (!TextUtils.isEmpty(arg_thumbnail) && TextUtils.isEmpty(file.getThumbnail()))
                            file.setThumbnail(arg_thumbnail);
                        if (!TextUtils.isEmpty(arg_poster) && TextUtils.isEmpty(file.getBigPoster()))
                            file.setBigPoster(arg_poster);
                    }
                    res.setMedia(media);
                }
            }
        }
        catch (Exception ex) {
            // Any failure in probing, handler choice or parsing ends with null media, while a
            // requested URL already set stays in the result.
            Timber.e(ex);
            res.setMedia(null);
        }
        return res;
    }

    // Sends a HEAD request to learn the content type of the url
    private String checkUrl() {

        try {
            // A URL that HttpUrl cannot parse skips the probe and is returned unchanged.
            HttpUrl url = HttpUrl.parse(arg_url);
            if (url != null) {
                Request request = HttpUtils.getRequestBuilder(url.toString(),
                        "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_5) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36")
                        .head().addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8").build();

                Call call = HttpUtils.getHttpClient().newCall(request);
                Response response = call.execute();

                // Responses in the 5xx range still supply a Content-Type, so a page whose server
                // fails the HEAD request with 500 can still be classified; 4xx responses leave
                // urlContentType null.
                if (response.isSuccessful() || response.code() >=500 && response.code() < 600) {
                    urlContentType = response.header("Content-Type", null);
                }
                // Only a successful probe swaps in the URL as re-serialized by HttpUrl, for
                // example with the host in lowercase.
                if (response.isSuccessful())
                    return request.url().toString();
            }
        }
        catch (Exception e){
            // Network or parse errors fall back to the URL as given.
            return arg_url;
        }
        return arg_url;
    }

    /**
     * Returns null for an empty URL or one without a scheme. Otherwise the first matching test
     * below decides, so order matters: the M3U check beats every host, host checks beat content
     * type, and a text/html content type beats the HLS and file checks.
     */
    public static StreamHandler getStreamHandler(Context context, String url, String argType, String pageContentType) throws Exception {

        StreamHandler handler = null;

        if (TextUtils.isEmpty(url))
            return null;

        Uri uri = Uri.parse(url);
        if (uri == null || TextUtils.isEmpty(uri.getScheme()))
            return null;

        // Local file and content URIs support only M3U playlists; anything else from them yields
        // null.
        if (uri.getScheme().equals("file") || uri.getScheme().equals("content")) {
            if (isM3UPlaylist(uri, argType))
                handler = new M3UPlaylistHandler(context);
            return handler;
        }

        if (isM3UPlaylist(uri, argType))
            handler = new M3UPlaylistHandler(context);
        else if (isVK(uri))
            handler = new VKStreamHandler();
        else if (isFB(uri))
            handler = new FacebookVideoHandler();
        else if (isPeers(uri))
            handler = new PeersTVHandler();
        else if (isVimeo(uri))
            handler = new VimeoStreamHandler();
        else if (isHDOut(uri))
            handler = new HdoutStreamHandler();
        else if (isDivanTV(uri))
            handler = new DivanTVHandler();
        else if (isDailyMotion(uri))
            handler = new DailyMotionHandler();
        else if (isRutube(uri))
            handler = new RutubeHandler();
        else if (isYoutube(uri))
            handler = new YoutubeStream();
        else if (isMegogo(uri))
            handler = new MegogoStreamHandler();
        else if (isUstream(uri))
            handler = new UstreamHandler();
        else if (isTwitch(uri))
            handler = new TwitchHandler();
        else if (isWebPage(url, pageContentType))
            handler = new BasicHTML5Handler();
        else if (isHLSStream(uri, argType) || isHLSStream(uri, pageContentType)) {
            // Among HLS URLs, divan.tv playlists get the channel-aware subclass.
            if (isDivanHLS(uri))
                handler = new DivanHLSHandler();
            else
                handler = new HLSStreamHandler();
        } else if (isVideoFile(uri, argType) || isVideoFile(uri, pageContentType))
            handler = new GenericStreamHandler();
        else
            handler = new GenericStreamHandler();

        return handler;
    }

    /**
     * True when the caller typed it audio/x-mpegurl or the path contains .m3u but not .m3u8. So
     * /list.m3u passes, while /live.m3u8 contains .m3u yet is left for HLS handling.
     */
    private static boolean isM3UPlaylist(Uri uri, String type) {
        boolean result = false;
        if (uri != null) {
            if (!TextUtils.isEmpty(type) && type.equals("audio/x-mpegurl"))
                result = true;
            else if (!TextUtils.isEmpty(uri.getPath()) &&
                    uri.getPath().contains(".m3u") && !uri.getPath().contains(".m3u8"))
                result = true;
        }
        return result;
    }

    private static boolean isDivanHLS(Uri uri) {
        return (uri.getPath().contains(".m3u8") && uri.getHost().contains("divan.tv"));
    }

    private static boolean isDivanTV(Uri uri) {
        return (uri.getPath().contains("tv/view/") && uri.getHost().contains("divan.tv"));
    }

    private static boolean isVK(Uri url) {
        return (url.getHost().contains("vk.com") && url.getPath().contains("/video"));
    }

    private static boolean isFB(Uri url) {
        return (url.getHost().contains("facebook.com"));
    }

    private static boolean isUstream(Uri url) {
        return (url.getHost().contains("ustream.tv") ||
                url.getHost().contains("ustre.am"));
    }

    private static boolean isMegogo(Uri url) {
        return (url.getHost().contains("megogo.net"));
    }

    private static boolean isHDOut(Uri url) {
        return (url.getHost().contains("hdout.tv"));
    }

    private static boolean isYoutube(Uri url) {
        return (url.getHost().contains("youtube.com") ||
                url.getHost().contains("youtu.be"));
    }

    private static boolean isVimeo(Uri url) {
        return (url.getHost().contains("vimeo.com"));
    }

    private static boolean isRutube(Uri url) {
        return (url.getHost().contains("rutube.ru"));
    }

    private static boolean isPeers(Uri url) {
        return (url.getHost().contains("peers.tv"));
    }

    private static boolean isDailyMotion(Uri url) {
        return (url.getHost().contains("dailymotion.com"));
    }

    private static boolean isTwitch(Uri url) {
        return (url.getHost().contains("twitch.tv"));
    }

    private static boolean isHLSStream(Uri url, String type) {
        return (!TextUtils.isEmpty(type) && !type.equals("video/*")
                && (type.toLowerCase().equals("application/x-mpegurl")
                || type.toLowerCase().equals("application/vnd.apple.mpegurl")) ? true
                : url.getPath().contains(".m3u8"));
    }

    /**
     * Needs a URL that HttpUrl can parse and a content type containing text/html, so text/html;
     * charset=utf-8 also counts.
     */
    private static boolean isWebPage(String url, String contentType) throws Exception {
        return (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(contentType)
                && HttpUrl.parse(url) != null && contentType.toLowerCase().contains("text/html"));
    }

    /**
     * A type that is listed in VideoFile's mime types or starts with video/ passes at once.
     * Otherwise the path's extension must be one of VideoFile's video extensions, compared in
     * lowercase, so /clip.MP4 is checked as mp4.
     */
    private static boolean isVideoFile(Uri url, String type) {
        boolean result = true;
        if (TextUtils.isEmpty(type) || !VideoFile.getVideoMimetypes().contains(type.toLowerCase())
                && !type.toLowerCase().startsWith("video/"))
        {
            String ext = Tools.getFileExtension(url.getPath());
            if (TextUtils.isEmpty(ext) || !VideoFile.getVideoExtensions().contains(ext.toLowerCase()))
                result = false;
        }
        return result;
    }

}
