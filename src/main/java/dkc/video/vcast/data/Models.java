/*
 * Builds the requery entity model "HistoryDB" from the favorite and history entity types, so one
 * store can map both.
 */
package dkc.video.vcast.data;

import io.requery.meta.EntityModel;
import io.requery.meta.EntityModelBuilder;

public class Models {

    public static final EntityModel HISTORYDB =
        new EntityModelBuilder("HistoryDB")
            .addType(FavoriteItemEntity.$TYPE)
            .addType(HistoryItemEntity.$TYPE)
            .build();
}
