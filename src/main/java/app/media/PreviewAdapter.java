/*
 * Shows the shared transition timeline as a horizontal strip in a RecyclerView. The rows are the
 * timeline's items with two placeholder rows before them and one after. Each media row shows a
 * thumbnail and controls. Each control's click is converted by getRealPosition from the adapter
 * position to a timeline index and then passed to the listener. Placeholder rows hide everything
 * but still take up width, which appears to be for padding. Selection is tracked as an adapter
 * position, and changing it refreshes both the old and the new row.
 */
package app.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.videoeffect.slideshow.videomaker.love.R;
import com.mivitro.core.TimelineItem;
import com.mivitro.core.TransitionTimeline;

import java.util.ArrayList;
import java.util.List;

public class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.PreviewViewHolder> {

    private static final String logTag = "PreviewAdapter";

    private List<TimelineItem> items = new ArrayList<>();
    /**
     * This is an adapter position, placeholders included, not a timeline index.
     */
    private int selectedPosition = 0; // first pos

    private Context context;
    private ImageOptions requestOptions;
    private OnPreviewActionListener listener;

    public interface OnPreviewActionListener {
        void onEffectClick(View anchor, int position);

        void onDeleteClick(int position);

        void onItemClick(int position);

        void onEditClick(int position);

        void onAddImageClick(int position);
    }

    public PreviewAdapter(Context context, OnPreviewActionListener listener) {
        this.context = context;
        this.listener = listener;
        // Thumbnails are requested at 300 by 300 for every row.
        requestOptions = new ImageOptions().withDefaults().resize(300, 300);
        TimelineItem emptyItem = new TimelineItem();
        emptyItem.placeholder = true;
        // Pad the list with placeholders: two at the start, one at the end
        items.addAll(TransitionTimeline.getInstance().getItems());
        // One placeholder object is inserted at all three padding spots. For example, a timeline
        // of 3 items gives 6 rows: rows 0 and 1 are placeholders, rows 2 to 4 are media, and row 5
        // is a placeholder.
        items.add(0, emptyItem);
        items.add(0, emptyItem);
        items.add(items.size(), emptyItem);
    }

    public void removeItem(int position) {
        // The size is taken before removal because the last-media-row test below compares against
        // the old layout.
        int listSize = items.size();
        items.remove(position);

        Logger.log(logTag, " notify item remove: position: " + position + " list size: " + items.size());
        notifyItemRemoved(position);
        // If the last media row was removed, the row before it becomes the new last media row. It
        // is rebound so that its duration and effect button are hidden. For example, with 6 rows,
        // removing row 4 refreshes row 3.
        if (position == listSize - 2) {
            notifyItemChanged(position - 1);
        }
    }

