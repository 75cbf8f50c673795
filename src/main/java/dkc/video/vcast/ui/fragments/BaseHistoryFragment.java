/*
 * Shared base for list screens that show stored history-like items in a RecyclerView. The Android
 * lifecycle drives setup: the view is inflated and given a vertical layout with dividers. Once the
 * activity exists, an adapter made by the subclass is wired to the app's data store, a
 * single-thread executor, an empty-state observer and this fragment as click listener. Each resume
 * reloads the list through the adapter, and destruction disposes the subscriptions that subclasses
 * collected, stops the executor and closes the adapter. Subclasses choose the adapter and handle
 * delete and add-to-favorites clicks.
 */
package dkc.video.vcast.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dkc.video.vcast.R;
import dkc.video.vcast.VCastApp;
import dkc.video.vcast.data.BaseHistoryItem;
import dkc.video.vcast.ui.OpenDialog;
import dkc.video.vcast.ui.adapters.BaseHistoryAdapter;
import dkc.video.vcast.ui.adapters.HistoryItemClickListener;
import dkc.video.vcast.ui.adapters.RVEmptyObserver;
import dkc.video.vcast.ui.widgets.DividerItemDecoration;
import dkc.video.vcast.utils.VideoFile;

import io.reactivex.disposables.CompositeDisposable;
import io.requery.reactivex.ReactiveEntityStore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseHistoryFragment extends Fragment implements HistoryItemClickListener {
    /**
     * Created in onActivityCreated, handed to the adapter as its executor and shut down in
     * onDestroy, so each fragment instance owns exactly one worker thread.
     */
    private ExecutorService executor;

    private ReactiveEntityStore<Object> data;
    protected RecyclerView recyclerView;
    protected BaseHistoryAdapter adapter;
    /**
     * Subclasses add their database subscriptions here so that onDestroy can dispose them all at
     * once.
     */
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    public BaseHistoryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.history_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.history_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity().getApplicationContext()));

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        data = ((VCastApp) getActivity().getApplication()).getData();

        // Created here rather than in the constructor so that the executor's lifetime matches the
        // adapter's, from onActivityCreated to onDestroy.
        executor = Executors.newSingleThreadExecutor();

        // createAdapter is called only here, so subclasses must not touch adapter before
        // onActivityCreated has run.
        adapter = createAdapter();
        // The empty view is looked up in the activity, not in this fragment's view.
        RVEmptyObserver observer
                = new RVEmptyObserver(recyclerView, getActivity().findViewById(R.id.empty_view), false);
        adapter.registerAdapterDataObserver(observer);
        adapter.setDataStore(data);
        adapter.setExecutor(executor);
        adapter.setClickListener(this);

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        // Runs on every resume, so changes made while the fragment was paused show up again; it
        // relies on onActivityCreated having already set adapter.
        adapter.queryAsync();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (compositeDisposable != null && !compositeDisposable.isDisposed())
            compositeDisposable.dispose();

        // shutdown stops new tasks from being accepted but lets already queued ones finish.
        executor.shutdown();
        adapter.close();
        super.onDestroy();

    }

    protected abstract BaseHistoryAdapter createAdapter();

    @Override
    public void onItemClicked(BaseHistoryItem item) {
        // A plain row tap behaves exactly like pressing play.
        this.onItemPlayClicked(item);
    }

    @Override
    public void onItemPlayClicked(BaseHistoryItem item) {
        // A null item is ignored, so no dialog opens.
        if (item != null) {
            Intent openIntent = new Intent(getActivity(), OpenDialog.class);
            // The item is wrapped in a VideoFile and passed under the "videoFile" extra to the
            // OpenDialog activity.
            VideoFile vf = new VideoFile(item);
            openIntent.putExtra("videoFile", vf);

            startActivity(openIntent);
        }
    }
}
