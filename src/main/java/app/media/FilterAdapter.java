/*
 * Shows one thumbnail per named filter in a RecyclerView and tracks which row is selected. The
 * constructor pairs each name from ShaderSources.getFilterNames with the icon at the same index.
 * Binding loads the icon through Glide and shows the check mark only on the selected row. A tap
 * moves the selection, refreshes the old and new rows, and reports the index and label to the
 * listener.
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

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
    private List<FilterItem> items;
    private ImageOptions requestOptions;
    private int selectedPosition;
    private FilterListener listener;
    /**
     * Indexed by filter-name position in the constructor, so the name list may have at most 30
     * entries or construction throws ArrayIndexOutOfBoundsException.
     */
    private int[] filterIcons = {R.drawable.filter_1, R.drawable.filter_2, R.drawable.filter_3, R.drawable.filter_4, R.drawable.filter_5, R.drawable.filter_6, R.drawable.filter_7, R.drawable.filter_8, R.drawable.filter_9, R.drawable.filter_10, R.drawable.filter_11, R.drawable.filter_12, R.drawable.filter_13, R.drawable.filter_14, R.drawable.filter_15, R.drawable.filter_16, R.drawable.filter_17, R.drawable.filter_18, R.drawable.filter_19, R.drawable.filter_20, R.drawable.filter_21, R.drawable.filter_22, R.drawable.filter_23, R.drawable.filter_24, R.drawable.filter_25, R.drawable.filter_26, R.drawable.filter_27, R.drawable.filter_28, R.drawable.filter_29, R.drawable.filter_30};
    private Context context;

    class FilterViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView selectView;

        FilterViewHolder(@NonNull View view) {
            super(view);
            imageView = view.findViewById(R.id.image_view);
            selectView = view.findViewById(R.id.iv_select);
        }
    }

    public interface FilterListener {
        void onFilterSelected(int index, String name);
    }

    class FilterItem {
        public int imageRes;
        public String label;

        public FilterItem(int imageRes, String label) {
            this.imageRes = imageRes;
            this.label = label;
        }
    }

    /**
     * selectedIndex is only compared against bound positions, so a value matching no row leaves
     * every check mark hidden until the first tap.
     */
    public FilterAdapter(Context context, int selectedIndex, FilterListener filterListener) {
        this.context = context;
        this.selectedPosition = selectedIndex;
        this.listener = filterListener;
        this.requestOptions = new ImageOptions();
        this.items = new ArrayList();
        List<String> names = ShaderSources.getFilterNames();
        for (int i = 0; i < names.size(); i++) {
            this.items.add(new FilterItem(this.filterIcons[i], names.get(i)));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final FilterViewHolder filterViewHolder, int i) {
        final FilterItem filterItem = this.items.get(i);
        // The drawable id is boxed so Glide loads it as a resource id rather than treating it as
        // some other model type.
        Glide.with(this.context).load(Integer.valueOf(filterItem.imageRes)).apply(this.requestOptions).into(filterViewHolder.imageView);
        filterViewHolder.imageView.setOnClickListener(view -> {
            // The old position is read before it is overwritten so that notifyItemChanged can be called with
            // both the old row and the new row.
            int previous = selectedPosition;
            // The position is read at click time rather than taken from the bound index i, so it
            // stays correct if rows moved after binding.
            selectedPosition = filterViewHolder.getAdapterPosition();
            notifyItemChanged(previous);
            notifyItemChanged(selectedPosition);
            // The listener is called after both rows are refreshed; it receives the current
            // adapter position and the label captured when this row was bound.
            listener.onFilterSelected(filterViewHolder.getAdapterPosition(), filterItem.label);
        });
        // Every bind sets the visibility explicitly because recycled holders keep whatever state
        // the previous row left.
        filterViewHolder.selectView.setVisibility(i == this.selectedPosition ? View.VISIBLE : View.GONE);
    }

    @Override
    @NonNull
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new FilterViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_filter, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
