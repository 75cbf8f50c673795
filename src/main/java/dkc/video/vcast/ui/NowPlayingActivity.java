/*
 * Adds three things to the Cast expanded controller screen: an optional native ad under the
 * toolbar, extra subtitle and studio lines above the seek bar, and a remote-media listener.
 * onCreate decides once whether to build the ad view, using the integer stored under the
 * last-activity preference, and fills the extra lines from the current cast session's metadata.
 * onStart requests a fresh ad and attaches the listener to the session's RemoteMediaClient, and
 * onStop detaches it. The listener's metadata callback reruns the text setup. The
 * remoteMediaClient field is shared by initMoreTexts, onStart, onStop and the listener, and the ad
 * view's pause, resume and destroy calls follow the activity lifecycle.
 */
package dkc.video.vcast.ui;

import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

import dkc.video.vcast.R;
import dkc.video.vcast.VCastApp;
import dkc.video.vcast.utils.OptionsUtils;

import timber.log.Timber;

public class NowPlayingActivity extends ExpandedControllerActivity {

    /**
     * Null until initAdView runs, and it stays null when the ad is skipped, which is why each
     * lifecycle call on it is null-guarded.
     */
    private NativeExpressAdView mNativeAd = null;
    /**
     * Holds the client last read from the current cast session, written by both initMoreTexts and
     * onStart; onStop removes the listener from whichever client this holds at that moment.
     */
    private RemoteMediaClient remoteMediaClient = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("NowPlayingActivity onCreate");
        // The up arrow is loaded through the compat vector loader so the vector resource also
        // renders where the platform lacks native vector support; the null check covers layouts
        // without this view.
        ImageView imgView = (ImageView) findViewById(R.id.up_image);
        if (imgView != null) {
            imgView.setImageDrawable(VectorDrawableCompat.create(
                    getResources(), R.drawable.ic_cast_up, null));
        }

        ((VCastApp) getApplication()).getTracker();

        // OpenDialog.startPlayback writes its infoLen argument under this key. When the stored
        // value is 18 no ad view is created and mNativeAd stays null; a missing preference reads
        // as 0, which does build the ad.
        int option = OptionsUtils.getIntegerOption(getApplicationContext(), getString(R.string.pref_key_player_last_activity), 0);
        if (option != 18) {
            initAdView();
        }

