/*
 * Shows colour swatches in a seven-column grid built in onCreateView from the fragment's
 * arguments, rings the one at selectedIndex, and tells the listener the index of a tapped swatch.
 * setSelectedColor is how the mark moves afterwards: it redraws every swatch. It also works before
 * the view exists, because it only refreshes an adapter that is already there.
 */
package app.media;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.videoeffect.slideshow.videomaker.love.R;

/**
 * A grid of colours, picked by index into COLORS. With EXTRA_HAS_TRANSPARENT_COLOR a last
 * "clear" entry (index COLORS.length) stands for transparent. EXTRA_PREV_BORDER_COLOR is the index
 * selected when the page opens.
 */
public class ColorPickerFragment extends Fragment {
    /**
     * Listeners receive an index, not a colour, and EXTRA_PREV_BORDER_COLOR holds one too, so the
     * order of this array fixes what every stored index means.
     */
    static final int[] COLORS = {Color.WHITE, Color.BLACK, 0xFFF44336, 0xFFFF9800, 0xFFFFEB3B, 0xFF4CAF50,
            0xFF00BCD4, 0xFF2196F3, 0xFF3F51B5, 0xFF9C27B0, 0xFFE91E63, 0xFF795548};

    private ColorPickerListener listener;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private int selectedIndex;

    /**
     * The colour of an index: COLORS[index], transparent for the clear entry.
     */
    public static int getColor(int colorIndex) {
        // Any index outside COLORS maps to transparent, including the clear entry at COLORS.length
        // and any negative value.
        return colorIndex >= 0 && colorIndex < COLORS.length ? COLORS[colorIndex] : Color.TRANSPARENT;
    }

    /**
     * Returns the fragment so the call can be chained when the fragment is created.
     */
    public Fragment setListener(ColorPickerListener listener) {
        this.listener = listener;
        return this;
    }

    public void setSelectedColor(int colorIndex) {
        selectedIndex = colorIndex;
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_color_picker, container, false);
        Bundle args = getArguments();
        // Without arguments there is no clear entry and selectedIndex keeps its earlier value.
        // With arguments but no stored index, getInt gives 0, which selects white.
        boolean hasTransparent = args != null && args.getBoolean("EXTRA_HAS_TRANSPARENT_COLOR");
        if (args != null) selectedIndex = args.getInt("EXTRA_PREV_BORDER_COLOR");
        // With the clear entry there are 13 swatches; the last is at position 12, which getColor
        // turns into transparent.
        int count = COLORS.length + (hasTransparent ? 1 : 0);
        // Each swatch is 40dp square in this screen's pixels; for example, at density 2.75 it is
        // 110 px, and the selected ring of size/8 is 13 px.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView swatch = new TextView(parent.getContext());
                swatch.setLayoutParams(new RecyclerView.LayoutParams(size, size));
                swatch.setGravity(Gravity.CENTER);
                return new RecyclerView.ViewHolder(swatch) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                TextView swatch = (TextView) holder.itemView;
                GradientDrawable shape = new GradientDrawable();
                // A swatch's adapter position is its colour index, so the same getColor mapping
                // serves the grid and outside callers.
                shape.setColor(getColor(position));
                // The selected colour has a thick accent ring, the others a thin grey one.
                shape.setStroke(position == selectedIndex ? size / 8 : 1, ContextCompat.getColor(swatch.getContext(),
                        position == selectedIndex ? R.color.colorAccent : R.color.text_body));
                swatch.setBackground(shape);
                // Only the clear entry gets a label, since its fill is transparent.
                swatch.setText(position < COLORS.length ? "" : getString(R.string.clear_color));
                swatch.setOnClickListener(v -> {
                    // selectedIndex is updated and the grid is asked to redraw before the listener
                    // runs, so the listener already sees the new selection.
                    setSelectedColor(holder.getAdapterPosition());
                    if (listener != null) listener.onColorSelected(selectedIndex);
                });
            }

            @Override
            public int getItemCount() {
                return count;
            }
        };
        RecyclerView grid = view.findViewById(R.id.rv_colors);
        grid.setLayoutManager(new GridLayoutManager(getContext(), 7));
        grid.setAdapter(adapter);
        return view;
    }
}
