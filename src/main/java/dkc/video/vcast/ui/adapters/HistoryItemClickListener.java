/*
 * Callbacks for a history or favorite card: a plain tap, and the play, delete and add-to-favorites
 * popup choices.
 */
package dkc.video.vcast.ui.adapters;

import dkc.video.vcast.data.BaseHistoryItem;

public interface HistoryItemClickListener {
    void onItemClicked(BaseHistoryItem item);

    void onItemPlayClicked(BaseHistoryItem item);

    void onItemDeleteClicked(BaseHistoryItem item);

    void onItemAddToFavClicked(BaseHistoryItem item);

}
