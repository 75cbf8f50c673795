/*
 * Once registered on a list adapter, it rechecks emptiness on each full change, insert and remove,
 * and shows or hides the empty view (and optionally the list) to match.
 */
package dkc.video.vcast.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Shows the empty view while the list's adapter (an EmptyAdapter) has nothing to show.
 */
public class RVEmptyObserver extends RecyclerView.AdapterDataObserver {
    private final RecyclerView recyclerView;
    private final View emptyView;
    private final boolean hideListWhenEmpty;

    public RVEmptyObserver(RecyclerView recyclerView, View emptyView, boolean hideListWhenEmpty) {
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
        this.hideListWhenEmpty = hideListWhenEmpty;
    }

    private void checkIfEmpty() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // Nothing happens when there is no empty view or when the adapter is not an EmptyAdapter.
        if (emptyView != null && adapter instanceof EmptyAdapter) {
            boolean empty = ((EmptyAdapter) adapter).isEmpty();
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            // With hideListWhenEmpty false, the list stays visible whatever the count.
            if (hideListWhenEmpty)
                recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Changes to or moves of single items don't call checkIfEmpty, since they can't alter the
     * count.
     */
    @Override
    public void onChanged() {
        checkIfEmpty();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        checkIfEmpty();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        checkIfEmpty();
    }
}
