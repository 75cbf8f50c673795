/*
 * Shows requery query results for history and favorite items as RecyclerView cards, with ad
 * holders placed between them. Subclasses supply performQuery over the shared data store and send
 * each bound entity back to onBindViewHolder(item, holder). A tap on a card's text or image reads
 * the item back from the view tag set during binding and passes it to the
 * HistoryItemClickListener. The overflow button opens a popup menu, and its play, delete and
 * add-to-favorites choices go to the same listener. setDataStore must be called before a query
 * runs, because the subclasses read data.
 */
package dkc.video.vcast.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import dkc.video.vcast.R;
import dkc.video.vcast.data.BaseHistoryItem;
import dkc.video.vcast.data.FavoriteItem;
import dkc.video.vcast.data.HistoryItem;

import io.requery.android.QueryRecyclerAdapter;
import io.requery.reactivex.ReactiveEntityStore;

/**
 * Requery-backed list adapter that can place an ad card before each block of nine rows. With ads on,
 * view positions 0, 10, 20... are ads and the rest map back to query rows.
 */
public abstract class BaseHistoryAdapter<T extends BaseHistoryItem> extends QueryRecyclerAdapter<T, BaseListViewHolder> implements View.OnClickListener, EmptyAdapter {
    /**
     * Store that subclasses query. It stays null until setDataStore is called.
     */
    protected ReactiveEntityStore<Object> data;
    private HistoryItemClickListener clickListener;
    /**
     * When true, view positions and query rows differ, and the mapping methods below translate
     * between them.
     */
    private boolean showAd = true;


    @Override
    public int getItemViewType(int position) {
        // Positions 0, 10, 20... report type 2, which onCreateViewHolder inflates as an ad card.
        // Every other position is a type-1 row.
        return position % 10 == 0 ? 2 : 1;
    }

    @Override
    public int getItemCount() {
        // Adds one leading ad, plus one ad for each further block of nine rows. For 9 rows: 9 + 1
        // + 0 = 10. For 10 rows: 10 + 1 + 1 = 12, with ads at 0 and 10. For 0 rows: Java truncates
        // -1/9 to 0, so the count is 1, a single ad slot.
        int cnt = super.getItemCount();
        if (showAd)
            return cnt + 1 + (cnt - 1) / 9;
        return cnt;
    }

    /**
     * Subtracts the leading ad and one ad per ten positions passed. Position 1 maps to row 0, 9 to
     * 8, and 11 to 11 - 1 - 1 = 9. It is meaningful only for type-1 positions.
     */
    private int getItemDbPosition(int recPosition) {
        return showAd ? (recPosition - recPosition / 10 - 1) : recPosition;
    }

    @Override
    public long getItemId(int position) {
        if (!showAd) {
            return super.getItemId(position);
        } else {
            if (getItemViewType(position) == 1) {
                return super.getItemId(getItemDbPosition(position));
            } else
                return String.format("AD:%d", position).hashCode();
        }
    }

    public void setDataStore(ReactiveEntityStore<Object> dataStore) {
        this.data = dataStore;
    }

    /**
     * Listeners sit on the text container and the image, while the tag sits on the root view. The
     * parent is therefore checked when the clicked view itself has no item tag.
     */
    @Override
    public void onClick(View v) {
        T item = null;
        if (v.getTag() != null && v.getTag() instanceof BaseHistoryItem)
            item = (T) v.getTag();
        if (item == null && (v.getParent() instanceof View)) {
            View parent = (View) v.getParent();
            if (parent.getTag() != null && parent.getTag() instanceof BaseHistoryItem)
                item = (T) parent.getTag();
        }

        if (clickListener != null && item != null)
            clickListener.onItemClicked(item);
    }

    @Override
    public void onBindViewHolder(BaseListViewHolder holder, int position) {
        // Ad holders bind themselves. Rows go to the requery adapter with their query position,
        // and it calls the subclass's entity bind method.
        if (holder instanceof NativeAdViewHolder) {
            ((NativeAdViewHolder) holder).bind();
        } else {
            super.onBindViewHolder(holder, getItemDbPosition(position));
        }
    }