    /**
     * Rebuilds the padded list from the timeline's current contents and redraws every row, so any
     * earlier removals or shifts are discarded.
     */
    public void refreshItems() {
        items.clear();
        TimelineItem emptyItem = new TimelineItem();
        emptyItem.placeholder = true;
        // Pad the list with placeholders: two at the start, one at the end
        items.addAll(TransitionTimeline.getInstance().getItems());
        items.add(0, emptyItem);
        items.add(0, emptyItem);
        items.add(items.size(), emptyItem);
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        // Setting the same position does nothing and skips two needless rebinds.
        if (selectedPosition == this.selectedPosition)
            return;

        int prePos = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        notifyItemChanged(prePos);
        notifyItemChanged(this.selectedPosition);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull final PreviewViewHolder holder, final int position) {
        final TimelineItem item = items.get(position);
        if (item.placeholder) {
            holder.effectButton.setVisibility(View.GONE);
            holder.durationText.setVisibility(View.GONE);
            holder.editButton.setVisibility(View.GONE);
            holder.addImageButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
            // Starting a new load into the image view replaces whatever thumbnail the recycled
            // holder last showed.
            Glide.with(context).load("empty").apply(requestOptions).into(holder.imageView);
            holder.cardView.setVisibility(View.GONE);
        } else {
            holder.cardView.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.durationText.setVisibility(View.VISIBLE);
            holder.editButton.setVisibility(View.VISIBLE);
            holder.addImageButton.setVisibility(View.GONE);
            holder.effectButton.setVisibility(View.VISIBLE);

            // The duration is multiplied by 1000 as a long, so large values cannot overflow an int
            // before formatting.
            holder.durationText.setText(MediaUtils.formatTimeShort(item.duration * 1000L));
            Glide.with(context).load(item.path).apply(requestOptions).into(holder.imageView);

            // Each handler reads the holder's position when the click happens, not the bound
            // position, so it stays correct after inserts or removals shift rows without a rebind.
            holder.effectButton.setOnClickListener(v -> {
                int effectPosition = getRealPosition(holder);
                listener.onEffectClick(holder.effectButton, effectPosition);
            });

            holder.deleteButton.setOnClickListener(view -> {
                int deletePosition = getRealPosition(holder);
                listener.onDeleteClick(deletePosition);
            });

            // Unlike the other handlers, this one passes the raw adapter position, placeholders
            // included.
            holder.addImageButton.setOnClickListener(v -> listener.onAddImageClick(holder.getAdapterPosition()));

            holder.editButton.setOnClickListener(view -> {
                int editPosition = getRealPosition(holder);
                listener.onEditClick(editPosition);
            });

            // Check if this is the second-to-last item
            if (position == items.size() - 2 || item.placeholder) {
                // Hide duration text and effect button for second-to-last item
                holder.durationText.setVisibility(View.GONE);
                // Row size minus 2 is the last media row, because size minus 1 is the trailing
                // placeholder. With 6 rows, that is row 4.
                holder.effectButton.setVisibility(View.GONE);
            } else {
                // Show duration text and effect button for other items
                holder.durationText.setVisibility(View.VISIBLE);
                holder.effectButton.setVisibility(View.VISIBLE);
            }

            holder.itemView.setOnClickListener(v -> {
                int pos = getRealPosition(holder);
                listener.onItemClick(pos);
            });
        }
        // Placeholders are sized too, so the padding rows take the same width as media rows.
        setItemWidth(holder);
    }

    /**
     * The position is an adapter position, so a timeline index must be offset by the two leading
     * placeholders.
     */
    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public PreviewViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Passing the parent without attaching it gives the view its layout params, which
        // setItemWidth then edits.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_image_preview, viewGroup, false);
        return new PreviewViewHolder(view);
    }

    public void setItemWidth(PreviewViewHolder holder) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int columns = 4; // 4 item on screen width
        int totalWidth = metrics.widthPixels;
        // A 1080 pixel wide display gives rows of 270 pixels.
        int itemWidth = totalWidth / columns;
        holder.itemView.getLayoutParams().width = itemWidth;
    }

    public void updateSelection(int previousSelected, int newSelected) {
        // When the old selection lies after previousSelected, the row to refresh is one lower. For
        // example, with selection 5, previousSelected 3 and newSelected 2, rows 4 and 2 are
        // refreshed and the selection becomes 2.
        int selected = selectedPosition;
        if (selectedPosition > previousSelected) selected--;
        selectedPosition = newSelected;
        notifyItemChanged(selected);
        notifyItemChanged(selectedPosition);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Maps an adapter position to the position in the media list, skipping the leading placeholders
    public int getRealPosition(PreviewViewHolder holder) {
        // Adapter position 2, the first media row, maps to index 0.
        int position = holder.getAdapterPosition() - 2;
        // Any result at or past the trailing padding is clamped to the last repository index,
        // count minus one, and one on a leading placeholder to the first.
        if (position >= items.size() - 3) position = TransitionTimeline.getInstance().size() - 1;
        // With 3 media items in 6 rows, row 5 gives 3 and is clamped to 2, assuming the timeline
        // still holds 3 items. Rows 0 and 1 give -2 and -1, which become 0. A holder with no
        // adapter position gives -3, which also becomes 0.
        if (position < 0) position = 0;
        Logger.log(logTag, "real position: " + position);
        return position;
    }

    /**
     * Looks up each child view once per inflated row, so binding does not search the view tree
     * again.
     */
    class PreviewViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView imageView;
        View effectButton;
        TextView durationText;
        View deleteButton;
        View editButton;
        View addImageButton;

        PreviewViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            imageView = itemView.findViewById(R.id.image_view);
            effectButton = itemView.findViewById(R.id.btn_effect);
            deleteButton = itemView.findViewById(R.id.btn_delete);
            editButton = itemView.findViewById(R.id.btn_edit);
            addImageButton = itemView.findViewById(R.id.btn_add_image);
            durationText = itemView.findViewById(R.id.text_duration);
        }
    }


}
