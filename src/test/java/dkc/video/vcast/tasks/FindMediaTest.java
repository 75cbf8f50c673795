/*
 * Checks the VideoFile list that findMedia returns, served by a SiteServer started fresh for each
 * test. Sources covered are plain files, HLS playlists, redirects, HTML pages with video tags or
 * links, an embedded player, and M3U channel lists over HTTP or from a local file. Some tests also
 * run the pre-cast step on a result to check the URL finally cast.
 */
package dkc.video.vcast.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import dkc.video.vcast.SiteServer;
import dkc.video.vcast.utils.VideoFile;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockResponse;

/**
 * Each kind of source, found through HandleStreamTask.findMedia as OpenDialog calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class FindMediaTest {
    private SiteServer site;

    @Before
    public void setUp() throws Exception {
        site = SiteServer.start();
    }

    @After
    public void tearDown() throws Exception {
        site.shutdown();
    }

    /**
     * Builds the same Bundle OpenDialog passes, adding the type key only when given, and blocks on
     * the result. It is static so TvSitesTest can reuse it.
     */
    static List<VideoFile> find(String url, String type) {
        Bundle args = new Bundle();
        args.putString("url", url);
        if (type != null)
            args.putString("type", type);
        return HandleStreamTask.findMedia(RuntimeEnvironment.getApplication(), args).blockingGet().getMedia();
    }

    /**
     * The first URL ends in .mp4. The second has no extension, so only its video/webm content type
     * marks it as video. In both cases the single item keeps the URL asked for.
     */
    @Test
    public void directVideoFileByExtensionAndByContentType() {
        site.page("http://cdn.site.test/movies/clip.mp4", "video/mp4", "data");
        List<VideoFile> media = find("http://cdn.site.test/movies/clip.mp4", null);
        assertEquals(1, media.size());
        assertEquals("http://cdn.site.test/movies/clip.mp4", media.get(0).getUrl());
        assertEquals("http://cdn.site.test/movies/clip.mp4", media.get(0).getRefUrl());

        site.page("https://cdn.site.test/watch?id=7", "video/webm", "data");
        media = find("https://cdn.site.test/watch?id=7", null);
        assertEquals(1, media.size());
        assertEquals("https://cdn.site.test/watch?id=7", media.get(0).getUrl());
    }

    @Test
    public void pageWithoutVideoGivesNoMedia() {
        site.html("http://www.site.test/about", "<html><head><title>About</title></head><body>text</body></html>");
        // A page with neither video tags nor links gives an empty list, not an error.
        assertTrue(find("http://www.site.test/about", null).isEmpty());
    }

    /**
     * Runs the step before casting, which may swap the found URL for the one to play, and waits
     * for it.
     */
    static VideoFile beforeCast(VideoFile file) {
        return new HandleVideoStream().handleStream(file).blockingGet();
    }

    /**
     * A null expectation means that field must be null.
     */
    static void assertItem(VideoFile file, String url, String type, String title, String subtitle,
                           String thumbnail, String studio) {
        assertEquals(url, file.getUrl());
        assertEquals(type, file.getMimeType());
        assertEquals(title, file.getTitle());
        assertEquals(subtitle, file.getSubtitle());
        assertEquals(thumbnail, file.getThumbnail());
        assertEquals(studio, file.getStudio());
    }

    private static final String HLS = "application/vnd.apple.mpegurl";

    @Test
    public void liveHlsByPathFollowsTopVariantThroughRelay() {
        // The master is served as application/octet-stream, yet the item is expected to carry the
        // HLS type. Of its variants, BANDWIDTH 1500000 is highest, and its relative path
        // hi/index.m3u8 resolves against the master's directory tv/.
        site.page("http://live.site.test/tv/master.m3u8", "application/octet-stream", "#EXTM3U\n"
                + "#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=400000\nlow/index.m3u8\n"
                + "#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=1500000,RESOLUTION=1280x720\nhi/index.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=800000\nmid/index.m3u8\n");
        // Only the top variant is routed. Its playlist lacks #EXT-X-ENDLIST, so the cast result is
        // expected to be live and addressed through the relay host with the variant's host and
        // path appended.
        site.page("http://live.site.test/tv/hi/index.m3u8", HLS,
                "#EXTM3U\n#EXT-X-TARGETDURATION:6\n#EXTINF:6.0,\nseg1.ts\n");
        // findMedia itself picks no variant: the item keeps the master URL, also as its subtitle.
        List<VideoFile> media = find("http://live.site.test/tv/master.m3u8", null);
        assertEquals(1, media.size());
        assertEquals("http://live.site.test/tv/master.m3u8", media.get(0).getUrl());
        assertEquals(HLS, media.get(0).getMimeType());
        assertEquals("http://live.site.test/tv/master.m3u8", media.get(0).getSubtitle());

        VideoFile cast = beforeCast(media.get(0));
        assertEquals("http://stream-relay.example/live.site.test/tv/hi/index.m3u8", cast.getUrl());
        assertTrue(cast.isLive());
    }

    @Test
    public void hlsByContentTypeWithEndListAndCorsKeepsVariantUrl() {
        // The extensionless URL is marked by its application/x-mpegURL type, and the ?id=5 request
        // reaches this route through the query fallback. The 720 variant ranks highest whether
        // AVERAGE-BANDWIDTH or BANDWIDTH is compared.
        site.page("https://vod.site.test/play", "application/x-mpegURL", "#EXTM3U\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=600000\nhttps://cdn.site.test/vod/360.m3u8\n"
                + "#EXT-X-STREAM-INF:AVERAGE-BANDWIDTH=900000\nhttps://cdn.site.test/vod/480.m3u8\n"
                + "#EXT-X-STREAM-INF:AVERAGE-BANDWIDTH=1800000,BANDWIDTH=2000000\nhttps://cdn.site.test/vod/720.m3u8\n");
        // This variant sends Access-Control-Allow-Origin: * and ends with #EXT-X-ENDLIST. Unlike
        // the live case, the cast URL is expected to be the variant itself, not a relay address,
        // and not live.
        site.route("https://cdn.site.test/vod/720.m3u8", new MockResponse().setHeader("Content-Type", HLS)
                .setHeader("Access-Control-Allow-Origin", "*")
                .setBody("#EXTM3U\n#EXTINF:6.0,\nseg1.ts\n#EXT-X-ENDLIST\n"));
        List<VideoFile> media = find("https://vod.site.test/play?id=5", null);
        assertEquals(1, media.size());
        assertEquals("https://vod.site.test/play?id=5", media.get(0).getUrl());
        assertEquals(HLS, media.get(0).getMimeType());

        VideoFile cast = beforeCast(media.get(0));
        assertEquals("https://cdn.site.test/vod/720.m3u8", cast.getUrl());
        assertFalse(cast.isLive());
    }

    @Test
    public void videoFileIsCastFromItsRedirectTarget() {
        // This route is a 302 to another host. findMedia keeps the URL asked for, while the
        // pre-cast step follows the redirect to the file.
        site.route("http://cdn.site.test/go/42", new MockResponse().setResponseCode(302)
                .setHeader("Location", "http://media.site.test/files/42.mp4"));
        site.page("http://media.site.test/files/42.mp4", "video/mp4", "data");
        List<VideoFile> media = find("http://cdn.site.test/go/42", null);
        assertEquals(1, media.size());
        assertEquals("http://cdn.site.test/go/42", media.get(0).getUrl());
        assertEquals("http://media.site.test/files/42.mp4", beforeCast(media.get(0)).getUrl());
    }

    @Test
    public void html5VideoTagsGiveOneItemEachWithPageInfo() {
        // og:title is expected over <title>, and the description meta supplies the subtitle. The
        // first video takes og:image, resolved against the host. The second video expects its webm
        // source, resolved against films/, and its own poster. The iframe yields no item.
        site.html("http://www.site.test/films/trip.html", "<html><head><title>Ignored</title>"
                + "<meta property=\"og:title\" content=\"Holiday film\" />"
                + "<meta name=\"description\" content=\"Two clips from the trip\" data-rh=\"true\">"
                + "<meta property=\"og:image\" content=\"/img/poster.jpg\"></head><body>"
                + "<video controls src=\"/media/part1.mp4\"></video>"
                + "<video poster=\"http://img.site.test/p2.jpg\">"
                + "<source src=\"part2.mp4\" type=\"video/mp4\"><source src=\"part2.webm\" type=\"video/webm\">"
                + "<source src=\"part2.ogv\" type=\"video/ogg\"></video><iframe src=\"/widgets/chat.html\"></iframe>"
                + "</body></html>");
        List<VideoFile> media = find("http://www.site.test/films/trip.html", null);
        assertEquals(2, media.size());
        assertItem(media.get(0), "http://www.site.test/media/part1.mp4", null, "Holiday film",
                "Two clips from the trip", "http://www.site.test/img/poster.jpg", null);
        assertItem(media.get(1), "http://www.site.test/films/part2.webm", "video/webm", "Holiday film",
                "Two clips from the trip", "http://img.site.test/p2.jpg", null);
        assertEquals("http://www.site.test/films/trip.html", media.get(1).getRefUrl());
    }

    @Test
    public void pageWithBareVideoLinks() {
        // The repeated mp4 link gives one item, and items follow first appearance with the query
        // kept. Each takes the page title, with empty strings rather than null for subtitle and
        // thumbnail.
        site.html("https://www.site.test/downloads", "<html><head><title>Downloads</title></head><body>"
                + "<a href=\"http://files.site.test/v/a.mp4\">a</a>\n"
                + "<a href=\"https://live.site.test/ch/1.m3u8?token=x\">live</a>\n"
                + "<a href=\"http://files.site.test/v/a.mp4\">a again</a></body></html>");
        List<VideoFile> media = find("https://www.site.test/downloads", null);
        assertEquals(2, media.size());
        assertItem(media.get(0), "http://files.site.test/v/a.mp4", null, "Downloads", "", "", null);
        assertItem(media.get(1), "https://live.site.test/ch/1.m3u8?token=x", null, "Downloads", "", "", null);
    }

    @Test
    public void pageWithEmbeddedVimeoPlayer() {
        // The iframe's scheme-relative src names the player and video id, whose config JSON is
        // routed under that id. Of the two progressive files the 720-line one is expected, with
        // the video's title, the owner's name as subtitle and the 640 thumbnail.
        site.html("http://blog.site.test/post/9", "<html><head><title>Post</title></head><body>"
                + "<iframe width=\"640\" src=\"//player.vimeo.com/video/4711?title=0\"></iframe></body></html>");
        site.json("https://player.vimeo.com/video/4711/config", "{\"video\":{\"title\":\"Glacier\","
                + "\"owner\":{\"name\":\"Ann Lee\"},\"thumbs\":{\"640\":\"https://i.site.test/640.jpg\"}},"
                + "\"request\":{\"files\":{\"progressive\":["
                + "{\"url\":\"https://vod.site.test/720.mp4\",\"mime\":\"video/mp4\",\"height\":720},"
                + "{\"url\":\"https://vod.site.test/360.mp4\",\"mime\":\"video/mp4\",\"height\":360}]}}}");
        List<VideoFile> media = find("http://blog.site.test/post/9", null);
        assertEquals(1, media.size());
        assertItem(media.get(0), "https://vod.site.test/720.mp4", "video/mp4", "Glacier", "Ann Lee",
                "https://i.site.test/640.jpg", "vimeo.com");
    }

    /**
     * The first entry's title keeps its comma, so the title begins after the comma that ends the
     * quoted attributes. The second entry uses unquoted logo and type attributes, takes its group
     * from #EXTGRP, and follows a blank line that must not count as an entry.
     */
    private static final String PLAYLIST = "#EXTM3U type=video url-tvg=\"http://epg.site.test/epg.xml\"\n"
            + "#EXTINF:-1 tvg-logo=\"http://img.site.test/one.png\" group-title=\"News\",First, Channel\n"
            + "http://iptv.site.test/one.m3u8\n\n"
            + "#EXTINF:-1 logo=http://img.site.test/two.png type=audio,Radio Two\n#EXTGRP:Music\n"
            + "http://iptv.site.test/two.mp3\n";

    private static void assertPlaylist(List<VideoFile> media) {
        assertEquals(2, media.size());
        // The first entry sets no type of its own and is expected as video.
        assertItem(media.get(0), "http://iptv.site.test/one.m3u8", "video", "First, Channel", "News",
                "http://img.site.test/one.png", "m3u playlist");
        assertItem(media.get(1), "http://iptv.site.test/two.mp3", "audio", "Radio Two", "Music",
                "http://img.site.test/two.png", "m3u playlist");
    }

    @Test
    public void m3uPlaylistOverHttpByExtensionAndByType() {
        // The first list comes from a .m3u path. The second is served as text/plain from an
        // extensionless URL, so the type argument supplies audio/x-mpegurl, and ?list=7 reaches
        // the route through the query fallback.
        site.page("http://tv.site.test/lists/all.m3u", "audio/x-mpegurl", PLAYLIST);
        assertPlaylist(find("http://tv.site.test/lists/all.m3u", null));
        site.page("https://tv.site.test/get", "text/plain", PLAYLIST);
        assertPlaylist(find("https://tv.site.test/get?list=7", "audio/x-mpegurl"));
    }

    @Test
    public void m3uPlaylistFromLocalFileAndNonPlaylistFile() throws Exception {
        File file = File.createTempFile("channels", ".m3u");
        file.deleteOnExit();
        Files.write(file.toPath(), PLAYLIST.getBytes(StandardCharsets.UTF_8));
        assertPlaylist(find("file://" + file.getAbsolutePath(), null));

        // Without the #EXTM3U header the file gives no items, even though one line is a stream
        // URL.
        Files.write(file.toPath(), "not a playlist\nhttp://iptv.site.test/one.m3u8\n".getBytes(StandardCharsets.UTF_8));
        assertTrue(find("file://" + file.getAbsolutePath(), null).isEmpty());
    }
}
