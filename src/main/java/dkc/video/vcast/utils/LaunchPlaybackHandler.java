/*
 * Sends a chosen VideoFile to an external player app, to the hosting activity's stream check, or
 * to a Cast receiver. The activity is held weakly, and the current CastSession and the pending
 * selectedVideoFile are shared between the public calls and the session listener. tryCastVideo
 * stores the file, then loads it at once on a connected session or opens a route chooser; when a
 * session later starts or resumes, the listener loads the pending file. Once the receiver reports
 * a media session, NowPlayingActivity opens and the host activity finishes. The constructor does
 * not register the listener, so onResume and onPause must be paired.
 */
package dkc.video.vcast.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.MediaRouteChooserDialogFragment;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

import dkc.video.vcast.R;
import dkc.video.vcast.ui.NowPlayingActivity;
import dkc.video.vcast.ui.adapters.VideosAdapter;
import dkc.video.vcast.ui.fragments.VCastRouteControllerDialogFragment;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import timber.log.Timber;

public class LaunchPlaybackHandler {

    /**
     * Weak so the handler does not keep a finished activity alive; most methods return early when
     * get() yields null.
     */
    private final WeakReference<FragmentActivity> activityRef;
    private CastContext mCastContext;
    /**
     * Starts as whatever session was current at construction and is replaced whenever a session
     * starts or resumes. It is not cleared when a session ends, so tryCastVideo checks
     * isConnected() rather than only null.
     */
    private CastSession mCastSession;
    private SessionManagerListener<CastSession> mSessionManagerListener;
    /**
     * The file waiting to be cast. tryCastVideo sets it and startNowPlayingActivity clears it, so
     * while it stays set, every later session start or resume loads it again.
     */
    private VideoFile selectedVideoFile = null;

