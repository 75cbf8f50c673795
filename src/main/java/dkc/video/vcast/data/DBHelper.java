/*
 * Wraps a reactive Requery store with history and favorites operations, each returning a
 * Single<Boolean> that says whether rows were inserted, updated or deleted. getNewDataObj builds a
 * store over the version-3 history database, and an instance runs every query through one store.
 * logWatch chains the other pieces: it inserts the video into history if absent, then stamps
 * usedTime on matching history and favorite rows. Inserts are keyed on the unique id, so adding
 * the same id twice writes nothing the second time and yields false.
 */
package dkc.video.vcast.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import dkc.video.vcast.utils.VideoFile;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.requery.android.sqlite.DatabaseSource;
import io.requery.reactivex.ReactiveEntityStore;
import io.requery.reactivex.ReactiveSupport;
import io.requery.sql.EntityDataStore;

public class DBHelper {
    /**
     * Single store used by every query in this class; the constructor takes it as given.
     */
    private ReactiveEntityStore<Object> data;

    public DBHelper(ReactiveEntityStore<Object> data) {
        this.data = data;
    }

    public Single<Boolean> clearHistory() {
        // Deletes every history row and turns the deleted-row count into the result, so an already
        // empty table gives false rather than an error.
        return data.delete(HistoryItemEntity.class).get().single().map(integer -> integer > 0);
    }

    public Single<Boolean> addToFavorite(BaseHistoryItem historyItem) {
        // Counts favorites with the same unique id first, so an item already in favorites is not
        // inserted twice and the Single emits false.
        return data.count(FavoriteItemEntity.class)
                .where(FavoriteItemEntity.UNIQUE_ID.eq(historyItem.getUniqueId()))
                .get().single()
                .flatMap(cnt -> {
                    if (cnt == 0) {
                        // Copies each display field from the item and stamps usedTime with the
                        // current time in milliseconds; the id is left unset here.
                        FavoriteItemEntity favItem = new FavoriteItemEntity();
                        favItem.setBigPosterUrl(historyItem.getBigPosterUrl());
                        favItem.setSubtitle(historyItem.getSubtitle());
                        favItem.setTitle(historyItem.getTitle());
                        favItem.setUrl(historyItem.getUrl());
                        favItem.setExtension(historyItem.getExtension());
                        favItem.setLive(historyItem.isLive());
                        favItem.setMimeType(historyItem.getMimeType());
                        favItem.setQuality(historyItem.getQuality());
                        favItem.setStudio(historyItem.getStudio());
                        favItem.setThumbnail(historyItem.getThumbnail());
                        favItem.setUniqueId(historyItem.getUniqueId());
                        favItem.setUsedTime(System.currentTimeMillis());
                        // Success means the store handed back an entity with a positive id, which
                        // is how a completed insert is told apart here.
                        return data.insert(favItem).map(favoriteItemEntity -> favoriteItemEntity != null && favoriteItemEntity.getId() > 0);
                    }
                    return Single.just(false);
                });
    }

    public Single<Boolean> deleteFavorite(int id) {
        // Removes the favorite with this primary key; true only if a row was deleted, so an
        // unknown id gives false.
        return data.delete(FavoriteItemEntity.class)
                .where(FavoriteItemEntity.ID.equal(id))
                .get().single().map(integer -> integer > 0);
    }

    public Single<Boolean> deleteHistory(int id) {
        // Same as deleteFavorite but on the history table.
        return data.delete(HistoryItemEntity.class)
                .where(HistoryItemEntity.ID.equal(id))
                .get().single().map(integer -> integer > 0);
    }

