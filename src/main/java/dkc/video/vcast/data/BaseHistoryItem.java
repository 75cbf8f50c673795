/*
 * Read-only view of a saved video entry; DBHelper.addToFavorite copies each of these getters into
 * a new favorite row.
 */
package dkc.video.vcast.data;

import java.io.Serializable;

public interface BaseHistoryItem extends Serializable {

    int getId();

    String getUniqueId();

    String getStudio();

    String getTitle();

    String getSubtitle();

    String getUrl();

    String getThumbnail();

    String getBigPosterUrl();

    String getMimeType();

    String getExtension();

    String getQuality();

    int isLive();
}
