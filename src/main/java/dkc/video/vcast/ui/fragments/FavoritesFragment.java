/*
 * Favorites list: the shared history screen with a favorites adapter, its own empty-state text and
 * a delete action that removes a favorite record. Deletion runs on the io scheduler and reports on
 * the main thread. On success it reloads the list; add-to-favorites does nothing here.
 */
package dkc.video.vcast.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import dkc.video.vcast.R;
import dkc.video.vcast.VCastApp;
import dkc.video.vcast.data.BaseHistoryItem;
import dkc.video.vcast.data.DBHelper;
import dkc.video.vcast.ui.adapters.BaseHistoryAdapter;
import dkc.video.vcast.ui.adapters.FavoritesAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

public class FavoritesFragment extends BaseHistoryFragment {
    @Override
    protected BaseHistoryAdapter createAdapter() {
        return new FavoritesAdapter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The parent has already set up the list. The empty view is found here inside this
        // fragment's own layout, while the parent's observer looks it up through the activity.
        super.onViewCreated(view, savedInstanceState);
        ((TextView)view.findViewById(R.id.empty_view)).setText(R.string.empty_favorites);
    }

    @Override
    public void onItemDeleteClicked(final BaseHistoryItem item) {
        // subscribeOn affects the upstream work wherever it sits in the chain, so the delete runs
        // on an io thread while observeOn delivers the Boolean on the main thread, where the
        // adapter may be touched.
        Disposable disposable = new DBHelper(((VCastApp) getActivity().getApplication()).getData())
                .deleteFavorite(item.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean removed) throws Exception {
                        onRemoved(removed, item);
                    }
                });
        // Kept so that onDestroy can cancel a pending delete once the fragment goes away.
        compositeDisposable.add(disposable);
    }

    @Override
    public void onItemAddToFavClicked(BaseHistoryItem item) {

    }

    private void onRemoved(Boolean removed, BaseHistoryItem item) {
        // A false result only logs, and the list is left as it is.
        if (removed) {
            Timber.d("Removed fav item %s", item.getTitle());
            if (adapter != null)
                adapter.queryAsync();
        } else
            Timber.d("Failed to remove fav %s", item.getTitle());
    }

}
