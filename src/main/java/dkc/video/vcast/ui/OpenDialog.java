/*
 * Takes a video link from an intent, resolves it into one or more playable VideoFile entries, then
 * either starts cast playback directly or lists the candidates for the user to pick. handleInput
 * takes the source from a parceled VideoFile, the intent data, shared text or a custom play
 * action. The play action goes straight to startPlayback; the other sources go through
 * onNewUrlReceived, whose background lookup feeds showVideos or the failure path. Three Disposable
 * fields hold the outstanding lookup, stream-check and watch-log jobs; each is disposed before
 * being replaced and again in onDestroy. startPlayback stores a number under the last-activity
 * preference that the now-playing screen reads.
 */
package dkc.video.vcast.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import dkc.video.vcast.R;
import dkc.video.vcast.VCastApp;
import dkc.video.vcast.data.DBHelper;
import dkc.video.vcast.tasks.HandleStreamTask;
import dkc.video.vcast.tasks.HandleVideoStream;
import dkc.video.vcast.tasks.StreamTaskResult;
import dkc.video.vcast.ui.adapters.VideosAdapter;
import dkc.video.vcast.ui.widgets.DividerItemDecoration;
import dkc.video.vcast.utils.IdentifyTools;
import dkc.video.vcast.utils.LaunchPlaybackHandler;
import dkc.video.vcast.utils.OptionsUtils;
import dkc.video.vcast.utils.ParseUtils;
import dkc.video.vcast.utils.VideoFile;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import timber.log.Timber;

public class OpenDialog extends BaseActivity implements VideosAdapter.VideoItemSelectHandler {

    /**
     * Always true, so a lookup yielding exactly one video plays it without showing the list.
     */
    private final boolean AUTO_SELECT_ONE_ITEM = true;

    private RecyclerView recyclerView;
    private VideosAdapter adapter;
    private Disposable handleStream, handleVideoStream, logDisposable;
    private ProgressBar progressView;
    private TextView emptyView;

