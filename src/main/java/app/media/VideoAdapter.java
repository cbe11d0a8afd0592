/*
 * Keeps the caller's list and shownVideos, which is that same list while no query is set and
 * otherwise a new list of the matching videos. An observer registered in the constructor
 * recomputes shownVideos on every notifyDataSetChanged, so refresh, filter and removals all
 * re-apply the query. Rows are bound from shownVideos, while selection, removal and every callback
 * use indices into the caller's list, translated by indexOf when a row is clicked.
 */
package app.media;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.videoeffect.slideshow.videomaker.love.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of exported videos: thumbnail, title and duration. A tap plays the video, the options
 * button opens the item menu, and a long press starts the selection mode, in which taps select.
 * The list given to the constructor is the caller's own: the rows follow it after every
 * notifyDataSetChanged, a search shows only the titles that contain the query, and every callback
 * passes the index of the video in the caller's list.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoHolder> {
    private final Context context;
    private final List<Video> videos;
    private final OnVideoActionListener listener;
    /**
     * Same object as videos while the query is empty.
     */
    private List<Video> shownVideos;
    /**
     * Trimmed and lower-cased with Locale.ROOT; empty means every video is shown.
     */
    private String query = "";
    private boolean selectionMode = false;

    public VideoAdapter(Context context, List<Video> videos, OnVideoActionListener listener) {
        this.context = context;
        this.videos = videos;
        this.listener = listener;
        this.shownVideos = videos;
        // notifyDataSetChanged reaches this observer synchronously, so shownVideos is current by
        // the time refresh returns.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                applyQuery();
            }
        });
    }

    public void setVideos(List<Video> list) {
        // When handed the list it already holds, clearing it first would empty both, so only the
        // query is re-applied.
        if (list != videos) {
            videos.clear();
            videos.addAll(list);
        }
        applyQuery();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void filter(String text) {
        // Example: "  Bir " becomes "bir", which matches the title "Birthday"; null clears the
        // search.
        query = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        refresh();
        // Checked after refresh, since the observer has rebuilt shownVideos by then.
        listener.setEmptyState(shownVideos.isEmpty());
    }

    private void applyQuery() {
        if (TextUtils.isEmpty(query)) {
            shownVideos = videos;
            return;
        }
        List<Video> result = new ArrayList<>();
        for (Video video : videos) {
            // A video with a null title never matches a non-empty query.
            if (video.title != null && video.title.toLowerCase(Locale.ROOT).contains(query)) {
                result.add(video);
            }
        }
        shownVideos = result;
    }

    public void removeItemAt(int position) {
        // Takes an index into the caller's list, not a row position; refresh re-applies the query.
        videos.remove(position);
        refresh();
    }

    public void removeVideo(Video video) {
        videos.remove(video);
    }

    /**
     * Rebinds the rows from this one to the end, whose positions moved after a removal.
     */
    public void notifyItemsChanged(int position) {
        // Example: with 10 rows and position 3, rows 3 to 9, 7 rows, are rebound.
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    public int getSelectedCount() {
        int count = 0;
        // Counts over the whole caller's list, so videos hidden by the search still count.
        for (Video video : videos) {
            if (video.selected) count++;
        }
        return count;
    }

    public List<Video> getSelectedVideos() {
        List<Video> selected = new ArrayList<>();
        for (Video video : videos) {
            if (video.selected) selected.add(video);
        }
        return selected;
    }

    public void selectAll() {
        selectionMode = true;
        for (Video video : videos) {
            video.selected = true;
        }
    }

    public void clearSelection() {
        for (Video video : videos) {
            video.selected = false;
        }
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    protected void toggleSelection(int index) {
        Video video = videos.get(index);
        video.selected = !video.selected;
        // Every row shows or hides its check box with the selection mode.
        refresh();
        listener.onSelectionChanged(getSelectedCount());
    }

    private int indexOf(VideoHolder holder) {
        // Maps a row position in shownVideos back to the index in the caller's list. Example:
        // videos ["Trip", "Birthday"] with query "bir" show only "Birthday" at row 0, which gives
        // index 1.
        return videos.indexOf(shownVideos.get(holder.getAdapterPosition()));
    }

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VideoHolder holder, int position) {
        Video video = shownVideos.get(position);
        holder.titleView.setText(video.title);
        holder.durationView.setText(MediaUtils.formatDuration(video.duration));
        Glide.with(context).load(video.path).into(holder.thumbnailView);
        // The check box shows only in selection mode and the options button only outside it.
        holder.checkBox.setVisibility(isSelectionMode() ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(video.selected);
        holder.moreButton.setVisibility(isSelectionMode() ? View.GONE : View.VISIBLE);
        // Listeners read the holder's adapter position when clicked, not the bound position, so
        // they stay right after rows move.
        holder.itemView.setOnClickListener(v -> {
            if (isSelectionMode()) {
                toggleSelection(indexOf(holder));
            } else {
                listener.playVideoInApp(indexOf(holder));
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (!isSelectionMode()) {
                // The mode goes on before the toggle so the pressed video becomes the first one
                // selected; returning true keeps a click from following the long press.
                selectionMode = true;
                toggleSelection(indexOf(holder));
            }
            return true;
        });
        holder.moreButton.setOnClickListener(v -> listener.onOptionsClick(v, indexOf(holder)));
    }

    @Override
    public int getItemCount() {
        return shownVideos.size();
    }

    static class VideoHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnailView;
        final TextView titleView;
        final TextView durationView;
        final CheckBox checkBox;
        final View moreButton;

        VideoHolder(@NonNull View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.video_thumbnail);
            titleView = itemView.findViewById(R.id.video_title);
            durationView = itemView.findViewById(R.id.video_duration);
            checkBox = itemView.findViewById(R.id.checkbox);
            moreButton = itemView.findViewById(R.id.btn_more);
        }
    }

    public interface OnVideoActionListener {
        void onSelectionChanged(int selectedCount);

        void onOptionsClick(View view, int position);

        void playVideoInApp(int position);

        void setEmptyState(boolean isEmpty);
    }
}
