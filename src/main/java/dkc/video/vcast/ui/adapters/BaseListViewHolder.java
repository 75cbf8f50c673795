/*
 * Common holder type, so one adapter can create both ad and row holders.
 */
package dkc.video.vcast.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseListViewHolder extends RecyclerView.ViewHolder {
    public BaseListViewHolder(View itemView) {
        super(itemView);
    }
}
