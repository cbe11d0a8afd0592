/*
 * Rows are bound in list order, each with its title drawn in its own typeface. The one row at
 * selectedPosition gets the highlight color. getTypeface picks the font's source from the subtitle
 * and the position, and it serves both to draw a row and to report the choice on a tap. A tap
 * moves the highlight by rebinding the old and new rows.
 */
package app.media;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.videoeffect.slideshow.videomaker.love.R;

import java.util.List;

/**
 * The font grid: each font's name written in that font. An item's subtitle is its path: "" for
 * the default font, a file for a downloaded font, an asset for the last bundledCount items. A tap
 * selects the font and reports its typeface and position.
 */
public class FontAdapter extends RecyclerView.Adapter<FontViewHolder> {
    private final Context context;
    private final List<FontItem> items;
    private final int bundledCount;
    private OnFontSelectListener listener;
    /**
     * The first item is highlighted before any tap.
     */
    private int selectedPosition = 0;

    public interface OnFontSelectListener {
        void onFontChanged(Typeface typeface, int pos);
    }

    public FontAdapter(Context context, List<FontItem> items, int bundledCount) {
        this.context = context;
        this.items = items;
        this.bundledCount = bundledCount;
    }

    public FontAdapter setOnFontSelectListener(OnFontSelectListener listener) {
        this.listener = listener;
        return this;
    }

    private Typeface getTypeface(int position) {
        String path = items.get(position).getSubtitle();
        if (path.isEmpty()) return Typeface.DEFAULT;
        // Example: with 10 items and bundledCount 3, positions 7 to 9 load from assets, and a
        // non-empty path at positions 0 to 6 loads from a file. An empty path gives the default
        // font at any position.
        if (position >= items.size() - bundledCount) return Typeface.createFromAsset(context.getAssets(), path);
        return Typeface.createFromFile(path);
    }

    @NonNull
    @Override
    public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FontViewHolder(LayoutInflater.from(context).inflate(R.layout.item_font, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FontViewHolder holder, int position) {
        holder.titleView.setText(items.get(position).getTitle());
        holder.titleView.setTypeface(getTypeface(position));
        holder.titleView.setBackgroundColor(ContextCompat.getColor(context,
                position == selectedPosition ? R.color.colorPrimary : R.color.editor_button));
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, not captured at bind, so the row's current place
            // is used. NO_POSITION means the holder has no current place, and the tap is ignored.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            int old = selectedPosition;
            selectedPosition = pos;
            // Both rows are rebound so the old one loses its highlight. Tapping the row that is
            // already selected rebinds it twice, with no change.
            notifyItemChanged(old);
            notifyItemChanged(pos);
            if (listener != null) listener.onFontChanged(getTypeface(pos), pos);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
