/*
 * Shows VideoFile rows from an in-memory list that setItems replaces in full. Each row shows a
 * title, a subtitle, a combined quality and studio label, and a cover image. Binding tags the row
 * view with its VideoFile, and a tap on the row passes that file to
 * VideoItemSelectHandler.onVideoItemSelected.
 */
package dkc.video.vcast.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import dkc.video.vcast.R;
import dkc.video.vcast.utils.VideoFile;

import java.util.ArrayList;
import java.util.List;

public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.VideosViewHolder> implements View.OnClickListener, EmptyAdapter {
    /**
     * The adapter's own list. setItems copies into it, so the caller's list is not kept.
     */
    private ArrayList<VideoFile> videoFiles = new ArrayList<>();
    private VideoItemSelectHandler clickListener;

    @Override
    public VideosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.related_video_item, parent, false);
        // The adapter handles taps for every row and identifies the row by the tag set in
        // onBindViewHolder.
        view.setOnClickListener(this);

        return new VideosViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideosViewHolder holder, int position) {
        VideoFile videoFile = videoFiles.get(position);
        holder.getView().setTag(videoFile);
        holder.title.setText(videoFile.getTitle());

        String sub_title = videoFile.getSubtitle();
        holder.content.setText(sub_title);

        String quality = videoFile.getQuality();
        String studio = videoFile.getStudio();
        // Builds the label. A digits-only quality under five characters gets a "p" and the studio:
        // "720" with studio "X" gives "720p X", and with no studio gives "720p " with a trailing
        // space. Other qualities such as "HD" or "1080p" are shown as-is without the studio. An
        // empty quality shows the studio alone.
        if (videoFile.getStudio() == null) {
            studio = "";
        }
        if (!TextUtils.isEmpty(videoFile.getQuality())) {
            // append 'p' to quality
            if (videoFile.getQuality().length() < 5 && TextUtils.isDigitsOnly(videoFile.getQuality()))
                quality = String.format("%sp %s", videoFile.getQuality(), studio);
        } else quality = studio;
        // With both quality and studio empty, the label is hidden and takes no space.
        holder.quality.setVisibility(TextUtils.isEmpty(quality) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(quality)) {
            holder.quality.setText(quality);
        }
        if (holder.img != null) {
            Context context = holder.view.getContext();
            Drawable default_video_icon = ContextCompat.getDrawable(context, R.drawable.default_cover);
            // Same cover rule as the history cards: the thumbnail first, then the big poster, with
            // the default cover as placeholder and on error.
            Glide.with(context)
                    .load(TextUtils.isEmpty(videoFile.getThumbnail()) ? videoFile.getBigPoster() : videoFile.getThumbnail())
                    .fitCenter()
                    .dontAnimate()
                    .placeholder(default_video_icon)
                    .error(default_video_icon)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.img);
        }
    }

    public void setItems(List<VideoFile> files) {
        videoFiles.clear();
        // A null list simply leaves the adapter empty.
        if (files != null)
            videoFiles.addAll(files);
        // The whole list is replaced, so every row is refreshed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return videoFiles.size();
    }

    @Override
    public boolean isEmpty() {
        return videoFiles.isEmpty();
    }


    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // An untagged view fires no callback.
            VideoFile video = (VideoFile) v.getTag();
            if (video != null)
                clickListener.onVideoItemSelected(video);
        }
    }

    public void setClickListener(VideoItemSelectHandler clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Receives video row events. This adapter itself calls only onVideoItemSelected.
     */
    public interface VideoItemSelectHandler {
        void onVideoItemSelected(VideoFile video);

        void checkVideoStream(VideoFile video);

        void logWatch(VideoFile video);
    }

    /**
     * Holds the row's image, title, info and quality views, looked up by id once per inflated row.
     */
    class VideosViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView title;
        TextView content;
        TextView quality;

        private View view;

        public VideosViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            img = (ImageView) itemView.findViewById(R.id.item_img);
            title = (TextView) itemView.findViewById(R.id.item_title);
            content = (TextView) itemView.findViewById(R.id.item_info);
            quality = (TextView) itemView.findViewById(R.id.item_info_2);
        }

        public View getView() {
            return view;
        }

    }
}
