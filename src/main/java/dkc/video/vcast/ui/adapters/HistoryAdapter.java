/*
 * Lists history entities, most recently used first, from the store given to setDataStore. Each
 * bound entity is handed to the base class's shared card binding.
 */
package dkc.video.vcast.ui.adapters;

import dkc.video.vcast.data.HistoryItemEntity;

import io.requery.query.Result;

public class HistoryAdapter extends BaseHistoryAdapter<HistoryItemEntity> {

    @Override
    public Result<HistoryItemEntity> performQuery() {
        return data.select(HistoryItemEntity.class)
                .orderBy(HistoryItemEntity.USED_TIME.desc())
                .get();
    }

    @Override
    public void onBindViewHolder(HistoryItemEntity item, BaseListViewHolder holder, int position) {
        // The position is not needed, because the base adapter already mapped it to this row.
        onBindViewHolder(item, holder);
    }
}
