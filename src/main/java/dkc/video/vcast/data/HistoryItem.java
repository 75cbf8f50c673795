/*
 * Declares a history entry type that adds nothing beyond BaseHistoryItem.
 */
package dkc.video.vcast.data;

public interface HistoryItem extends BaseHistoryItem {
}
