/*
 * Opens OpenDialog through the open helper with send, view and play intents and checks what it
 * does next. Depending on the input, it shows a toast and finishes, lists the items found, reopens
 * a playlist entry, or starts an outside player at once when the local player option is set. A
 * SiteServer per test answers CLIP and any page the test registers. Played items are read back
 * from history through the history helper.
 */
package dkc.video.vcast.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import dkc.video.vcast.Await;
import dkc.video.vcast.R;
import dkc.video.vcast.ShadowGoogleApiAvailability;
import dkc.video.vcast.SiteServer;
import dkc.video.vcast.VCastApp;
import dkc.video.vcast.data.HistoryItemEntity;
import dkc.video.vcast.utils.OptionsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Links reaching OpenDialog, the list of found items, and the local player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class OpenDialogTest {
    private static final String CLIP = "http://cdn.site.test/movies/clip.mp4";
    private VCastApp app;
    private SiteServer site;

    @Before
    public void setUp() throws Exception {
        app = (VCastApp) RuntimeEnvironment.getApplication();
        site = SiteServer.start();
        site.page(CLIP, "video/mp4", "data");
    }

    @After
    public void tearDown() throws Exception {
        site.shutdown();
    }

    /**
     * Sets OpenDialog as the target on the caller's own intent and takes the activity through its
     * whole start cycle. CastTest also opens its dialogs here.
     */
    static OpenDialog open(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), OpenDialog.class);
        return Robolectric.buildActivity(OpenDialog.class, intent).setup().get();
    }

    /**
     * Returns the first stored history item, or null until the logged watch is written; the tests
     * wait on it for that reason.
     */
    private HistoryItemEntity history() {
        return app.getData().select(HistoryItemEntity.class).get().firstOrNull();
    }

    @Test
    public void sharedTextWithoutLinkSaysNoVideoFound() {
        // Text without any link reports that no video was found and finishes without waiting for
        // the network.
        Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "nothing to see here");
        OpenDialog activity = open(send);
        assertEquals(app.getString(R.string.error_no_video_found), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linkInSharedTextListsTheVideosOfThePage() throws Exception {
        // The page has one relative src and one absolute src, and both count, giving two items.
        // The link is cut out of the surrounding words, and that link, port included, is stored as
        // LAST_SENT_URL.
        site.html("http://www.site.test:8080/page", "<html><head><title>Two clips</title></head><body>"
                + "<video src=\"/a.mp4\"></video><video src=\"http://cdn.site.test/b.mp4\"></video></body></html>");
        Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "look: http://www.site.test:8080/page !");
        OpenDialog activity = open(send);
        RecyclerView list = activity.findViewById(R.id.recycler);
        Await.until(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("http://www.site.test:8080/page", OptionsUtils.getStringOption(app, "LAST_SENT_URL", null));
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void pickedPlaylistEntryIsOpenedAgain() throws Exception {
        // The playlist has two entries. Picking position 1 opens OpenDialog again, with the entry
        // address as data and its EXTINF name as the title.
        site.page("http://www.site.test/tv.m3u", "audio/x-mpegurl", "#EXTM3U\n"
                + "#EXTINF:-1 group-title=\"News\",One\nhttp://cdn.site.test/one.m3u8\n"
                + "#EXTINF:-1,Two\nhttp://cdn.site.test/two.m3u8\n");
        OpenDialog activity = open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.site.test/tv.m3u")));
        RecyclerView list = activity.findViewById(R.id.recycler);
        Await.until(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenDialog.class.getName(), next.getComponent().getClassName());
        assertEquals("http://cdn.site.test/two.m3u8", next.getDataString());
        assertEquals("Two", next.getStringExtra("title"));
    }

    @Test
    public void singleFilePlaysAtOnceInTheLocalPlayerAndIsLogged() throws Exception {
        // With the local player option on, a single file skips the list and starts a view intent
        // carrying the clip's mime type.
        OptionsUtils.setOption(app, "USE_LOCAL_PLAYER", true);
        OpenDialog activity = open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(CLIP), "video/mp4"));
        Await.until(activity::isFinishing);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals(CLIP, player.getDataString());
        assertEquals("video/mp4", player.getType());
        Await.until(() -> history() != null);
        assertEquals(CLIP, history().getUrl());
    }

    @Test
    public void playActionPlaysItsUrlWithItsDetails() throws Exception {
        OptionsUtils.setOption(app, "USE_LOCAL_PLAYER", true);
        // A play action needs no lookup. Its extras give the player intent's title and fill the
        // history row.
        Intent play = new Intent("dkc.video.cast.action.play").putExtra("url", CLIP).putExtra("type", "video/mp4")
                .putExtra("title", "Clip").putExtra("subtitle", "Episode 1").putExtra("studio", "Studio X")
                .putExtra("cover", "http://cdn.site.test/cover.jpg").putExtra("infoLength", CLIP.length() - 1);
        OpenDialog activity = open(play);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(CLIP, player.getDataString());
        assertEquals("Clip", player.getStringExtra("title"));
        assertEquals(18, OptionsUtils.getIntegerOption(app, app.getString(R.string.pref_key_player_last_activity), 0));
        Await.until(() -> history() != null);
        // Subtitle, studio and cover from the extras are kept in the history row, with the cover
        // stored as the big poster.
        assertEquals("Episode 1", history().getSubtitle());
        assertEquals("Studio X", history().getStudio());
        assertEquals("http://cdn.site.test/cover.jpg", history().getBigPosterUrl());
    }

    @Test
    public void withoutAPlayerAppTheToastSaysSo() {
        OptionsUtils.setOption(app, "USE_LOCAL_PLAYER", true);
        // This makes starting an activity with no matching app fail. With nothing to play rtsp,
        // OpenDialog shows the no-player toast.
        shadowOf(app).checkActivities(true);
        open(new Intent("dkc.video.cast.action.play").putExtra("url", "rtsp://cdn.site.test/live").putExtra("type", "video/mp4"));
        assertEquals(app.getString(R.string.error_no_player_app), ShadowToast.getTextOfLatestToast());
    }
}
