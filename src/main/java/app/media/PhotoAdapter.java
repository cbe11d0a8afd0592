/*
 * Keeps two lists: photos, the caller's list that selection and callbacks use, and shownPhotos,
 * which is either that same list or a filtered copy of the photos whose titles contain the query.
 * The adapter observes itself, so every notifyDataSetChanged (from refresh, filter, a toggle or a
 * removal) rebuilds shownPhotos. Rows are bound from shownPhotos, and indexOf maps a row back to
 * its index in photos before anything reaches the listener.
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
 * Rows of saved photos: thumbnail, title and date. A tap opens the preview, the options button
 * the item menu; a long press selects, and while a photo is selected taps select too. As in
 * VideoAdapter, the list given to the constructor is the caller's own, a search shows only the
 * titles that contain the query, and callbacks pass indexes in the caller's list.
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoHolder> {
    private final Context context;
    private final List<ImageInfo> photos;
    private final PhotoItemListener listener;
    /**
     * The same object as photos while the query is empty, otherwise a new list built by each
     * applyQuery.
     */
    private List<ImageInfo> shownPhotos;
    private String query = "";

    public PhotoAdapter(Context context, List<ImageInfo> photos, PhotoItemListener listener) {
        this.context = context;
        this.photos = photos;
        this.listener = listener;
        this.shownPhotos = photos;
        // Without this observer a notify would show rows from a filter built before the list
        // changed.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                applyQuery();
            }
        });
    }

    public void setItems(List<ImageInfo> items) {
        // Given the adapter's own list, clearing first would empty it before addAll copies, so the
        // copy is skipped; this method does not notify.
        if (items != photos) {
            photos.clear();
            photos.addAll(items);
        }
        applyQuery();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void filter(String text) {
        // Lower-cased with Locale.ROOT and trimmed, to match applyQuery's lower-cased titles; null
        // or blank text shows every photo.
        query = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        refresh();
    }

    private void applyQuery() {
        if (TextUtils.isEmpty(query)) {
            shownPhotos = photos;
            return;
        }
        List<ImageInfo> result = new ArrayList<>();
        for (ImageInfo photo : photos) {
            if (photo.title != null && photo.title.toLowerCase(Locale.ROOT).contains(query)) {
                result.add(photo);
            }
        }
        shownPhotos = result;
    }

    /**
     * Counts over photos, not shownPhotos, so a selected photo hidden by the search still counts
     * and keeps the visible rows in selection mode.
     */
    public int getSelectedCount() {
        int count = 0;
        for (ImageInfo photo : photos) {
            if (photo.selected) count++;
        }
        return count;
    }

    public List<ImageInfo> getSelectedPhotos() {
        List<ImageInfo> selected = new ArrayList<>();
        for (ImageInfo photo : photos) {
            if (photo.selected) selected.add(photo);
        }
        return selected;
    }

    /**
     * Acts on every photo, shown or not, and does not notify or redraw.
     */
    public void selectAll() {
        for (ImageInfo photo : photos) {
            photo.selected = true;
        }
    }

    public void deselectAll() {
        for (ImageInfo photo : photos) {
            photo.selected = false;
        }
    }

    public void removeItem(ImageInfo photo) {
        photos.remove(photo);
    }

    /**
     * index is into photos, the caller's list, not a row position; refresh then rebuilds the
     * filtered rows.
     */
    public void onItemRemoved(int index) {
        photos.remove(index);
        refresh();
    }

    /**
     * Rebinds the rows from this one to the end, whose positions moved after a removal.
     */
    public void onItemRangeChanged(int index) {
        // The count comes from shown rows: with 10 rows and index 3, rows 3 to 9 (7 rows) are
        // rebound.
        notifyItemRangeChanged(index, getItemCount() - index);
    }

    private void toggleSelection(int index) {
        ImageInfo photo = photos.get(index);
        photo.selected = !photo.selected;
        // Every row is redrawn because when the count goes from 0 to 1 or back, all rows switch
        // between checkbox and options button.
        refresh();
        listener.onSelectionChanged(getSelectedCount());
    }

    private int indexOf(PhotoHolder holder) {
        // ImageInfo does not override equals, so this finds the same object by identity. Example:
        // photos [A, B, C] with only C matching gives shownPhotos [C], and row 0 maps to index 2.
        return photos.indexOf(shownPhotos.get(holder.getAdapterPosition()));
    }

    @NonNull
    @Override
    public PhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PhotoHolder(LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoHolder holder, int position) {
        ImageInfo photo = shownPhotos.get(position);
        boolean selectionMode = getSelectedCount() > 0;
        holder.titleView.setText(photo.title);
        holder.dateView.setText(MediaUtils.formatDate(String.valueOf(photo.createdAt), "dd/MM/yyyy HH:mm"));
        Glide.with(context).load(photo.path).into(holder.thumbnailView);
        holder.checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(photo.selected);
        holder.moreButton.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(v -> {
            // The mode is checked again at tap time rather than taken from the bind, since taps on
            // other rows may have changed it.
            if (getSelectedCount() > 0) {
                toggleSelection(indexOf(holder));
            } else {
                listener.openPreview(holder.thumbnailView, indexOf(holder));
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            // Returning true consumes the long press, so no click follows it.
            toggleSelection(indexOf(holder));
            return true;
        });
        holder.moreButton.setOnClickListener(v -> listener.showItemMenu(v, indexOf(holder)));
    }

    @Override
    public int getItemCount() {
        return shownPhotos.size();
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnailView;
        final TextView titleView;
        final TextView dateView;
        final CheckBox checkBox;
        final View moreButton;

        PhotoHolder(@NonNull View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.photo_thumbnail);
            titleView = itemView.findViewById(R.id.photo_title);
            dateView = itemView.findViewById(R.id.photo_date);
            checkBox = itemView.findViewById(R.id.checkbox);
            moreButton = itemView.findViewById(R.id.btn_more);
        }
    }

    public interface PhotoItemListener {
        void onSelectionChanged(int count);

        void showItemMenu(View anchor, int index);

        void openPreview(View shared, int index);
    }
}
