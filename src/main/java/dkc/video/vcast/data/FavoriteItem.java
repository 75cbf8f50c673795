/*
 * Marker type for favorites, adding nothing beyond BaseHistoryItem's getters.
 */
package dkc.video.vcast.data;

public interface FavoriteItem extends BaseHistoryItem {
}