    public static ReactiveEntityStore<Object> getNewDataObj(Context context) {
        // Opens the history database at schema version 3 with an upgrade hook added.
        DatabaseSource source = new DatabaseSource(context, Models.HISTORYDB, 3) {
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // The base upgrade runs before the extra statement below, so that statement sees
                // the tables as the base class leaves them.
                super.onUpgrade(db, oldVersion, newVersion);
                if (newVersion > oldVersion) {
                    // Only databases created before version 3 get the backfill, e.g. an upgrade
                    // from 2 to 3 runs it while a later upgrade from 3 to 4 would not.
                    if (oldVersion < 3) {
                        // Seeds usedTime from each row's _id, so older rows get usedTime values
                        // ordered like their ids.
                        db.execSQL("UPDATE history SET usedTime=_id;");
                    }
                }
            }
        };
        // Wraps the blocking EntityDataStore in its reactive form so each query returns RxJava
        // types.
        return ReactiveSupport.toReactiveStore(new EntityDataStore<>(source.getConfiguration()));
    }

    public Single<Boolean> logWatch(VideoFile file) {
        // A null file or one without a unique id yields false with no database access.
        return file != null && !TextUtils.isEmpty(file.getUniqueId()) ?
                addToHistory(file).flatMap(new Function<Boolean, SingleSource<Boolean>>() {
                    @Override
                    public SingleSource<Boolean> apply(@io.reactivex.annotations.NonNull Boolean aBoolean) throws Exception {
                        // Runs after the history insert step whatever its result, since a false
                        // there only means the row already existed; both usedTime updates are then
                        // combined.
                        return Single.zip(updateHistWatch(file.getUniqueId()), updateFavWatch(file.getUniqueId()),
                                new BiFunction<Boolean, Boolean, Boolean>() {
                                    @Override
                                    public Boolean apply(@io.reactivex.annotations.NonNull Boolean histRes, @io.reactivex.annotations.NonNull Boolean favRes) throws Exception {
                                        // Only the history update decides the result; the favorite
                                        // update still runs, but its false when the video is not a
                                        // favorite is ignored.
                                        return histRes;
                                    }
                                });
                    }
                }) : Single.just(false);
    }

    private Single<Boolean> updateHistWatch(String uniqueId) {
        // Sets usedTime to now on every history row with this id; an empty id short-circuits to
        // false.
        return TextUtils.isEmpty(uniqueId) ? Single.just(false) :
                data.update(HistoryItemEntity.class)
                        .set(HistoryItemEntity.USED_TIME, System.currentTimeMillis())
                        .where(HistoryItemEntity.UNIQUE_ID.equal(uniqueId))
                        .get().single().map(integer -> integer > 0);
    }

    private Single<Boolean> updateFavWatch(String uniqueId) {
        // Favorite counterpart of updateHistWatch; true if at least one favorite row matched.
        return TextUtils.isEmpty(uniqueId) ? Single.just(false) :
                data.update(FavoriteItemEntity.class)
                        .set(FavoriteItemEntity.USED_TIME, System.currentTimeMillis())
                        .where(FavoriteItemEntity.UNIQUE_ID.equal(uniqueId))
                        .get().single().map(integer -> integer > 0);
    }

    public Single<Boolean> addToHistory(VideoFile file) {
        // Inserts only when no history row has this unique id; a repeat call returns false and
        // leaves the existing row, whose usedTime logWatch refreshes instead.
        return file != null && !TextUtils.isEmpty(file.getUniqueId()) ?
                data.count(HistoryItemEntity.class)
                        .where(HistoryItemEntity.UNIQUE_ID.eq(file.getUniqueId()))
                        .get().single()
                        .flatMap(new Function<Integer, SingleSource<Boolean>>() {
                            @Override
                            public SingleSource<Boolean> apply(@io.reactivex.annotations.NonNull Integer cnt) throws Exception {
                                if (cnt == 0) {
                                    HistoryItemEntity hItem = new HistoryItemEntity();
                                    hItem.setBigPosterUrl(file.getBigPoster());
                                    hItem.setSubtitle(file.getSubtitle());
                                    hItem.setTitle(file.getTitle());
                                    hItem.setUrl(file.getRefUrl());
                                    hItem.setExtension(file.getExtension());
                                    // The boolean live flag is stored as 1 or 0, the int form that
                                    // BaseHistoryItem.isLive returns.
                                    hItem.setLive(file.isLive() ? 1 : 0);
                                    hItem.setMimeType(file.getMimeType());
                                    hItem.setQuality(file.getQuality());
                                    hItem.setStudio(file.getStudio());
                                    hItem.setThumbnail(file.getThumbnail());
                                    hItem.setUniqueId(file.getUniqueId());
                                    hItem.setUsedTime(System.currentTimeMillis());
                                    return data.insert(hItem).map(new Function<HistoryItemEntity, Boolean>() {
                                        @Override
                                        public Boolean apply(@io.reactivex.annotations.NonNull HistoryItemEntity historyItemEntity) throws Exception {
                                            return historyItemEntity != null && historyItemEntity.getId() > 0;
                                        }
                                    });
                                }
                                return Single.just(false);
                            }
                        }) : Single.just(false);
    }
}