        // Must follow super.onCreate so the controller layout, including the controllers
        // container, already exists.
        initMoreTexts();
    }

    @Override
    public void onStop() {
        Timber.d("NowPlayingActivity onStop");
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        // Pairs with the add in onStart so that repeated stop/start cycles do not stack listener
        // registrations on the client.
        if (remoteMediaClient != null) {
            remoteMediaClient.removeListener(remoteMediaListener);
        }
        super.onStop();
    }

    @Override
    protected void onStart() {
        Timber.d("NowPlayingActivity onStart");
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        // The ad view gets a new request on every start. onAdLoaded makes it VISIBLE and
        // onAdFailedToLoad hides it again.
        if (mNativeAd != null) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("")
                    .build();
            mNativeAd.loadAd(adRequest);
        }

        // The client is fetched again on every start because the current session may have changed
        // while stopped; with no session the field keeps its previous value and no listener is
        // added.
        CastContext castContext = CastContext.getSharedInstance(this);
        if (castContext != null) {
            CastSession session = castContext.getSessionManager().getCurrentCastSession();
            if (session != null) {
                remoteMediaClient = session.getRemoteMediaClient();
                //Add listener to view media client state
                if (remoteMediaClient != null) {
                    remoteMediaClient.addListener(remoteMediaListener);
                }
            }
        }
    }


    /**
     * Reuses an ad view if one already sits directly after the toolbar in its parent; otherwise it
     * inserts a new one there and re-anchors the following sibling below it. Example: toolbar at
     * index 0 and controls at index 1 gives the new ad index 1, and the controls, now at index 2,
     * get a BELOW rule pointing at the ad's id. The layout-params casts expect the parent to be a
     * RelativeLayout.
     */
    private void initAdView() {
        View toolbar = findViewById(R.id.toolbar);
        ViewGroup parent = ((ViewGroup) toolbar.getParent());
        int nextIndex = parent.indexOfChild(toolbar) + 1;
        View nextItem = null;
        if (parent.getChildCount() > nextIndex) {
            nextItem = parent.getChildAt(nextIndex);
        }

        if (nextItem != null && nextItem instanceof NativeExpressAdView) {
            mNativeAd = (NativeExpressAdView) nextItem;
        }

        if (mNativeAd == null) {
            mNativeAd = new NativeExpressAdView(this);
            mNativeAd.setId(R.id.adView);
            mNativeAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            // Spans the full screen width with a 100 dp height.
            mNativeAd.setAdSize(new AdSize(AdSize.FULL_WIDTH, 100));

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.BELOW, R.id.toolbar);

            // Inserting at the index right after the toolbar keeps child order consistent with the
            // BELOW chain toolbar, ad, next item.
            parent.addView(mNativeAd, nextIndex, lp);

            if (nextItem != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) nextItem.getLayoutParams();
                params.addRule(RelativeLayout.BELOW, R.id.adView);
                nextItem.setLayoutParams(params);
            }
        }
        // Hidden in both the reused and the new case; only a successful load reveals it, so a
        // pending or failed request takes no space.
        mNativeAd.setVisibility(View.GONE);

        mNativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mNativeAd.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                mNativeAd.setVisibility(View.GONE);
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_cast, menu);
        // Wires the inflated media route item so this screen has its own cast button.
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("NowPlayingActivity onResume");
        if (mNativeAd != null) {
            mNativeAd.resume();
        }
    }

    /**
     * Shows the current item's subtitle and studio as two centred single-line rows at the top of
     * the Cast controllers container. It creates the TextViews on first use and finds them again
     * by id afterwards. With no session, no loaded media, or both strings empty, metadata is
     * forced to null so the last block hides whatever rows exist. It runs from onCreate and again
     * on every metadata update from the listener.
     */
    private void initMoreTexts() {
        TextView tvSubtitle = (TextView) findViewById(R.id.custom_subtitle);
        TextView tvStudio = (TextView) findViewById(R.id.custom_studio);

        MediaMetadata metadata = null;
        CastContext castContext = CastContext.getSharedInstance(this);
        if (castContext != null) {
            CastSession session = castContext.getSessionManager().getCurrentCastSession();
            if (session != null) {
                remoteMediaClient = session.getRemoteMediaClient();
                if (remoteMediaClient != null && remoteMediaClient.hasMediaSession()) {
                    MediaInfo mediaInfo = remoteMediaClient.getMediaInfo();
                    if (mediaInfo != null) {
                        metadata = mediaInfo.getMetadata();
                    }
                }
            }
        }

        if (metadata != null) {
            String subtitle = metadata.getString(MediaMetadata.KEY_SUBTITLE);
            String studio = metadata.getString(MediaMetadata.KEY_STUDIO);
            // Treating both-empty as no metadata sends this case to the hide block at the end.
            if (TextUtils.isEmpty(subtitle) && TextUtils.isEmpty(studio)) {
                metadata = null;
            } else {
                // The container id comes from the Cast library's resources; if it is not found,
                // nothing is added and the rows are left as they were.
                RelativeLayout parent = (RelativeLayout) findViewById(com.google.android.gms.R.id.controllers);
                if (parent != null) {
                    if (tvSubtitle == null) {
                        tvSubtitle = new TextView(this);
                        tvSubtitle.setId(R.id.custom_subtitle);
                        tvSubtitle.setMaxLines(1);
                        tvSubtitle.setEllipsize(TextUtils.TruncateAt.END);
                        tvSubtitle.setTextColor(ContextCompat.getColor(this, com.google.android.gms.R.color.cast_expanded_controller_text_color));
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                        // Index 0 with ALIGN_PARENT_TOP places the subtitle first at the top of
                        // the container.
                        parent.addView(tvSubtitle, 0, lp);
                    }
                    if (!TextUtils.isEmpty(subtitle)) {
                        tvSubtitle.setText(subtitle);
                    }
                    // Visibility is reset on every call, so a later item without a subtitle hides
                    // the row left from an earlier one; the text is only overwritten when
                    // non-empty.
                    tvSubtitle.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);

                    if (tvStudio == null) {
                        tvStudio = new TextView(this);
                        tvStudio.setId(R.id.custom_studio);
                        tvStudio.setMaxLines(1);
                        tvStudio.setEllipsize(TextUtils.TruncateAt.END);
                        tvStudio.setTextColor(ContextCompat.getColor(this, com.google.android.gms.R.color.cast_expanded_controller_text_color));
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        lp.addRule(RelativeLayout.BELOW, R.id.custom_subtitle);
                        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                        parent.addView(tvStudio, 1, lp);
                    }
                    if (!TextUtils.isEmpty(studio)) {
                        tvStudio.setText(studio);
                    }
                    tvStudio.setVisibility(TextUtils.isEmpty(studio) ? View.GONE : View.VISIBLE);
                    // The seek-bar row loses its parent-top rule and is anchored below the studio
                    // row, so the added rows push it down instead of overlapping it.
                    TextView seekBarView = (TextView) findViewById(R.id.view_seek_bar);
                    if (seekBarView != null) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) seekBarView.getLayoutParams();
                        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                        lp.addRule(RelativeLayout.BELOW, R.id.custom_studio);
                        seekBarView.setLayoutParams(lp);
                    }
                }
            }
        }
        // Hides rows left from a previous item when the current one has no session, no media or no
        // text to show.
        if (metadata == null) {
            if (tvSubtitle != null) {
                tvSubtitle.setVisibility(View.GONE);
            }
            if (tvStudio != null) {
                tvStudio.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        if (mNativeAd != null) {
            mNativeAd.pause();
        }
        Timber.d("NowPlayingActivity onPause");
        super.onPause();
    }

    /**
     * Called before the Activity is destroyed.
     */
    @Override
    public void onDestroy() {
        if (mNativeAd != null) {
            mNativeAd.destroy();
        }
        Timber.d("NowPlayingActivity onDestroy");
        super.onDestroy();
    }

    /**
     * Registered in onStart and removed in onStop, so callbacks arrive only while the activity is
     * started. Only the metadata callback changes the UI; the other callbacks just log.
     */
    final RemoteMediaClient.Listener remoteMediaListener = new RemoteMediaClient.Listener() {
        @Override
        public void onStatusUpdated() {
            Timber.d("RemoteClient onStatusUpdated");
            // Reads the activity field, so it sees the client most recently stored by onStart or
            // initMoreTexts.
            MediaStatus mediaStatus = remoteMediaClient.getMediaStatus();
            if (mediaStatus != null) {
                Timber.d("RemoteClient state: " + mediaStatus.getPlayerState());
            }
        }

        @Override
        public void onMetadataUpdated() {
            Timber.d("RemoteClient onMetadataUpdated");
            // Refreshes the subtitle and studio rows when the receiver reports new metadata, for
            // example after switching items.
            initMoreTexts();
        }

        @Override
        public void onQueueStatusUpdated() {
            Timber.d("RemoteClient onQueueStatusUpdated");
        }

        @Override
        public void onPreloadStatusUpdated() {
            Timber.d("RemoteClient onPreloadStatusUpdated");
        }

        @Override
        public void onSendingRemoteMediaRequest() {
            Timber.d("RemoteClient onSendingRemoteMediaRequest");
        }

        @Override
        public void onAdBreakStatusUpdated() {

        }
    };
}
