/*
 * Drives OpenDialog with a playable clip until the media route chooser appears. It then picks or
 * cancels a receiver through the shadowed alert dialog and reads what the current cast session has
 * loaded. Each test starts a SiteServer that answers CLIP with a short video body. Teardown
 * selects the default route again before shutting the server, so the next test starts with no
 * receiver picked. The remembered-receiver test reruns teardown and setup halfway through for the
 * same reason.
 */
package dkc.video.vcast.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

import dkc.video.vcast.Await;
import dkc.video.vcast.R;
import dkc.video.vcast.ShadowGoogleApiAvailability;
import dkc.video.vcast.SiteServer;
import dkc.video.vcast.VCastApp;
import dkc.video.vcast.data.HistoryItemEntity;
import dkc.video.vcast.utils.OptionsUtils;

import okhttp3.mockwebserver.MockResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Casting through the route chooser (or the remembered receiver) to NowPlayingActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class CastTest {
    private static final String CLIP = "http://cdn.site.test/movies/clip.mp4";
    /**
     * Tag under which the support media router adds its chooser fragment. Its presence shows that
     * OpenDialog asked the user for a route.
     */
    private static final String CHOOSER = "android.support.v7.mediarouter:MediaRouteChooserDialogFragment";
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
        for (MediaRouter.RouteInfo route : MediaRouter.getInstance(app).getRoutes())
            if (route.isDefault())
                route.select();
        site.shutdown();
    }

    /**
     * Carries the clip address, mime type and three text details. The tests later expect these in
     * the loaded MediaInfo and on NowPlayingActivity.
     */
    private static Intent play() {
        return new Intent("dkc.video.cast.action.play").putExtra("url", CLIP).putExtra("type", "video/mp4")
                .putExtra("title", "Clip").putExtra("subtitle", "Episode 1").putExtra("studio", "Studio X");
    }

    /**
     * Returns only after the chooser fragment is attached, so the latest alert dialog the caller
     * clicks is the chooser.
     */
    private OpenDialog openAndAwaitChooser(Intent intent) throws Exception {
        OpenDialog activity = OpenDialogTest.open(intent);
        Await.until(() -> activity.getSupportFragmentManager().findFragmentByTag(CHOOSER) != null);
        return activity;
    }

    /**
     * Null when no cast session is current, which is what the cancelling test expects. Otherwise
     * it returns the media info held by the session's remote client.
     */
    private MediaInfo loaded() {
        CastSession session = CastContext.getSharedInstance(app).getSessionManager().getCurrentCastSession();
        return session == null ? null : session.getRemoteMediaClient().getMediaInfo();
    }

    @Test
    public void pickedReceiverPlaysTheItemAndNowPlayingShowsIt() throws Exception {
        OpenDialog activity = openAndAwaitChooser(play());
        // Item 0 is the first receiver listed. Picking it loads the media and lets OpenDialog
        // finish.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Await.until(activity::isFinishing);

        MediaInfo info = loaded();
        assertEquals(CLIP, info.getContentId());
        assertEquals("video/mp4", info.getContentType());
        // A plain mp4 goes out as a buffered stream; the HLS test below expects a live stream
        // instead.
        assertEquals(MediaInfo.STREAM_TYPE_BUFFERED, info.getStreamType());
        assertEquals("Clip", info.getMetadata().getString(MediaMetadata.KEY_TITLE));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NowPlayingActivity.class.getName(), next.getComponent().getClassName());
        // The history write is awaited rather than read once, because it may land after the
        // activity has finished.
        Await.until(() -> app.getData().count(HistoryItemEntity.class).get().value() == 1);

        NowPlayingActivity nowPlaying = Robolectric.buildActivity(NowPlayingActivity.class, next).setup().get();
        TextView subtitle = nowPlaying.findViewById(R.id.custom_subtitle);
        TextView studio = nowPlaying.findViewById(R.id.custom_studio);
        assertEquals("Episode 1", subtitle.getText().toString());
        assertEquals("Studio X", studio.getText().toString());
        assertEquals(View.VISIBLE, studio.getVisibility());
        // the ad view is asked for an ad (the stand-in answers that none was found)
        ShadowLooper.idleMainLooper();
        assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
    }

    @Test
    public void rememberedReceiverIsUsedWithoutTheChooser() throws Exception {
        OpenDialog first = openAndAwaitChooser(play());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Await.until(first::isFinishing);
        // Running teardown and setup again reselects the default route and starts a new server.
        // The second open therefore begins without a session, but after a receiver has been picked
        // once.
        tearDown();
        setUp();

        // With this option set, OpenDialog reuses the earlier receiver instead of showing the
        // chooser. The changed title proves the second item was loaded, not the first one left
        // over.
        OptionsUtils.setOption(app, "REMEMBER_CAST_DEVICE", true);
        OpenDialog second = OpenDialogTest.open(play().putExtra("title", "Again"));
        Await.until(second::isFinishing);
        assertNull(second.getSupportFragmentManager().findFragmentByTag(CHOOSER));
        assertEquals("Again", loaded().getMetadata().getString(MediaMetadata.KEY_TITLE));
    }

    @Test
    public void cancellingTheChooserClosesOpenDialog() throws Exception {
        // A plain view intent carrying only the clip address also reaches the chooser.
        OpenDialog activity = openAndAwaitChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(CLIP)));
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(CHOOSER));
        assertNull(loaded());
    }

    @Test
    public void hlsIsCastWithTheChosenVariantThroughTheRelay() throws Exception {
        // The master playlist lists two variants, at 800000 and 2400000 bandwidth. The expected
        // content id is high.m3u8, the higher of the two.
        site.page("http://cdn.site.test/live/master.m3u8", "application/vnd.apple.mpegurl",
                "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nlow.m3u8\n#EXT-X-STREAM-INF:BANDWIDTH=2400000\nhigh.m3u8\n");
        // Only high.m3u8 gets a response; low.m3u8 is never registered.
        site.route("http://cdn.site.test/live/high.m3u8", new MockResponse()
                .setHeader("Content-Type", "application/vnd.apple.mpegurl")
                .setBody("#EXTM3U\n#EXT-X-TARGETDURATION:6\n#EXTINF:6,\nseg1.ts\n"));
        OpenDialog activity = openAndAwaitChooser(new Intent(Intent.ACTION_VIEW, Uri.parse("http://cdn.site.test/live/master.m3u8")));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Await.until(activity::isFinishing);
        // The receiver gets the variant through the relay prefix, with the scheme dropped and host
        // and path kept. It is sent as a live stream with the HLS mime type.
        assertEquals("http://stream-relay.example/cdn.site.test/live/high.m3u8", loaded().getContentId());
        assertEquals(MediaInfo.STREAM_TYPE_LIVE, loaded().getStreamType());
        assertEquals("application/vnd.apple.mpegurl", loaded().getContentType());
    }
}
