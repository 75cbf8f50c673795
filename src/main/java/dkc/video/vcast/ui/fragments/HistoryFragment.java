/*
 * Playback history list built on the shared history screen. Each row can be deleted from history
 * or copied into favorites. Both actions go through DBHelper on the io scheduler, deliver their
 * Boolean outcome on the main thread and keep their subscription for disposal on destroy. A
 * successful delete reloads the list, while adding to favorites leaves the list unchanged and
 * shows a Snackbar on success and on failure.
 */
package dkc.video.vcast.ui.fragments;

import android.support.design.widget.Snackbar;

import dkc.video.vcast.R;
import dkc.video.vcast.VCastApp;
import dkc.video.vcast.data.BaseHistoryItem;
import dkc.video.vcast.data.DBHelper;
import dkc.video.vcast.ui.adapters.BaseHistoryAdapter;
import dkc.video.vcast.ui.adapters.HistoryAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

public class HistoryFragment extends BaseHistoryFragment {
    @Override
    protected BaseHistoryAdapter createAdapter() {
        return new HistoryAdapter();
    }

    @Override
    public void onItemDeleteClicked(final BaseHistoryItem item) {
        // item is final so that the callback can still log its title after the asynchronous delete
        // completes.
        Disposable disposable = new DBHelper(((VCastApp) getActivity().getApplication()).getData())
                .deleteHistory(item.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Boolean>() {
                               @Override
                               public void accept(Boolean removed) throws Exception {
                                   onRemoved(removed, item);
                               }
                           });
        // Tracked so that onDestroy disposes it if the fragment dies before the delete reports
        // back.
        compositeDisposable.add(disposable);
    }

    private void onRemoved(Boolean removed, BaseHistoryItem item) {
        if (removed) {
            Timber.d("Removed history item %s", item.getTitle());
            // The whole list is queried again from the store rather than one row being removed
            // locally.
            if (adapter != null)
                adapter.queryAsync();
        } else
            Timber.d("Failed to remove history %s", item.getTitle());
    }

    @Override
    public void onItemAddToFavClicked(final BaseHistoryItem item) {
        // Same thread arrangement as delete: the work runs on io, and the result arrives on the
        // main thread, which the Snackbar calls below require.
        Disposable disposable = new DBHelper(((VCastApp) getActivity().getApplication()).getData())
                .addToFavorite(item)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean added) throws Exception {
                        onAddedToFavs(added, item);
                    }
                });
        compositeDisposable.add(disposable);
    }

    private void onAddedToFavs(Boolean added, BaseHistoryItem item) {
        if (added) {
            Timber.d("Added to favorites %s", item.getTitle());
            // Anchored on the list view, from which Snackbar finds a suitable parent layout to
            // show in.
            Snackbar.make(recyclerView, R.string.notify_added_to_favs, Snackbar.LENGTH_LONG).show();
        } else {
            Snackbar.make(recyclerView, R.string.notify_cant_add_to_favs, Snackbar.LENGTH_LONG).show();
            Timber.d("Failed to add favorite %s", item.getTitle());
        }

    }
}
