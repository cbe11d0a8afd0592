/*
 * Lists the transitions from TransitionRegistry in a RecyclerView, one item_effect row each, and
 * tracks one chosen row. Binding fills a row from its TransitionInfo and sets its lock and
 * selection marks. A tap moves the selection, redraws the old and the new row, and reports the new
 * index to the listener.
 */
package app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.media.soltara.slideshow.TransitionRegistry;
import com.mivitro.core.TransitionInfo;
import com.videoeffect.slideshow.videomaker.love.R;

import java.util.List;

/**
 * The transitions of TransitionRegistry as a strip of thumbnails with their names. A premium
 * transition (selected set) shows a lock unless the user has unlocked all transitions; the chosen
 * row is marked.
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectViewHolder> {
    /**
     * Taken once when the adapter is built; getItemCount and onBindViewHolder both index into this
     * list, so a row's position is its index in the registry's list.
     */
    private final List<TransitionInfo> items = TransitionRegistry.getTransitions();
    private final Context context;
    /**
     * True means every transition is open, so no row ever shows a lock.
     */
    private final boolean isPremium;
    private final OnEffectSelectedListener listener;
    /**
     * Row that carries the selection mark; it starts at the index passed in and changes only on a
     * tap, and a value outside the list marks no row.
     */
    private int selectedPosition;

    public interface OnEffectSelectedListener {
        void onEffectSelected(int index);
    }

    public EffectAdapter(Context context, int selectedIndex, boolean isPremium, OnEffectSelectedListener listener) {
        this.context = context;
        this.selectedPosition = selectedIndex;
        this.isPremium = isPremium;
        this.listener = listener;
    }

    class EffectViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameText;
        View lockView;
        View selectView;

        EffectViewHolder(@NonNull View view) {
            super(view);
            imageView = view.findViewById(R.id.image_view);
            nameText = view.findViewById(R.id.text_name);
            lockView = view.findViewById(R.id.iv_lock);
            selectView = view.findViewById(R.id.iv_select);
        }
    }

    @NonNull
    @Override
    public EffectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EffectViewHolder(LayoutInflater.from(context).inflate(R.layout.item_effect, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull EffectViewHolder holder, int position) {
        TransitionInfo transition = items.get(position);
        // A transition keeps its display name in path and its thumbnail drawable in duration.
        Glide.with(context).load(transition.duration).into(holder.imageView);
        holder.nameText.setText(transition.path);
        // The lock shows only for a transition flagged selected while isPremium is false; for
        // example, selected with isPremium false gives VISIBLE, and every other pair gives GONE.
        holder.lockView.setVisibility(transition.selected && !isPremium ? View.VISIBLE : View.GONE);
        holder.selectView.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        // The previous row is saved before selectedPosition changes and is redrawn too, or its
        // mark would stay after the selection moves. The position is read from the holder at tap
        // time, so it is the row's current place rather than the one it was bound at.
        holder.itemView.setOnClickListener(v -> {
            int previous = selectedPosition;
            selectedPosition = holder.getAdapterPosition();
            notifyItemChanged(previous);
            notifyItemChanged(selectedPosition);
            listener.onEffectSelected(selectedPosition);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
