/*
 * Resolves a megogo.net view page to playable HLS video files through the site's signed v3 API.
 * getMedia extracts the numeric id from the URL and loads the video info. It then either builds
 * one file from the item's stream or, for a series with a season list, runs one task per episode
 * on a thread pool and gathers the results sorted by subtitle. Each file is built by
 * getMediaInfo(videoInfo, stream), which hands the stream URL and metadata to the HLS base class.
 * Every API call goes through requestMegogo, which signs the query and parses the JSON reply with
 * Gson, giving null on an unsuccessful status or malformed JSON.
 */
package dkc.video.vcast.tasks.handlers;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import dkc.video.vcast.tasks.handlers.entities.MegogoMediaInfo;
import dkc.video.vcast.utils.HttpUtils;
import dkc.video.vcast.utils.Tools;
import dkc.video.vcast.utils.VideoFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class MegogoStreamHandler extends HLSStreamHandler {
    /**
     * Captures the digits between "view/" and the next hyphen, e.g. ".../view/123456-some-title"
     * gives "123456"; digits with no hyphen after them do not match.
     */
    private static final Pattern sUrlPattern = Pattern.compile("view/(\\d+)-", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);

    /**
     * Returns null, not an empty list, when no id is found or the info request yields nothing; an
     * empty list means a single item whose file could not be built.
     */
    @Override
    public ArrayList<VideoFile> getMedia(String url, String type, String title) throws IOException {
        ArrayList<VideoFile> media = new ArrayList<>();
        String id = getIdFromUrl(url);
        if (TextUtils.isEmpty(id))
            media = null;
        else {
            MegogoMediaInfo videoInfo = getMediaInfo(id);
            if (videoInfo == null)
                media = null;
            else {
                // Anything not flagged as a series, or flagged but with no season list, is treated
                // as one item. Its stream info may be null, in which case getMediaInfo falls back
                // to videoInfo.stream. The series branch replaces the list outright, so the result
                // may also be null from there.
                if (!videoInfo.isSeries || videoInfo.season_list == null) {
                    //Single item
                    MegogoMediaInfo.MegogoStreamInfo streamInfo = getStreamInfo(id);
                    VideoFile file = getMediaInfo(videoInfo, streamInfo);
                    if (file != null) {
                        file.setUniqueId(id);
                        media.add(file);
                    }
                } else {
                    //Serial
                    media = getSerialEpisodes(videoInfo);
                }
            }
        }

        return media;
    }

    /**
     * Builds one EpisodeInfoLoader per episode across all seasons, skipping seasons with no
     * episode list, and runs them on a pool of twice the processor count. invokeAll blocks until
     * every task finishes and returns futures in submission order; episodes whose loader returned
     * null are dropped. An interruption, or a task that threw an unchecked exception, discards all
     * results and returns null.
     */
    protected ArrayList<VideoFile> getSerialEpisodes(final MegogoMediaInfo videoInfo) throws IOException {
        ArrayList<VideoFile> media = new ArrayList<>();
        final int NUMBER_OF_CORES =
                Runtime.getRuntime().availableProcessors();
        ExecutorService es = Executors.newFixedThreadPool(NUMBER_OF_CORES * 2);
        ArrayList<EpisodeInfoLoader> infoLoaders = new ArrayList<>();
        for (int s = 0; s < videoInfo.season_list.size(); s++) {
            MegogoMediaInfo.Season season = videoInfo.season_list.get(s);
            if (season.episode_list != null)
                for (int e = 0; e < season.episode_list.size(); e++) {
                    final MegogoMediaInfo.Episode episode = season.episode_list.get(e);
                    infoLoaders.add(new EpisodeInfoLoader(videoInfo, season, episode));
                }
        }
        try {
            List<Future<VideoFile>> responses = es.invokeAll(infoLoaders);
            for (Future<VideoFile> responseFuture : responses) {
                VideoFile response = responseFuture.get();
                if (response != null)
                    media.add(response);
            }

            // Subtitles are the "season. episode" strings set by getEpisodeVideoInfo, so this is
            // plain String order: "1. Episode 10" sorts before "1. Episode 2".
            Collections.sort(media, new Comparator<VideoFile>() {
                @Override
                public int compare(VideoFile lhs, VideoFile rhs) {
                    return lhs.getSubtitle().compareTo(rhs.getSubtitle());
                }
            });

        } catch (InterruptedException | ExecutionException ignored) {
            media = null;
        } finally {
            // The pool is shut down on every path, including the failure path, so its threads do
            // not outlive the call.
            es.shutdown();
        }

        return media;
    }

    /**
     * Resolves one episode to a VideoFile. An IOException is swallowed and reported as null, so
     * one failed episode does not fail the whole invokeAll batch.
     */
    private static class EpisodeInfoLoader implements Callable<VideoFile> {
        private final MegogoMediaInfo videoInfo;
        private final MegogoMediaInfo.Season season;
        private final MegogoMediaInfo.Episode episode;

        public EpisodeInfoLoader(MegogoMediaInfo videoInfo, MegogoMediaInfo.Season season, MegogoMediaInfo.Episode episode) {
            this.videoInfo = videoInfo;
            this.season = season;
            this.episode = episode;
        }

        @Override
        public VideoFile call() {
            VideoFile file = null;
            try {
                // Each task creates its own handler instance to call the instance method
                // getEpisodeVideoInfo.
                MegogoStreamHandler mh = new MegogoStreamHandler();
                file = mh.getEpisodeVideoInfo(videoInfo, season, episode);
            } catch (IOException ignored) {
            }
            return file;
        }
    }

    /**
     * Unlike the single-item path, an episode with no stream info yields null instead of falling
     * back to videoInfo.stream. The file gets the episode id as unique id and "season title.
     * episode title" as subtitle; for example, season "Season 1" and episode "Pilot" give "Season
     * 1. Pilot". Title, description and images come from the series info.
     */
    VideoFile getEpisodeVideoInfo(MegogoMediaInfo videoInfo, MegogoMediaInfo.Season season, MegogoMediaInfo.Episode episode) throws IOException {
        VideoFile file = null;
        MegogoMediaInfo.MegogoStreamInfo streamInfo = getStreamInfo(episode.id);
        if (streamInfo != null) {
            VideoFile mediaInfo = getMediaInfo(videoInfo, streamInfo);
            if (mediaInfo != null) {
                mediaInfo.setUniqueId(episode.id);
                mediaInfo.setSubtitle(String.format("%s. %s", season.title, episode.title));
                file = mediaInfo;
            }
        }

        return file;
    }

    /**
     * A non-null stream's url is used in place of videoInfo.stream; the episodes of a series load
     * in parallel and share videoInfo, so it is not written. Returns null when no stream URL is
     * left. The last bitrate entry is taken as the best quality.
     */
    protected VideoFile getMediaInfo(MegogoMediaInfo videoInfo, MegogoMediaInfo.MegogoStreamInfo stream) throws IOException {
        VideoFile file = null;

        // The stream's src wins whenever a stream object is present, even if src is empty;
        // videoInfo.stream is used only when stream is null.
        String src = stream != null ? stream.src : (videoInfo != null ? videoInfo.stream : null);

        if (videoInfo != null && !TextUtils.isEmpty(src)) {
            // The small image goes into the base item as its poster; the big image is attached
            // separately and only when it is non-empty.
            file = super.getMediaItem(src, getContentType(), videoInfo.title, videoInfo.description, videoInfo.image != null ? videoInfo.image.small : null);
            if (videoInfo.image != null && !TextUtils.isEmpty(videoInfo.image.big))
                file.setBigPoster(videoInfo.image.big);

            if (stream != null && stream.bitrates != null && stream.bitrates.length > 0) {
                //Set best quality
                file.setQuality(stream.bitrates[stream.bitrates.length - 1].bitrate);
            }

        }

        return file;
    }

    /**
     * Fetches info and stream for the URL's id without the series branching of getMedia, returning
     * null when the URL carries no id.
     */
    @Override
    protected VideoFile getMediaItem(String url, String type, String title, String subtitle) throws IOException {
        VideoFile file = null;
        String id = getIdFromUrl(url);
        if (!TextUtils.isEmpty(id)) {
            MegogoMediaInfo videoInfo = getMediaInfo(id);
            MegogoMediaInfo.MegogoStreamInfo streamInfo = getStreamInfo(id);
            file = getMediaInfo(videoInfo, streamInfo);
            if (file != null)
                file.setUniqueId(id);
        }
        return file;
    }

    private String getIdFromUrl(String url) {
        Matcher idMatcher = sUrlPattern.matcher(url);
        // Only the first match is used; find() scans anywhere in the URL, so host and path
        // segments before "view/" do not matter.
        return idMatcher.find() ? idMatcher.group(1).trim() : null;
    }

    /**
     * Calls the "stream" method with video_id; gives null on an unsuccessful reply or an
     * unparseable body.
     */
    public MegogoMediaInfo.MegogoStreamInfo getStreamInfo(String videoId) throws IOException {
        return requestMegogo("stream", "video_id=" + videoId, MegogoMediaInfo.MegogoStreamInfo.class);
    }

    public static MegogoMediaInfo getMediaInfo(String videoId) throws IOException {
        // The info reply wraps the video in a "video" field; a missing reply or field gives null.
        MegogoMediaInfo.MegogoInfoResponse response = requestMegogo("videos/info", "id=" + videoId, MegogoMediaInfo.MegogoInfoResponse.class);
        MegogoMediaInfo info = null;
        if (response != null && response.video != null) {
            info = response.video;
            // When a big image exists, its "/5:<id>" path segment is rewritten to "/2:<id>" in the
            // returned object; a URL without that exact segment is left unchanged.
            if (info.image != null && !TextUtils.isEmpty(info.image.big))
                info.image.big = info.image.big.replace("/5:" + videoId, "/2:" + videoId);
        }
        return info;
    }


    /**
     * The sign parameter is the MD5 of the exact query string joined with a fixed key, followed by
     * "_android_v3", so the query signed here is the one sent. The request asks for the device
     * language, then ru. Errors from execute propagate as IOException. A non-successful status
     * leaves the result null, and a JSON syntax error is logged as a warning with the request and
     * also yields null.
     */
    private static <T> T requestMegogo(String method, String query, Class<T> classOfT) throws IOException {
        T response = null;
        String hash = Tools.md5(query + "MEGOGO_API_SECRET") + "_android_v3";
        String url = String.format("http://megogo.net/api/v3/%s?%s&sign=%s", method, query, hash);
        Request request = HttpUtils.getRequestBuilder(url, false)
                .addHeader("Accept-Language", Locale.getDefault().getLanguage() + ";ru")
                .build();
        Response okHttpResponse = HttpUtils.getHttpClient().newCall(request).execute();
        if (okHttpResponse.isSuccessful())
            try {
                response = new Gson().fromJson(okHttpResponse.body().charStream(), classOfT);
            } catch (JsonSyntaxException e) {
                Timber.w(request.toString());
            }
        // Closing releases the connection whether or not the body was read.
        okHttpResponse.close();
        return response;

    }

    /**
     * Studio name this handler supplies to its base class.
     */
    @Override
    protected String getStudio() {
        return "megogo.net";
    }
}