    public LaunchPlaybackHandler(FragmentActivity activity) {
        this.activityRef = new WeakReference<>(activity);
        // Any failure while getting the shared CastContext is only logged. mCastContext then stays
        // null, onPause and onResume skip listener registration, and the route chooser lists no
        // Cast receivers.
        try {
            mCastContext = CastContext.getSharedInstance(activity);
            mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
            setupCastListener();
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    public void onPause() {
        // Cast context may be missing if initialization failed
        if (mCastContext != null) {
            mCastContext.getSessionManager().removeSessionManagerListener(mSessionManagerListener, CastSession.class);
        }
    }

    /**
     * Registers the shared listener; without this call no session event reaches the pending-file
     * logic.
     */
    public void onResume() {
        if (mCastContext != null) {
            mCastContext.getSessionManager().addSessionManagerListener(mSessionManagerListener, CastSession.class);
        }
    }

    /**
     * Only a started or resumed session leads to loading. The ended and failed callbacks go to an
     * empty handler, and the remaining callbacks only log.
     */
    private void setupCastListener() {
        mSessionManagerListener = new SessionManagerListener<CastSession>() {

            @Override
            public void onSessionEnded(CastSession session, int error) {
                Timber.d("CastSession onSessionEnded");
                onApplicationDisconnected();

            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                Timber.d("CastSession onSessionResumed");
                onApplicationConnected(session);
            }

            @Override
            public void onSessionResumeFailed(CastSession session, int error) {
                Timber.d("CastSession onSessionResumeFailed");
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                Timber.d("CastSession  onSessionStarted");
                onApplicationConnected(session);
            }

            @Override
            public void onSessionStartFailed(CastSession session, int error) {
                Timber.d("CastSession onSessionStartFailed");
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarting(CastSession session) {
                Timber.d("CastSession onSessionStarting");
            }

            @Override
            public void onSessionEnding(CastSession session) {
                Timber.d("CastSession onSessionEnding");
            }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {
                Timber.d("CastSession onSessionResuming");
            }

            @Override
            public void onSessionSuspended(CastSession session, int reason) {
                Timber.d("CastSession onSessionSuspended");
            }

            // Storing the session lets later tryCastVideo calls cast directly. Casting the pending
            // file here completes a tryCastVideo that had to open the route chooser first.
            private void onApplicationConnected(CastSession castSession) {
                mCastSession = castSession;
                if (null != selectedVideoFile) {
                    castFile();
                }
            }

            private void onApplicationDisconnected() {

            }

        };
    }

    /**
     * Returns true when the local-player option is on, even if no player app opened, and also when
     * the activity is not a VideoItemSelectHandler and nothing is started. Returns false for a
     * null file, an empty URL, a gone activity, or when the stream check is handed to the
     * activity.
     */
    public boolean playVideo(VideoFile file) {

        boolean result = false;
        if (file != null && !TextUtils.isEmpty(file.getUrl())) {
            Activity activity = activityRef.get();
            if (activity != null) {
                // The option defaults to false, so by default the activity's checkVideoStream
                // decides what happens.
                boolean playLocal = OptionsUtils.getBooleanOption(activity, "USE_LOCAL_PLAYER", false);
                if (playLocal) {
                    openLocalVideoPlayer(file);
                } else if (activity instanceof VideosAdapter.VideoItemSelectHandler) {
                    ((VideosAdapter.VideoItemSelectHandler) activity).checkVideoStream(file);
                    return result;
                }
                result = true;
            }
        }
        return result;
    }

    private boolean openLocalVideoPlayer(VideoFile file) {

        boolean result = false;
        if (file != null && !TextUtils.isEmpty(file.getUrl())) {
            Activity activity = activityRef.get();
            if (activity == null) return false;

            Intent intent = new Intent(Intent.ACTION_VIEW);
            String mimeType = file.getMimeType();
            if (TextUtils.isEmpty(mimeType))
                mimeType = "video/*";

            // Null titles become an empty string in the "title" extra.
            intent.putExtra("title", file.getTitle() == null ? "" : file.getTitle());
            intent.setDataAndType(Uri.parse(file.getUrl()), mimeType);

            if (activity instanceof VideosAdapter.VideoItemSelectHandler) {
                ((VideosAdapter.VideoItemSelectHandler) activity).logWatch(file);
            }

            if (!Tools.startActivity(activity, intent)) {
                Toast.makeText(activity, R.string.error_no_player_app, Toast.LENGTH_LONG).show();
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * The file is stored before anything else so the listener's connect path can find it after the
     * user picks a route.
     */
    public void tryCastVideo(VideoFile file) {
        selectedVideoFile = file;
        if (mCastSession != null && mCastSession.isConnected()) {
            castFile();
        } else {
            openRouteSelector();
        }
    }

    /**
     * Saves the device id under "selectedRoute", which openRouteSelector reads when
     * REMEMBER_CAST_DEVICE is on. It then attaches a one-shot status listener and loads the media
     * with autoplay. Nothing happens without a RemoteMediaClient.
     */
    private void castFile() {
        if (mCastSession != null && selectedVideoFile != null) {
            if (mCastSession.getCastDevice() != null) {
                OptionsUtils.setOption(activityRef.get(), "selectedRoute", mCastSession.getCastDevice().getDeviceId());
            }
            final RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
            if (remoteMediaClient != null) {
                // The listener removes itself the first time hasMediaSession() is true, so each
                // load opens NowPlayingActivity at most once.
                remoteMediaClient.addListener(new RemoteMediaClient.Listener() {
                    @Override
                    public void onStatusUpdated() {
                        Timber.d("RemoteClient onStatusUpdated");
                        MediaStatus mediaStatus = remoteMediaClient.getMediaStatus();
                        if (mediaStatus != null) {
                            Timber.d("RemoteClient state: " + mediaStatus.getPlayerState());
                        }

                        if (remoteMediaClient.hasMediaSession()) {
                            startNowPlayingActivity();
                            remoteMediaClient.removeListener(this);
                        }
                    }

                    @Override
                    public void onMetadataUpdated() {
                        Timber.d("RemoteClient onMetadataUpdated");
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
                });

                MediaInfo mediaInfo = toMediaInfo(selectedVideoFile);
                Timber.d(mediaInfo.toJson().toString());
                // A positive saved position resumes playback there; RemoteMediaClient.load takes
                // it in milliseconds, so 90000 starts at 1:30. Zero or less starts from the
                // beginning.
                if (selectedVideoFile.getPosition() > 0) {
                    remoteMediaClient.load(mediaInfo, true, selectedVideoFile.getPosition());
                } else {
                    remoteMediaClient.load(mediaInfo, true);
                }
            }
        }
    }

    /**
     * Logs the watch, opens NowPlayingActivity, clears the pending file so later session events do
     * not cast it again, and finishes the host activity.
     */
    private void startNowPlayingActivity() {
        Activity activity = activityRef.get();
        if (null != activity) {
            if (selectedVideoFile != null && activity instanceof VideosAdapter.VideoItemSelectHandler) {
                ((VideosAdapter.VideoItemSelectHandler) activity).logWatch(selectedVideoFile);
            }
            final Intent intent = new Intent(activity, NowPlayingActivity.class);
            activity.startActivity(intent);
            selectedVideoFile = null;
            Timber.d("Show Now playing activity");
            activity.finish();

        }

    }

    /**
     * With REMEMBER_CAST_DEVICE on and a stored device id, selects a known route and returns
     * without a dialog. Casting then waits for the session listener, as with the chooser.
     * Otherwise it shows the chooser, filtered by the Cast selector.
     */
    private void openRouteSelector() {
        FragmentActivity activity = activityRef.get();
        if (null != activity) {
            if (OptionsUtils.getBooleanOption(activity, "REMEMBER_CAST_DEVICE", false)) {
                String selectedRoute = OptionsUtils.getStringOption(activity, "selectedRoute", "");
                if (!TextUtils.isEmpty(selectedRoute)) {
                    MediaRouter router = MediaRouter.getInstance(activity);
                    Iterator<MediaRouter.RouteInfo> iterator = router.getRoutes().iterator();
                    while (iterator.hasNext()) {
                        MediaRouter.RouteInfo info  = iterator.next();
                        // Matched by suffix, not equality; the first route whose id ends with the
                        // stored device id wins.
                        if (info.getId().endsWith(selectedRoute)) {
                            info.select();
                            return;
                        }
                    }
                }
            }


            // With no CastContext the selector is EMPTY, matching the constructor's failure case.
            MediaRouteSelector selector = mCastContext != null ? mCastContext.getMergedSelector() : MediaRouteSelector.EMPTY;
            FragmentManager fm = activity.getSupportFragmentManager();
            if (fm == null) {
                throw new IllegalStateException("The activity must be a subclass of FragmentActivity");
            }
            // A chooser with this tag already showing means a second tap would stack dialogs, so
            // it returns instead.
            if (fm.findFragmentByTag("android.support.v7.mediarouter:MediaRouteChooserDialogFragment") != null) {
                return;
            }

            MediaRouteChooserDialogFragment chooser = new VCastRouteControllerDialogFragment();
            chooser.setRouteSelector(selector);
            chooser.show(fm, "android.support.v7.mediarouter:MediaRouteChooserDialogFragment");
        }
    }

    /**
     * Null gives null. A missing title, subtitle or studio becomes "". The thumbnail and then the
     * big poster are added as images when non-empty. isLive picks a live or buffered stream, and
     * the MIME type is passed through as is.
     */
    public static MediaInfo toMediaInfo(VideoFile item) {
        if (item == null) {
            return null;
        }

        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, item.getTitle() == null ? "" : item.getTitle());
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, item.getSubtitle() == null ? "" : item.getSubtitle());
        movieMetadata.putString(MediaMetadata.KEY_STUDIO, item.getStudio() == null ? "" : item.getStudio());
        if (!TextUtils.isEmpty(item.getThumbnail()))
            movieMetadata.addImage(new WebImage(Uri.parse(item.getThumbnail())));
        if (!TextUtils.isEmpty(item.getBigPoster()))
            movieMetadata.addImage(new WebImage(Uri.parse(item.getBigPoster())));

        return new MediaInfo.Builder(item.getUrl())
                .setStreamType(item.isLive() ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(item.getMimeType())
                .setMetadata(movieMetadata)
                .build();

    }
}
