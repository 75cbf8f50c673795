package dkc.video.vcast.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import dkc.video.vcast.SiteServer;
import dkc.video.vcast.utils.VideoFile;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 3: each source, found through HandleStreamTask.findMedia as OpenDialog calls it.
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

    static List<VideoFile> find(String url, String type) {
        Bundle args = new Bundle();
        args.putString("url", url);
        if (type != null)
            args.putString("type", type);
        return HandleStreamTask.findMedia(RuntimeEnvironment.getApplication(), args).blockingGet().getMedia();
    }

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
        assertTrue(find("http://www.site.test/about", null).isEmpty());
    }
}
