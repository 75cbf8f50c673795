/*
 * Lists favorite entities, most recently used first, from the store given to setDataStore. Each
 * bound entity is handed to the base class's shared card binding.
 */
package dkc.video.vcast.ui.adapters;

import dkc.video.vcast.data.FavoriteItemEntity;

import io.requery.query.Result;

public class FavoritesAdapter extends BaseHistoryAdapter<FavoriteItemEntity> {
    @Override
    public Result<FavoriteItemEntity> performQuery() {
        return data.select(FavoriteItemEntity.class)
                .orderBy(FavoriteItemEntity.USED_TIME.desc())
                .get();
    }

    @Override
    public void onBindViewHolder(FavoriteItemEntity item, BaseListViewHolder holder, int position) {
        // The position is not needed, because the base adapter already mapped it to this row.
        onBindViewHolder(item, holder);
    }
}
