/*
 * Displays a strip of asset images as six equal-width items, one of which shows a selection mark.
 * selectedPosition starts at 0, so the first item is marked until a tap. A tap stores the new
 * index and passes the old and new index to the listener, but redraws nothing itself. The marks
 * move only when rows are rebound, for example through setSelected on both indices.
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

import java.util.ArrayList;

public class FlareAdapter extends RecyclerView.Adapter<FlareAdapter.FlareViewHolder> {

    private Context context;
    private FlareAdapterListener listener;

    private int selectedPosition = 0;
    private ArrayList<String> paths;

    public FlareAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    /**
     * Returns this adapter so the call can be chained after the constructor. With no listener,
     * taps still change selectedPosition without notice.
     */
    public FlareAdapter setListener(FlareAdapterListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Redraws the row, so that its selection mark follows selectedPosition.
     */
    public void setSelected(int position) {
        notifyItemChanged(position);
    }

    @Override
    public FlareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FlareViewHolder(LayoutInflater.from(context).inflate(R.layout.flares_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FlareViewHolder holder, final int position) {
        // Paths are relative to the app's assets folder, and the prefix lets Glide read them from
        // the packaged assets.
        String fname = "file:///android_asset/" + paths.get(position);
        Glide.with(context)
                .asBitmap()
                .load(fname)
                .fitCenter()
                .into(holder.flareImage);

        holder.flareImage.setOnClickListener(v -> {
            int previousPos = selectedPosition;
            selectedPosition = position;
            if (listener != null)
                listener.onSelectionChanged(previousPos, position);
        });
        holder.selectedIcon.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        adjustItemWidth(holder, context);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public void adjustItemWidth(FlareViewHolder holder, Context context) {
        // adjust item width
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Six items share the screen width less 20 dp. If dpToPx gives 60 pixels for 20 dp on a
        // 1080-pixel screen, each item is (1080 − 60) / 6 = 170 pixels wide.
        int itemWidth = (metrics.widthPixels - DensityUtils.dpToPx(context, 20)) / 6;
        holder.itemView.getLayoutParams().width = itemWidth;
    }

    public class FlareViewHolder extends RecyclerView.ViewHolder {
        private ImageView flareImage;
        private ImageView selectedIcon;

        public FlareViewHolder(View v) {
            super(v);
            selectedIcon = v.findViewById(R.id.iv_selected);
            flareImage = v.findViewById(R.id.img_flares);
        }
    }

    public interface FlareAdapterListener {
        void onSelectionChanged(int oldPosition, int newPosition);
    }
}
