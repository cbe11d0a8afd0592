/*
 * Backs a RecyclerView that runs in one of two modes fixed at construction: a grid of sticker
 * previews loaded from app assets, or, when actionLabels is filled from a string array, a set of
 * edit buttons for the selected sticker. The mode decides which layout is inflated, the item count
 * and what binding does. A preview tap reports a sticker id through OnStickerClickListener. An
 * action tap goes through runAction, which maps the button's index to one OpacityListener call.
 */
package app.media;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.videoeffect.slideshow.videomaker.love.R;

import java.util.ArrayList;
import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
    private Context context;
    private List<StickerItem> stickers;
    private OnStickerClickListener listener;
    /**
     * Set for the list of a sticker's edit actions, null for a list of stickers.
     */
    private String[] actionLabels;
    private OpacityListener opacityListener;

    public StickerAdapter(Context context, List<StickerItem> stickers, OnStickerClickListener listener) {
        this.context = context;
        this.stickers = stickers;
        this.listener = listener;
    }

    /**
     * One item per asset path, whose id is its position in the list.
     */
    public StickerAdapter(Context context, ArrayList<String> paths, OnStickerClickListener listener) {
        // Starts from an empty list through the main constructor and fills it, overwriting each
        // item's id with its index, so the third path reports id 2.
        this(context, new ArrayList<StickerItem>(), listener);
        for (int i = 0; i < paths.size(); i++) {
            StickerItem item = new StickerItem(0, paths.get(i), null, 0, 0, 0);
            item.id = i;
            stickers.add(item);
        }
    }

    /**
     * The edit actions of the selected sticker (bigger, smaller, turns and moves), one button each;
     * a tap runs the action through the listener.
     */
    public StickerAdapter(Context context) {
        // No sticker click listener is kept; action taps reach the OpacityListener supplied later
        // through setListener.
        this(context, new ArrayList<StickerItem>(), null);
        actionLabels = context.getResources().getStringArray(R.array.sticker_actions);
    }

    public StickerAdapter setListener(OpacityListener listener) {
        this.opacityListener = listener;
        return this;
    }

    /**
     * The index is the button's position in actionLabels. With no listener, or with an index
     * outside 0 to 7, nothing happens.
     */
    private void runAction(int position) {
        if (opacityListener == null) return;
        switch (position) {
            case 0: opacityListener.onZoomIn(); break;
            case 1: opacityListener.onZoomOut(); break;
            case 2: opacityListener.onRotateLeft(); break;
            case 3: opacityListener.onRotateRight(); break;
            case 4: opacityListener.onMoveLeft(); break;
            case 5: opacityListener.onMoveRight(); break;
            case 6: opacityListener.onMoveUp(); break;
            case 7: opacityListener.onMoveDown(); break;
        }
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both layouts need the view that StickerViewHolder looks up as its button, because both
        // binding paths set a click listener on it.
        View view = LayoutInflater.from(context)
                .inflate(actionLabels != null ? R.layout.item_sticker_action : R.layout.sticker_item_preview, parent, false);
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
        if (actionLabels != null) {
            ((TextView) holder.itemView.findViewById(R.id.txt_sticker_action)).setText(actionLabels[position]);
            // The position is read when the tap happens rather than captured at bind time, so it
            // matches the row this holder shows now; a result of -1 matches no case in runAction
            // and does nothing.
            holder.button.setOnClickListener(v -> runAction(holder.getAdapterPosition()));
            return;
        }
        // Preview mode from here on. The click lambda captures this sticker, so a tap reports the
        // id of the item last bound to this holder.
        StickerItem sticker = stickers.get(position);

        // Load sticker từ assets
        Glide.with(context)
                .asBitmap()
                .load("file:///android_asset/" + sticker.fileName)
                .into(holder.image);

        // Xử lý click
        holder.button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onStickerSelected(sticker.id);
            }
        });

        adjustItemWidth(holder);
    }

    @Override
    public int getItemCount() {
        // In action mode the count comes from the label array, and the stickers list, which is
        // empty there, is ignored.
        return actionLabels != null ? actionLabels.length : stickers.size();
    }

    public interface OnStickerClickListener {
        void onStickerSelected(int stickerId);
    }

    /**
     * The sticker edit panel's listener: its opacity bar (progress 0 to 235 is opacity 20 to 255)
     * and the edit actions.
     */
    public interface OpacityListener {
        void onOpacityChanged(int progress);

        void onZoomIn();

        void onZoomOut();

        void onRotateLeft();

        void onRotateRight();

        void onMoveLeft();

        void onMoveRight();

        void onMoveUp();

        void onMoveDown();
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private ConstraintLayout button;

        public StickerViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.img_sticker);
            button = view.findViewById(R.id.btn_icon_sticker);
        }
    }

    /**
     * The context must be an Activity, since it is cast to read the display metrics. The new width
     * is written into the item's current layout params object.
     */
    public void adjustItemWidth(StickerAdapter.StickerViewHolder holder) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        // Integer division drops the remainder: a 1080 px wide screen gives 216 px items, and so
        // does a 1081 px one.
        int itemWidth = screenWidth / 5; // Chia thành 5 cột

        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        params.width = itemWidth;
    }
}
