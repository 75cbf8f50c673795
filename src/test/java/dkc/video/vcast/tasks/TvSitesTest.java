/*
 * Routes each site's pages and API replies in SiteServer, then checks the VideoFile fields
 * findMedia fills: URL, type, title, subtitle, images, studio and sometimes quality, id or
 * referring URL. Several sites take more than one request, so each test routes every URL the app
 * is expected to ask for; anything unrouted gets a 404.
 */
package dkc.video.vcast.tasks;

import static dkc.video.vcast.tasks.FindMediaTest.find;
import static org.junit.Assert.assertEquals;

import dkc.video.vcast.SiteServer;
import dkc.video.vcast.utils.Tools;
import dkc.video.vcast.utils.VideoFile;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The TV and video sites, each found through HandleStreamTask.findMedia as OpenDialog calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class TvSitesTest {
    private static final String HLS = "application/vnd.apple.mpegurl";
    /**
     * This String.format template is filled with the video id. The expected big poster swaps the
     * 5: path segment of 'big' for 2:.
     */
    private static final String MEGOGO_IMAGE = "'image':{'small':'http://s.megogo.net/5:%1$s/s.jpg','big':'http://s.megogo.net/5:%1$s/b.jpg'}";
    private static final String DIVAN_STREAM = "http://s1.divan.tv:8080/hls/tv123/index.m3u8";
    /**
     * Of the two channels, only the second has a description and images, and its stream is
     * DIVAN_STREAM.
     */
    private static final String DIVAN_CHANNELS = q("[{'id':'11','name':'Sport','stream':'http://s1.divan.tv:8080/hls/tv77/index.m3u8'},"
            + "{'id':'12','name':'Kino HD','description':'Movies all day','stream':'" + DIVAN_STREAM + "',"
            + "'image':'http://divan.tv/img/12.png','player_image':'http://divan.tv/img/12-big.jpg'}]");
    /**
     * The telecast sits in channel 7 with an empty subtitle and an HTML-escaped title; channel 7
     * is the second entry of the channel array.
     */
    private static final String PEERS_PAGE = q("<script>var tv = {'telecasts': [{'id':'123456','cid':7,"
            + "'title':'News &amp; Weather','subtitle':'','desc':'Evening news','image':'/img/123456.jpg',"
            + "'files':[{'movie':'http://hls.peers.tv/rec/123456.m3u8'}]}], 'last': [ 7] }\n"
            + ",[{'id':8,'title':'Sport','logo_large':'/logo/8.png','stream':'http://hls.peers.tv/live/sport.m3u8'},"
            + "{'id':7,'title':'Perviy','logo_large':'/logo/7.png','stream':'http://hls.peers.tv/live/perviy.m3u8'}],{};</script>");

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
     * Lets JSON be written with single quotes, but every apostrophe becomes a double quote, so the
     * text cannot hold a literal one.
     */
    private static String q(String json) {
        return json.replace('\'', '"');
    }

    /**
     * The sign is the MD5 of the query plus a fixed string, then _android_v3. The route key
     * includes the whole query, so the app's signature must match exactly; the bare-path fallback
     * is not routed.
     */
    private static String megogoApi(String method, String query) {
        return "http://megogo.net/api/v3/" + method + "?" + query + "&sign=" + Tools.md5(query + "MEGOGO_API_SECRET") + "_android_v3";
    }

    private void megogoStream(String id, String bitrates) {
        site.json(megogoApi("stream", "video_id=" + id), q("{'src':'http://hls.megogo.net/" + id + "/index.m3u8','bitrates':[" + bitrates + "]}"));
    }

    private static void assertItem(VideoFile file, String url, String type, String title, String subtitle,
                                   String thumbnail, String poster, String studio) {
        FindMediaTest.assertItem(file, url, type, title, subtitle, thumbnail, studio);
        assertEquals(poster, file.getBigPoster());
    }

    @Test
    public void megogoVideo() {
        site.json(megogoApi("videos/info", "id=12345"), q(String.format("{'video':{'title':'Doctor','description':'A film'," + MEGOGO_IMAGE + "}}", "12345")));
        megogoStream("12345", q("{'bitrate':'720'},{'bitrate':'1080'}"));
        // The id is the 12345 before the slug. The higher bitrate, 1080, is expected as quality,
        // and the view page as referring URL.
        List<VideoFile> media = find("https://megogo.net/ru/view/12345-doctor.html", null);
        assertEquals(1, media.size());
        assertItem(media.get(0), "http://hls.megogo.net/12345/index.m3u8", HLS, "Doctor", "A film",
                "http://s.megogo.net/5:12345/s.jpg", "http://s.megogo.net/2:12345/b.jpg", "megogo.net");
        assertEquals("1080", media.get(0).getQuality());
        assertEquals("https://megogo.net/ru/view/12345-doctor.html", media.get(0).getRefUrl());
    }

    @Test
    public void megogoSeriesEpisodes() {
        // The info lists episode 502 before 501, yet items return as Episode 1 then Episode 2.
        // Each has its own stream, quality and id, and a subtitle joining season and episode
        // titles with '. '.
        site.json(megogoApi("videos/info", "id=500"), q(String.format("{'video':{'title':'Saga','description':'A series'," + MEGOGO_IMAGE
                + ",'isSeries':true,'season_list':[{'title':'Season 1','episode_list':"
                + "[{'id':'502','title':'Episode 2'},{'id':'501','title':'Episode 1'}]}]}}", "500")));
        megogoStream("501", q("{'bitrate':'480'}"));
        megogoStream("502", q("{'bitrate':'720'}"));
        List<VideoFile> media = find("https://megogo.net/ru/view/500-saga.html", null);
        assertEquals(2, media.size());
        assertItem(media.get(0), "http://hls.megogo.net/501/index.m3u8", HLS, "Saga", "Season 1. Episode 1",
                "http://s.megogo.net/5:500/s.jpg", "http://s.megogo.net/2:500/b.jpg", "megogo.net");
        assertEquals("480", media.get(0).getQuality());
        assertEquals("501", media.get(0).getUniqueId());
        assertItem(media.get(1), "http://hls.megogo.net/502/index.m3u8", HLS, "Saga", "Season 1. Episode 2",
                "http://s.megogo.net/5:500/s.jpg", "http://s.megogo.net/2:500/b.jpg", "megogo.net");
        assertEquals("720", media.get(1).getQuality());
        assertEquals("502", media.get(1).getUniqueId());
    }

    @Test
    public void ustreamChannel() {
        // The URL holds no id; 1524 comes from the page's X-Ustream-Content-Id header and is then
        // used for the channel API.
        site.route("http://www.ustream.tv/channel/space-live", new MockResponse()
                .setHeader("Content-Type", "text/html").setHeader("X-Ustream-Content-Id", "1524").setBody("<html></html>"));
        site.json("https://api.ustream.tv/channels/1524.json", q("{'channel':{'title':'Space Live','description':'From orbit',"
                + "'thumbnail':{'live':'http://static.ustream.tv/1524,192x108,live.jpg'},"
                + "'stream':{'hls':'http://iphone.ustream.tv/uhls/1524/playlist.m3u8'}}}"));
        List<VideoFile> media = find("http://www.ustream.tv/channel/space-live", null);
        assertEquals(1, media.size());
        // The thumbnail's 192x108 size is expected rewritten to 640x360.
        assertItem(media.get(0), "http://iphone.ustream.tv/uhls/1524/playlist.m3u8", HLS, "Space Live", "From orbit",
                "http://static.ustream.tv/1524,640x360,live.jpg", null, "ustream.tv");
        assertEquals("1524", media.get(0).getUniqueId());
    }

    @Test
    public void ustreamRecordedVideo() {
        // The id comes from the path, and the reply has no stream, so the expected URL is built
        // from the id with preset_id=2 and type video/mp4.
        site.json("https://api.ustream.tv/videos/98765.json", q("{'video':{'title':'Launch','description':'Replay',"
                + "'thumbnail':{'default':'http://static.ustream.tv/98765,192x108,d.jpg'}}}"));
        List<VideoFile> media = find("http://www.ustream.tv/recorded/98765", null);
        assertEquals(1, media.size());
        assertItem(media.get(0), "http://tcdn.ustream.tv/video/98765?preset_id=2", "video/mp4", "Launch", "Replay",
                "http://static.ustream.tv/98765,640x360,d.jpg", null, "ustream.tv");
    }

    @Test
    public void twitchChannel() {
        // The expected playlist URL carries the token's sig as nauthsig and the token, with & and
        // = encoded as %26 and %3D, as nauth. The title joins display name and game with ' - '.
        site.json("http://api.twitch.tv/api/channels/some_channel/access_token", q("{'sig':'abc123','token':'ch=some_channel&exp=1'}"));
        site.page("http://usher.twitch.tv/select/some_channel.json", HLS, "#EXTM3U\n");
        site.json("https://api.twitch.tv/kraken/channels/some_channel", q("{'display_name':'Some Channel','game':'Chess',"
                + "'status':'Blitz night','logo':'http://static.twitch.tv/logo.png','video_banner':'http://static.twitch.tv/vb.png'}"));
        List<VideoFile> media = find("https://www.twitch.tv/some_channel", null);
        assertEquals(1, media.size());
        assertItem(media.get(0), "http://usher.twitch.tv/select/some_channel.json?type=any&nauthsig=abc123"
                        + "&nauth=ch%3Dsome_channel%26exp%3D1&allow_source=true", HLS, "Some Channel - Chess", "Blitz night",
                "http://static.twitch.tv/logo.png", null, "twitch.tv");
    }

    @Test
    public void peersTelecastAndLiveChannel() {
        // Both URLs serve the same page. The program URL is expected to give the telecast's
        // recording and the channel URL the live stream, each with relative image paths resolved
        // against the host.
        site.html("http://peers.tv/program/perviy/123456/", PEERS_PAGE);
        site.html("http://peers.tv/perviy/", PEERS_PAGE);
        List<VideoFile> media = find("http://peers.tv/program/perviy/123456/", null);
        assertEquals(1, media.size());
        // &amp; is expected decoded, and the subtitle taken from desc.
        assertItem(media.get(0), "http://hls.peers.tv/rec/123456.m3u8", HLS, "News & Weather", "Evening news",
                "http://peers.tv/img/123456.jpg", null, "peers.tv");

        media = find("http://peers.tv/perviy/", null);
        assertEquals(1, media.size());
        assertItem(media.get(0), "http://hls.peers.tv/live/perviy.m3u8", HLS, "Perviy", null,
                "http://peers.tv/logo/7.png", null, "peers.tv");
    }

    @Test
    public void hdoutEpisodeFile() {
        String url = "http://s3.hdout.tv/hd/doctor_who/v/1-5.mp4";
        site.page(url, "video/mp4", "data");
        // The type comes from the caller. Title is empty and subtitle is the URL, and both images
        // are derived from the show folder doctor_who and the episode name 1-5.
        List<VideoFile> media = find(url, "video/mp4");
        assertEquals(1, media.size());
        assertItem(media.get(0), url, "video/mp4", "", url, "http://hdout.tv/static/c/s/doctor_who.jpg",
                "http://s3.hdout.tv/hd/doctor_who/sc/1-5.jpg", "hdout.tv");
    }

    @Test
    public void divanChannelPage() {
        site.json("http://divan.tv/api/channels", DIVAN_CHANNELS);
        // tv-12 in the page URL picks channel 12, whose description, image and player_image fill
        // subtitle, thumbnail and poster.
        List<VideoFile> media = find("http://divan.tv/tv/view/tv-12", null);
        assertEquals(1, media.size());
        assertItem(media.get(0), DIVAN_STREAM, HLS, "Kino HD", "Movies all day",
                "http://divan.tv/img/12.png", "http://divan.tv/img/12-big.jpg", "divan.tv");
    }

    @Test
    public void divanHlsLinkMapsToItsChannel() {
        site.json("http://divan.tv/api/channels", DIVAN_CHANNELS);
        // The link is on another server and port, and its tv123 segment matches DIVAN_STREAM. The
        // item is therefore that channel's, with the link kept as referring URL.
        List<VideoFile> media = find("http://s3.divan.tv:8080/live/tv123/playlist.m3u8", null);
        assertEquals(1, media.size());
        assertItem(media.get(0), DIVAN_STREAM, HLS, "Kino HD", "Movies all day",
                "http://divan.tv/img/12.png", "http://divan.tv/img/12-big.jpg", "divan.tv");
        assertEquals("http://s3.divan.tv:8080/live/tv123/playlist.m3u8", media.get(0).getRefUrl());
    }
}
