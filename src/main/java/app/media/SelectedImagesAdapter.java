/*
 * Binds the caller's list of chosen images to a strip of thumbnails, loading each path with Glide.
 * Dragging reorders that same list by swapping neighbours, then reports the new position through
 * onSelectedItemChanged. Removal by swipe dismiss or by the remove button only reports the
 * position and item to the listener. The adapter never deletes from the list itself, so the
 * listener has to remove the item and notify the adapter.
 */
package app.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.videoeffect.slideshow.videomaker.love.R;

import java.util.Collections;
import java.util.List;

/**
 * The picker's strip of chosen images, in the order they will play. A long press drags an image
 * to another place (through ItemMoveCallback); the remove button asks the listener to take it
 * out.
 */
public class SelectedImagesAdapter extends RecyclerView.Adapter<SelectedImagesAdapter.SelectedHolder> implements ItemMoveListener {
    private final Context context;
    private final List<ImageItem> selected;
    private final OnImageRemovedListener listener;
    /**
     * One options object is built here and reused for every thumbnail load.
     */
    private final ImageOptions requestOptions = new ImageOptions().withDefaults().resize(200, 200);

    public interface OnImageRemovedListener {
        void onImageRemoved(int position, ImageItem item);

        void onStartDrag(RecyclerView.ViewHolder viewHolder);

        void onSelectedItemChanged(int toPosition);
    }

    public SelectedImagesAdapter(Context context, List<ImageItem> selected, OnImageRemovedListener listener) {
        this.context = context;
        // The list is kept by reference, not copied. Moves made here change the caller's list, and
        // the caller's removals show up here once it notifies the adapter.
        this.selected = selected;
        this.listener = listener;
    }

    /**
     * Moves the image one place at a time from fromPosition to toPosition in the shared list.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Swapping neighbours one step at a time shifts every item in between by one place. For
        // example, moving position 1 to 3 in [A,B,C,D] swaps (1,2) and then (2,3), giving
        // [A,C,D,B]. A single swap of 1 and 3 would give [A,D,C,B].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) Collections.swap(selected, i, i + 1);
        } else {
            for (int i = fromPosition; i > toPosition; i--) Collections.swap(selected, i, i - 1);
        }
        // The list has already changed by this point, so RecyclerView can animate the move without
        // rebinding.
        notifyItemMoved(fromPosition, toPosition);
        listener.onSelectedItemChanged(toPosition);
    }

    @Override
    public void onItemDismiss(int position) {
        // The item stays in the list until the listener takes it out.
        listener.onImageRemoved(position, selected.get(position));
    }

    @NonNull
    @Override
    public SelectedHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SelectedHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_selected, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SelectedHolder holder, int position) {
        Glide.with(context).load(selected.get(position).path).apply(requestOptions).into(holder.imageView);
        holder.removeButton.setOnClickListener(v -> {
            // The position is read at click time rather than captured at bind time, because
            // earlier moves or removals can shift this holder. NO_POSITION means the holder is
            // being removed or a layout is pending, so the click is dropped.
            int current = holder.getAdapterPosition();
            if (current != RecyclerView.NO_POSITION) {
                listener.onImageRemoved(current, selected.get(current));
            }
        });
    }

    @Override
    public int getItemCount() {
        return selected.size();
    }

    static class SelectedHolder extends RecyclerView.ViewHolder implements DraggableViewHolder {
        final ImageView imageView;
        final View removeButton;

        SelectedHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);
            removeButton = itemView.findViewById(R.id.btn_remove);
        }

        @Override
        public void onItemSelected() {
            // Dims the row while it is being dragged; onItemClear restores full opacity when the
            // drag ends.
            itemView.setAlpha(0.6f);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1f);
        }
    }
}
