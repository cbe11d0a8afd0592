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

public class StickerAdapter2 extends RecyclerView.Adapter<StickerAdapter2.StickerViewHolder> {
    private Context context;
    private boolean isSelect = false;
    private StickerListener listener;
    /**
     * The constructor replaces this with the caller's own list, so later changes to that list
     * change what is shown.
     */
    private ArrayList<String> items = new ArrayList<>();
    private int seletedItem = 0;

    public interface StickerListener {
        void onStickerSelected(String str);
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ImageView selectedView;

        public StickerViewHolder(View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(R.id.img_icon);
            this.selectedView = (ImageView) view.findViewById(R.id.iv_selected);
        }
    }

    public StickerAdapter2(Context context, ArrayList<String> arrayList) {
        this.context = context;
        this.items = arrayList;
    }

    public StickerAdapter2 setListener(StickerListener stickerListener) {
        this.listener = stickerListener;
        return this;
    }

    @Override
    public void onBindViewHolder(StickerViewHolder stickerViewHolder, int i) {
        final String str = this.items.get(i);
        // Items are paths relative to the app's assets folder; the prefix turns them into asset
        // URIs for Glide.
        String str2 = "file:///android_asset/" + this.items.get(i);
        Glide.with(this.context).asBitmap().load(str2).into(stickerViewHolder.imageView);
        // Always hidden, so no sticker row ever shows a selected state.
        stickerViewHolder.selectedView.setVisibility(View.GONE);
        stickerViewHolder.imageView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onStickerSelected(str);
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
        int i = displayMetrics.widthPixels;
        // Integer division drops the remainder; for example, 1080 px gives 216 px and 1082 px also
        // gives 216 px.
        viewHolder.itemView.getLayoutParams().width = (i) / 5;
    }
}