    /**
     * Created only when the inherited gsChecked flag is set; each use below is null-guarded.
     */
    private LaunchPlaybackHandler playbackHandler;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_open;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        progressView = (ProgressBar) findViewById(R.id.progress_bar);
        emptyView = (TextView) findViewById(R.id.text_view_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext()));
        adapter = new VideosAdapter();
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        if (gsChecked) {
            playbackHandler = new LaunchPlaybackHandler(this);
        }
        // Only a fresh launch with a non-launcher action handles the intent. A restore after
        // recreation, or a plain ACTION_MAIN start, processes nothing here.
        if (savedInstanceState == null && !Intent.ACTION_MAIN.equalsIgnoreCase(getIntent().getAction())) {
            handleInput(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Clears the list from the previous link before the new one is processed.
        showVideos(null);
        handleInput(intent);
    }

    /**
     * Source precedence: a parceled videoFile extra beats the intent data URI, which beats a URL
     * found in shared text. The poster falls back from poster to cover to artwork. The custom play
     * action then replaces src and mime with its own url and type extras, whatever was found
     * before.
     */
    private void handleInput(Intent intent) {
        if (intent != null) {
            String src = null;
            String mime = null;
            String title = intent.getStringExtra("title");
            String thumbnail = intent.getStringExtra("thumbnail");
            String poster;
            VideoFile videoFile;

            if (intent.getParcelableExtra("videoFile") != null) {
                videoFile = intent.getParcelableExtra("videoFile");
                src = videoFile.getRefUrl();
                mime = videoFile.getMimeType();
                title = videoFile.getTitle();
                thumbnail = videoFile.getThumbnail();
            }  else if (!TextUtils.isEmpty(intent.getDataString())) {
                src = intent.getDataString();
                mime = intent.getType();
            } else if (intent != null && intent.getAction() != null
                    && intent.getAction().toLowerCase().equals(Intent.ACTION_SEND.toLowerCase())) {
                String data = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (!TextUtils.isEmpty(data)) {
                    // Shared text can carry prose around the link. If no valid URL is found, the
                    // whole text is logged as the failed request and the activity closes.
                    src = ParseUtils.findValidUrl(data);
                    if (TextUtils.isEmpty(src)) {
                        onHandleStreamTaskFailed(data);
                        return;
                    }
                }
            }
            poster = intent.getStringExtra("poster");
            if (TextUtils.isEmpty(poster))
                poster = intent.getStringExtra("cover");
            if (TextUtils.isEmpty(poster))
                poster = intent.getStringExtra("artwork");

            if (intent != null && intent.getAction() != null
                    && intent.getAction().toLowerCase().equals("dkc.video.cast.action.play".toLowerCase())) {
                src = intent.getStringExtra("url");
                mime = intent.getStringExtra("type");
                String subtitle = intent.getStringExtra("subtitle");
                String studio = intent.getStringExtra("studio");
                int infoLen = intent.getIntExtra("infoLength", 0);
                videoFile = new VideoFile(src, mime, title, subtitle, thumbnail);
                if (!TextUtils.isEmpty(poster))
                    videoFile.setBigPoster(poster);
                if (!TextUtils.isEmpty(studio)) {
                    videoFile.setStudio(studio);
                }
                videoFile.setRefUrl(src);
                // This check follows building the VideoFile, so an empty url still creates the
                // object but stops before playback, logging NA as the URL.
                if (TextUtils.isEmpty(src)) {
                    onHandleStreamTaskFailed("NA");
                    return;
                }
                // Example: a 25-character url with infoLength 24 passes 18, and any other
                // combination passes 10; startPlayback stores that value for NowPlayingActivity.
                startPlayback(videoFile,
                        src.length() - 1 == infoLen ? 18 : 10);
            } else if (!TextUtils.isEmpty(src)) {
                onNewUrlReceived(src, title, mime, thumbnail, poster);
            } else {
                // Reached when there is no usable source in any form; it logs EMPTY, shows the
                // toast and closes.
                onHandleStreamTaskFailed("EMPTY");
            }
        }
    }

    /**
     * Success needs at least one media item. An empty or null result is logged as a failed
     * identification of the requested URL.
     */
    void onStreamHandled(StreamTaskResult res) {
        if (res != null && res.getMedia() != null && res.getMedia().size() > 0) {
            IdentifyTools.logIdentifyEvent((VCastApp) getApplication(), true, res.getRequestedUrl());
            showVideos(res.getMedia());
        } else onHandleStreamTaskFailed(res);
    }

    void onHandleStreamTaskFailed(StreamTaskResult res) {
        // A null result is logged with an empty string as its URL.
        onHandleStreamTaskFailed(res != null ? res.getRequestedUrl() : "");
    }

    void onHandleStreamTaskFailed(String requestedUrl) {
        IdentifyTools.logIdentifyEvent((VCastApp) getApplication(), false, requestedUrl);
        noVideoFound();
    }

    /**
     * Always hides the progress bar first. With exactly one item it plays directly with value 8
     * instead of listing it; any other list, including null, goes to the adapter.
     */
    private void showVideos(List<VideoFile> items) {
        progressView.setVisibility(View.GONE);
        if (AUTO_SELECT_ONE_ITEM && (items != null && items.size() == 1)) {
            startPlayback(items.get(0), 8);
        } else {
            adapter.setItems(items);
        }
    }

    /**
     * Stores the URL as LAST_SENT_URL and cancels any earlier lookup, so only the newest result
     * reaches the UI. HandleStreamTask then runs on the io scheduler and its result arrives on the
     * main thread. Thumbnail and poster are put into the bundle only when non-empty.
     */
    protected void onNewUrlReceived(String url, String title, String mime, String thumbnail, String poster) {
        progressView.setVisibility(View.VISIBLE);
        OptionsUtils.setOption(getApplicationContext(), "LAST_SENT_URL", url);

        if (handleStream!= null && !handleStream.isDisposed())
            handleStream.dispose();

        Bundle extra = new Bundle();
        extra.putString("url", url);
        extra.putString("type", mime);
        extra.putString("title", title);
        if (!TextUtils.isEmpty(thumbnail))
            extra.putString("thumbnail", thumbnail);
        if (!TextUtils.isEmpty(poster))
            extra.putString("poster", poster);

        handleStream = HandleStreamTask.findMedia(getApplicationContext(), extra)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Consumer<StreamTaskResult>() {
                @Override
                public void accept(StreamTaskResult result) throws Exception {
                    // A null result or null media list fails here; onStreamHandled additionally
                    // rejects an empty list.
                    if (result != null && result.getMedia() != null)
                        onStreamHandled(result);
                    else onHandleStreamTaskFailed(result);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable e) throws Exception {
                    Timber.e(e, "OpenDialog onNewUrlReceived");
                    // Errors end like a null result: logged with an empty URL, then the toast and
                    // finish.
                    onHandleStreamTaskFailed((StreamTaskResult) null);
                }
            });
    }

    @Override
    protected void onDestroy() {
        // Disposing stops callbacks that would otherwise touch views of a destroyed activity.
        if (handleStream != null && !handleStream.isDisposed())
            handleStream.dispose();
        if (handleVideoStream != null && !handleVideoStream.isDisposed())
            handleVideoStream.dispose();
        if (logDisposable != null && !logDisposable.isDisposed())
            logDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public void onVideoItemSelected(VideoFile item) {
        if (item != null) {
            // Entries whose studio equals the m3u playlist marker are opened as a new link in
            // another instance of this activity, carrying type, title and thumbnail when present;
            // every other item plays with value 2.
            if ("m3u playlist".equals(item.getStudio())) {
                Intent intent = new Intent(this, OpenDialog.class);
                if (!TextUtils.isEmpty(item.getMimeType())) {
                    intent.setDataAndType(Uri.parse(item.getUrl()), item.getMimeType());
                } else {
                    intent.setData(Uri.parse(item.getUrl()));
                }
                if (!TextUtils.isEmpty(item.getTitle()))
                    intent.putExtra("title", item.getTitle());
                if (!TextUtils.isEmpty(item.getThumbnail()))
                    intent.putExtra("thumbnail", item.getThumbnail());
                startActivity(intent);
            } else {
                startPlayback(item, 2);
            }
        }
    }

    /**
     * infoLen is only stored under the last-activity preference: 2 for a list pick, 8 for a single
     * auto-selected result, 10 or 18 from the play action. The screen then switches to a playback
     * backdrop showing the video title. The activity finishes if the play-services check fails, if
     * there is no handler, or if playVideo returns true; otherwise it stays open.
     */
    private void startPlayback(VideoFile videoFile, int infoLen) {
        recyclerView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);

        OptionsUtils.setOption(getApplicationContext(), getString(R.string.pref_key_player_last_activity), infoLen);
        getWindow().setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.winterwp, getTheme()));
        if (toolbar != null) {
            ViewCompat.setBackground(toolbar, ResourcesCompat.getDrawable(getResources(), com.google.android.gms.R.drawable.cast_expanded_controller_actionbar_bg_gradient_light, getTheme()));
            if (videoFile != null)
                toolbar.setTitle(videoFile.getTitle());
        }

        if (checkPlayServices(this) && playbackHandler != null) {
            if (playbackHandler.playVideo(videoFile))
                finish();
        } else finish();
    }

    @Override
    public void checkVideoStream(VideoFile videoFile) {
        if (videoFile != null) {
            showVideos(null);
            if (handleVideoStream != null && !handleVideoStream.isDisposed())
                handleVideoStream.dispose();
            progressView.setVisibility(View.VISIBLE);
            handleVideoStream = new HandleVideoStream().handleStream(videoFile)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<VideoFile>() {
                        @Override
                        public void accept(VideoFile result) throws Exception {
                            if (result == null)
                                noVideoFound();
                            else
                                onVideoStreamFound(result);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            Timber.e(e, "OpenDialog checkVideoStream");
                            noVideoFound();
                        }
                    });
        }
    }

    @Override
    public void logWatch(final VideoFile videoFile) {
        if (logDisposable != null && !logDisposable.isDisposed())
            logDisposable.dispose();

        try {
            Tracker t = ((VCastApp) getApplication()).getTracker();
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("play")
                    .setAction(videoFile.getTitle())
                    .setLabel(videoFile.getUrl())
                    .build());
        } catch (Exception err) {
            Crashlytics.logException(err);
        }

        logDisposable = new DBHelper(((VCastApp) getApplication()).getData())
                .logWatch(videoFile)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        Timber.d("Log playback %s", videoFile.getTitle());
                    }
                });
    }

    @Override
    protected void onResume() {
        // The handler resumes before super and pauses after it, mirroring each other around the
        // base lifecycle.
        if (playbackHandler != null) playbackHandler.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playbackHandler != null) playbackHandler.onPause();
    }

    /**
     * Hands the resolved stream to the handler's tryCastVideo; unlike startPlayback, this path
     * does not finish the activity.
     */
    public void onVideoStreamFound(VideoFile videoFile) {
        if (videoFile != null) {
            if (playbackHandler != null) playbackHandler.tryCastVideo(videoFile);
        } else noVideoFound();
    }

    /**
     * Every failure path ends here: a long toast, then the activity closes.
     */
    private void noVideoFound() {
        Toast.makeText(getApplicationContext(), R.string.error_no_video_found, Toast.LENGTH_LONG).show();
        finish();
    }

}
