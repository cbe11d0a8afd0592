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

public class StickerListAdapter extends RecyclerView.Adapter<StickerListAdapter.StickerViewHolder> {
    private Context context;
    private boolean isSelect = false;
    private StickerListener listener;
    private ArrayList<String> items = new ArrayList<>();
    private int selectedItem = 0;

    public interface StickerListener {
        void onStickerSelected(String path);
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ImageView selectedView;

        public StickerViewHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.img_icon);
            this.selectedView = view.findViewById(R.id.iv_selected);
        }
    }

    public StickerListAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        // The given list is kept as is, not copied, so item count and content follow any later
        // changes made to that list.
        this.items = items;
    }

    /**
     * Returns this so the listener can be set in the same expression that builds the adapter.
     */
    public StickerListAdapter setListener(StickerListener stickerListener) {
        this.listener = stickerListener;
        return this;
    }

    @Override
    public void onBindViewHolder(StickerViewHolder stickerViewHolder, int position) {
        final String path = this.items.get(position);
        String assetUri = "file:///android_asset/" + this.items.get(position);
        Glide.with(this.context).asBitmap().load(assetUri).into(stickerViewHolder.imageView);
        stickerViewHolder.selectedView.setVisibility(View.GONE);
        stickerViewHolder.imageView.setOnClickListener(view -> {
            // Taps made before setListener is called are ignored, not treated as errors.
            if (listener != null) {
                listener.onStickerSelected(path);
            }
        });
        setItemWidth(stickerViewHolder);
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new StickerViewHolder(LayoutInflater.from(this.context).inflate(R.layout.icon_sticker_item, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    // Fits five items across the screen width.
    public void setItemWidth(StickerViewHolder viewHolder) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        // Integer division: a 1080-pixel-wide display gives 216 pixels per item, and a 1084-pixel
        // display also gives 216, leaving the remainder unused.
        viewHolder.itemView.getLayoutParams().width = screenWidth / 5;
    }
}
