/*
 * Shows one tab's overlay textures as cells, loading each from the app's assets with Glide and
 * marking the cell at selectedPosition. A tap stores the tapped position, redraws the old and the
 * new cell so only one mark shows, and then passes both positions to the optional listener.
 */
package app.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.soltara.filter.gpu.BaseImageSource;
import com.videoeffect.slideshow.videomaker.love.R;

import java.util.ArrayList;

/**
 * The overlay items of one tab. A null item is the "none" cell (position 0); the others show their
 * texture. A tap moves the selection mark and reports the old and new positions.
 */
public class OverlayAdapter extends RecyclerView.Adapter<OverlayAdapter.OverlayViewHolder> {
    private final Context context;
    private final ArrayList<BaseImageSource> items;
    /**
     * Index into items of the marked cell; changed only by the constructor and by taps.
     */
    private int selectedPosition;
    private OnItemSelectedListener listener;

    public interface OnItemSelectedListener {
        void onItemSelected(int oldPosition, int newPosition);
    }

    public OverlayAdapter(Context context, ArrayList<BaseImageSource> items, int selectedPosition) {
        this.context = context;
        this.items = items;
        this.selectedPosition = selectedPosition;
    }

    /**
     * Returns this so the call chains after the constructor; without a listener, taps still move
     * the mark.
     */
    public OverlayAdapter setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    @Override
    public OverlayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OverlayViewHolder(LayoutInflater.from(context).inflate(R.layout.overlay_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OverlayViewHolder holder, int position) {
        BaseImageSource item = items.get(position);
        // The image is cleared as well as the label shown, so a recycled holder does not keep the
        // texture of the item it showed before.
        if (item == null) {
            holder.image.setImageDrawable(null);
            holder.label.setVisibility(View.VISIBLE);
        } else {
            holder.label.setVisibility(View.GONE);
            Glide.with(context).load("file:///android_asset/" + item.getAssetPath()).into(holder.image);
        }
        // INVISIBLE rather than GONE keeps the mark's space in the cell's layout.
        holder.selectedMark.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(v -> {
            // The old position is saved before the overwrite so its cell can be redrawn without
            // the mark; tapping the marked cell passes the same position twice.
            int oldPosition = selectedPosition;
            selectedPosition = holder.getAdapterPosition();
            notifyItemChanged(oldPosition);
            notifyItemChanged(selectedPosition);
            if (listener != null) {
                listener.onItemSelected(oldPosition, selectedPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class OverlayViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView selectedMark;
        final TextView label;

        OverlayViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.img_overlay);
            selectedMark = view.findViewById(R.id.iv_selected);
            label = view.findViewById(R.id.txt_overlay_none);
        }
    }
}
