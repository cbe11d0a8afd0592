/*
 * Binds a list of asset-relative image paths to RecyclerView cells, loads each one through Glide
 * and sizes every cell to a fifth of the screen width. One position at a time is marked as
 * selected. Tapping a cell moves that mark and passes the position and path to the optional
 * listener set through setListener.
 */
package app.media;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.videoeffect.slideshow.videomaker.love.R;

import java.util.List;

public class AssetImageAdapter extends RecyclerView.Adapter<AssetImageAdapter.AssetViewHolder> {
    private Context context;
    private List<String> items;
    private OnItemSelectedListener listener;
    /**
     * Starts at 0, so the first item shows as selected before any tap.
     */
    private int selectedPosition = 0;

    public AssetImageAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Returns this so the call can be chained after the constructor; without a listener, taps
     * still move the selection.
     */
    public AssetImageAdapter setListener(OnItemSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position, String imagePath);
    }

    @Override
    public void onBindViewHolder(AssetViewHolder holder, int position) {
        // The prefix makes Glide read from the APK's assets folder, so each item holds a path
        // relative to that folder.
        String path = "file:///android_asset/" + this.items.get(position);
        Glide.with(this.context).asBitmap().load(path).into(holder.image);
        holder.selectedIndicator.setVisibility(this.selectedPosition == position ? View.VISIBLE : View.GONE);
        // The lambda keeps the position from bind time. Both the old and the new positions are
        // notified so that, on rebind, the old indicator is hidden and the new one is shown.
        holder.image.setOnClickListener(view -> {
            int previousPosition = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(previousPosition);
            notifyItemChanged(selectedPosition);
            if (listener != null) {
                listener.onItemSelected(position, items.get(position));
            }
        });
        setItemWidth(holder);
    }

    @Override
    public AssetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.child_frame_item_mv, parent, false);
        return new AssetViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    // Shows five items across the screen width
    public void setItemWidth(AssetViewHolder holder) {
        // The context must be an Activity for the cast below. For example, a screen 1080 pixels
        // wide gives cells 216 pixels wide.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels / 5;
        holder.itemView.getLayoutParams().width = width;
    }

    public class AssetViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private ImageView selectedIndicator;

        public AssetViewHolder(View view) {
            super(view);
            this.selectedIndicator = view.findViewById(R.id.iv_selected);
            this.image = view.findViewById(R.id.img_sticker);
        }
    }
}
