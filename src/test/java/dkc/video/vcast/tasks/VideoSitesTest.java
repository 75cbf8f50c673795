/*
 * Runs each site handler against responses set up on a SiteServer that is started before every
 * test and shut down after it. Each test registers the pages or API answers its handler reads,
 * then resolves a public watch link through the one helper. It checks the single resulting
 * VideoFile field by field with assertFile. The expected values show which of the offered streams,
 * qualities and images each handler keeps.
 */
package dkc.video.vcast.tasks;

import static org.junit.Assert.assertEquals;

import dkc.video.vcast.SiteServer;
import dkc.video.vcast.utils.VideoFile;

import java.net.URLEncoder;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each site handler, found through HandleStreamTask.findMedia, against pages made for the test.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoSitesTest {
    /**
     * Template with four slots that String.format fills in order: title, description, image
     * address, then body markup. The Facebook and Dailymotion tests use it.
     */
    private static final String OG_PAGE = "<html><head>"
            + "<meta property=\"og:title\" content=\"%s\">"
            + "<meta property=\"og:description\" content=\"%s\">"
            + "<meta property=\"og:image\" content=\"%s\">"
            + "</head><body>%s</body></html>";

    /**
     * Assigned anew in setUp and shut in tearDown, so each test works with its own server.
     */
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
     * Requires exactly one result whose reference URL equals the link passed in. The VK test
     * relies on this: its two different link forms must each come back as their own ref URL, even
     * though both lead to the same stream.
     */
    private static VideoFile one(String link) {
        List<VideoFile> media = FindMediaTest.find(link, null);
        assertEquals(1, media.size());
        VideoFile file = media.get(0);
        assertEquals(link, file.getRefUrl());
        return file;
    }

    /**
     * Takes thumbnail last and studio before it, but hands them to FindMediaTest.assertItem with
     * thumbnail before studio. Quality is checked here because assertItem is given none.
     */
    private static void assertFile(VideoFile file, String url, String mime, String title, String subtitle,
                                   String studio, String quality, String thumbnail) {
        FindMediaTest.assertItem(file, url, mime, title, subtitle, thumbnail, studio);
        assertEquals(quality, file.getQuality());
    }

    /**
     * Form-encodes with UTF-8. The YouTube test applies it twice: first to each stream URL inside
     * a map entry, then to the whole map as the value of url_encoded_fmt_stream_map.
     */
    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    @Test
    public void youtubeTakesBestOfferedFormatWithApiSnippet() throws Exception {
        // Four thumbnail sizes are offered. The expected values take sddefault as the thumbnail
        // and hqdefault as the big poster, and leave default and mqdefault unused.
        String img = "https://i.ytimg.com/vi/dQw4w9WgXcQ/";
        site.json("https://www.googleapis.com/youtube/v3/videos", "{\"items\":[{\"id\":\"dQw4w9WgXcQ\",\"snippet\":{"
                + "\"title\":\"Never Gonna\",\"description\":\"Official video\",\"channelTitle\":\"Rick\","
                + "\"liveBroadcastContent\":\"none\",\"thumbnails\":{\"default\":{\"url\":\"" + img + "default.jpg\"},"
                + "\"medium\":{\"url\":\"" + img + "mqdefault.jpg\"},\"high\":{\"url\":\"" + img + "hqdefault.jpg\"},"
                + "\"standard\":{\"url\":\"" + img + "sddefault.jpg\"}}}}]}");
        // Both formats share this prefix and differ only by itag. fmt_list gives 22 as 1280x720
        // and 18 as 640x360. The expected result is itag 22 with its sig appended as the signature
        // parameter, and quality 720 taken from the height in its size.
        String stream = "https://r1.googlevideo.test/videoplayback?id=1&itag=";
        site.page("http://www.youtube.com/get_video_info", "application/x-www-form-urlencoded",
                "status=ok&fmt_list=" + enc("22/1280x720,18/640x360") + "&url_encoded_fmt_stream_map="
                        + enc("itag=22&url=" + enc(stream + "22") + "&sig=S22,itag=18&url=" + enc(stream + "18") + "&sig=S18"));

        VideoFile file = one("https://www.youtube.com/watch?v=dQw4w9WgXcQ");
        assertFile(file, stream + "22&signature=S22", "video/mp4", "Never Gonna", "Official video", "Rick", "720",
                img + "sddefault.jpg");
        // The unique id is the v parameter of the watch link, not the stream address.
        assertEquals("dQw4w9WgXcQ", file.getUniqueId());
        assertEquals(img + "hqdefault.jpg", file.getBigPoster());
    }

    @Test
    public void vimeoTakesTallestProgressiveStreamFromPlayerConfig() {
        // The watch page carries the config address only in a data attribute, with the ampersand
        // HTML-escaped. The config is registered under the unescaped form, so the handler must
        // turn &amp; into & before fetching it.
        site.html("https://vimeo.com/76979871",
                "<div data-config-url=\"https://player.vimeo.com/video/76979871/config?h=ab&amp;s=1\"></div>");
        // Of the two progressive entries, the 1080 one wins by height, and its quality string
        // 1080p is passed on unchanged. The owner name becomes the subtitle, the studio is
        // vimeo.com, and thumbs 640 and 960 become the thumbnail and the big poster.
        site.json("https://player.vimeo.com/video/76979871/config?h=ab&s=1", "{\"video\":{\"title\":\"The New Vimeo\","
                + "\"owner\":{\"name\":\"Vimeo Staff\"},\"thumbs\":{\"640\":\"https://i.vimeocdn.test/640.jpg\","
                + "\"960\":\"https://i.vimeocdn.test/960.jpg\"}},\"request\":{\"files\":{\"progressive\":["
                + "{\"url\":\"https://vod.vimeocdn.test/360.mp4\",\"mime\":\"video/mp4\",\"height\":360,\"quality\":\"360p\"},"
                + "{\"url\":\"https://vod.vimeocdn.test/1080.mp4\",\"mime\":\"video/mp4\",\"height\":1080,\"quality\":\"1080p\"}]}}}");

        VideoFile file = one("https://vimeo.com/76979871");
        assertFile(file, "https://vod.vimeocdn.test/1080.mp4", "video/mp4", "The New Vimeo", "Vimeo Staff", "vimeo.com",
                "1080p", "https://i.vimeocdn.test/640.jpg");
        assertEquals("https://i.vimeocdn.test/960.jpg", file.getBigPoster());
    }

    @Test
    public void vkMobilePageAt240IsUpgradedFromEmbedPage() {
        // The mobile page offers only a 240 source. The handler therefore goes on to the embed
        // page built from the owner id, video id and hash, where it takes the 720 source over the
        // 360 one. Title, description (with &amp; decoded) and thumbnail still come from the
        // mobile page.
        site.html("http://m.vk.com/video-12345_456239017", "<div class=\"vv_summary\">Cat video</div>"
                + "<div class=\"mv_description\">A cat &amp; a box</div>"
                + "<img src=\"https://sun.userapi.test/thumb.jpg\" class=\"vv_img\">"
                + "<video><source src=\"https://cs1.vkuservideo.test/v1.240.mp4?extra=a\" type=\"video/mp4\"></video>");
        site.html("http://vk.com/video_ext.php?oid=-12345&id=456239017&hash=h1", "<video>"
                + "<source src=\"https://cs1.vkuservideo.test/v1.720.mp4?extra=b\" type=\"video/mp4\">"
                + "<source src=\"https://cs1.vkuservideo.test/v1.360.mp4?extra=c\" type=\"video/mp4\"></video>");

        // The watch link with a hash query and the embed link both resolve to the same mobile page
        // and stream. For both, the unique id is the mobile page address.
        for (String link : new String[]{"https://vk.com/video-12345_456239017?hash=h1",
                "https://vk.com/video_ext.php?oid=-12345&id=456239017&hash=h1"}) {
            VideoFile file = one(link);
            // The expected stream has http where the embed page's source has https.
            assertFile(file, "http://cs1.vkuservideo.test/v1.720.mp4?extra=b", "video/mp4", "Cat video", "A cat & a box",
                    "vk.com", "720", "https://sun.userapi.test/thumb.jpg");
            assertEquals("http://m.vk.com/video-12345_456239017", file.getUniqueId());
        }
    }

    @Test
    public void facebookPrefersHdSourceAndTakesThumbnailAfterVideo() {
        // The page is registered under the video.php address built from the numeric id in the
        // /videos/ link. hd_src is chosen over sd_src, with its escaped slashes restored. The
        // thumbnail comes from the background-image of the element after the video tag, with &amp;
        // decoded, not from og:image.
        site.html("http://www.facebook.com/video/video.php?v=10153231379946729", String.format(OG_PAGE,
                "Launch day", "We shipped it", "https://scontent.fbcdn.test/og.jpg",
                "<script>x({videoData:[{\"hd_src\":\"https:\\/\\/video.fbcdn.test\\/hd.mp4?oh=1\","
                        + "\"sd_src\":\"https:\\/\\/video.fbcdn.test\\/sd.mp4?oh=2\",\"hd_src_no_ratelimit\":null}],x:1});</script>"
                        + "<video></video><div style=\"background-image: url(https://scontent.fbcdn.test/poster.jpg?a=1&amp;b=2)\""
                        + " id=\"u_0_7\"></div>"));

        VideoFile file = one("https://www.facebook.com/acme/videos/10153231379946729/");
        assertFile(file, "https://video.fbcdn.test/hd.mp4?oh=1", "video/mp4", "Launch day", "We shipped it",
                "facebook.com", "hd", "https://scontent.fbcdn.test/poster.jpg?a=1&b=2");
    }

    @Test
    public void dailymotionTakesFirstH264StreamAndWatchPageMeta() {
        // Title, description and thumbnail come from the og tags of the watch page, whose body is
        // left empty. The stream comes from the embed page, where stream_h264_hd_url is the first
        // H264 key and is the one taken, reported with quality hd and studio Dailymotion.
        site.html("http://www.dailymotion.com/video/x7tgad0", String.format(OG_PAGE,
                "Goal of the week", "Best goals", "https://s1.dmcdn.test/x7tgad0.jpg", ""));
        site.html("http://www.dailymotion.com/embed/video/x7tgad0", "<script>var info = {"
                + "\"stream_h264_hd_url\":\"http:\\/\\/www.dailymotion.com\\/cdn\\/H264-1280x720\\/x7tgad0.mp4?auth=1\","
                + "\"stream_h264_url\":\"http:\\/\\/www.dailymotion.com\\/cdn\\/H264-512x384\\/x7tgad0.mp4?auth=2\"};</script>");

        VideoFile file = one("https://www.dailymotion.com/video/x7tgad0");
        assertFile(file, "http://www.dailymotion.com/cdn/H264-1280x720/x7tgad0.mp4?auth=1", "video/mp4",
                "Goal of the week", "Best goals", "Dailymotion", "hd", "https://s1.dmcdn.test/x7tgad0.jpg");
    }

    @Test
    public void rutubeGivesHlsStreamFromPlayOptions() {
        // The 32-character id in the video link keys both API calls. The video API supplies title,
        // description, thumbnail and unique id; the play-options API supplies the stream.
        String id = "0123456789abcdef0123456789abcdef";
        site.json("http://rutube.ru/api/video/" + id, "{\"id\":\"" + id + "\",\"title\":\"Rutube clip\","
                + "\"description\":\"Clip text\",\"thumbnail_url\":\"https://pic.rutube.test/clip.jpg\"}");
        String m3u8 = "http://bl.rutube.test/route/" + id + ".m3u8?i=1280x720_2000";
        // The balancer offers an f4m default and an m3u8. The m3u8 is taken with the HLS mime
        // type, and quality 720 matches the 1280x720 in its i parameter.
        site.json("http://rutube.ru/api/play/options/" + id + "/", "{\"video_balancer\":{"
                + "\"default\":\"http://bl.rutube.test/route/" + id + ".f4m\",\"m3u8\":\"" + m3u8 + "\"}}");

        VideoFile file = one("https://rutube.ru/video/" + id + "/");
        assertFile(file, m3u8, "application/vnd.apple.mpegurl", "Rutube clip", "Clip text", "rutube.ru", "720",
                "https://pic.rutube.test/clip.jpg");
        assertEquals(id, file.getUniqueId());
    }
}