    /**
     * Shared entry point for subclass binds. Holders that are not row holders are ignored.
     */
    protected void onBindViewHolder(final BaseHistoryItem item, BaseListViewHolder vh) {
        if (vh instanceof BaseHistoryAdapter.ViewHolder) {
            bindViewHolder(item, (ViewHolder) vh);
        }
    }

    protected void bindViewHolder(final BaseHistoryItem item, ViewHolder holder) {
        // onClick reads this tag back to find the item.
        holder.getView().setTag(item);
        holder.title.setText(item.getTitle());
        holder.content.setText(item.getSubtitle());
        if (holder.img != null) {
            Context context = holder.view.getContext();
            Drawable default_video_icon = ContextCompat.getDrawable(context, R.drawable.default_cover);
            // Loads the thumbnail, or the big poster when the thumbnail is empty. The default
            // cover is used both while loading and on failure.
            Glide.with(context)
                    .load(TextUtils.isEmpty(item.getThumbnail()) ? item.getBigPosterUrl() : item.getThumbnail())
                    .fitCenter()
                    .dontAnimate()
                    .placeholder(default_video_icon)
                    .error(default_video_icon)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.img);
        }

        // A new listener is set on each bind and captures this item, so a recycled holder always
        // opens the menu for its current item.
        if (holder.overflow_button != null)
            holder.overflow_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopupMenu((ImageButton) view, item);
                }
            });

    }

    /**
     * Showing popup menu when tapping on 3 dots
     */
    private void showPopupMenu(ImageButton view, final BaseHistoryItem item) {
        // Items that are neither history nor favorites keep menuId 0, and no popup appears.
        int menuId = 0;
        if (item instanceof HistoryItem)
            menuId = R.menu.menu_item_history;
        else if (item instanceof FavoriteItem)
            menuId = R.menu.menu_item_fav;

        // inflate menu
        if (menuId > 0) {
            PopupMenu popup = new PopupMenu(view.getContext(), view);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(menuId, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    onMenuItemClicked(item, menuItem.getItemId());
                    return false;
                }
            });
            popup.show();
        }
    }

    /**
     * Menu ids other than these three are ignored, as is any click while no listener is set.
     */
    private void onMenuItemClicked(BaseHistoryItem item, int itemId) {
        if (clickListener != null) {
            if (itemId == R.id.menu_item_play) clickListener.onItemPlayClicked(item);
            else if (itemId == R.id.menu_item_del) clickListener.onItemDeleteClicked(item);
            else if (itemId == R.id.menu_item_add_to_fav) clickListener.onItemAddToFavClicked(item);
        }
    }

    @Override
    public BaseListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        BaseListViewHolder vh;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        // create a new view
        switch (viewType) {
            // Ad card for type 2. The default branch covers row type 1.
            case 2:
                view = layoutInflater.inflate(R.layout.list_item_ad_card, parent, false);
                vh = new NativeAdViewHolder(view);
                break;
            default:
                view = layoutInflater.inflate(R.layout.history_item, parent, false);
                ViewHolder historyVH = new ViewHolder(view);
                vh = historyVH;
                // Only row holders get the adapter as their click listener, so ad cards never
                // reach onClick.
                historyVH.setOnClickListener(this);
        }
        return vh;
    }

    public void setClickListener(HistoryItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean isEmpty() {
        // Counts query rows only, so ad slots alone never make the list non-empty.
        return super.getItemCount() == 0;
    }

    /**
     * Looks up the row's views by id. Clicks are attached to the text container and the image, not
     * to the whole card.
     */
    class ViewHolder extends BaseListViewHolder {
        ImageView img;
        TextView title;
        TextView content;
        ImageButton overflow_button;
        final View textContainer;
        private View view;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            textContainer = itemView.findViewById(R.id.text_cont);
            img = (ImageView) itemView.findViewById(R.id.item_img);
            title = (TextView) itemView.findViewById(R.id.item_title);
            content = (TextView) itemView.findViewById(R.id.item_subtitle);
            overflow_button = (ImageButton) itemView.findViewById(R.id.overflow_button);
        }

        public View getView() {
            return view;
        }

        public void setOnClickListener(View.OnClickListener clickListener) {
            if (clickListener != null) {
                textContainer.setOnClickListener(clickListener);
                img.setOnClickListener(clickListener);
            }
        }

    }
}
