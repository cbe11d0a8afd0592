/*
 * Binds background choices to RecyclerView cells, five to a screen width; position 0 is an
 * add-background tile and the others show a drawable with a download state. Each bind resets the
 * download button, the Lottie animation and the image's enabled flag from the item's path and
 * downloading fields. Taps on the image then go to onPreviewClick and taps on the button go to
 * onDownloadClick, each with the holder's current adapter position.
 */
package app.media;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.videoeffect.slideshow.videomaker.love.R;

import java.util.List;

public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder> {
    private List<BackgroundImage> items;
    private Context context;
    private OnItemActionListener listener;

    /**
     * The listener is called without a null check on every tap, so it must not be null.
     */
    public BackgroundAdapter(Context context, List<BackgroundImage> items, OnItemActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull BackgroundViewHolder holder, int position) {
        BackgroundImage image = this.items.get(position);
        // Position 0 always shows the add icon, whatever its own imageResId holds.
        holder.imageView.setImageResource(position == 0 ? R.drawable.ic_add_background : image.imageResId);
        // An empty path means the image is not on the device yet; such items other than
        // position 0 are disabled for preview until it is.
        if (TextUtils.isEmpty(image.path)) {
            // The first tile stays tappable even without a path and shows neither the button nor
            // the animation.
            if (position == 0) {
                holder.downloadButton.setVisibility(View.GONE);
                holder.downloadAnimation.cancelAnimation();
                holder.downloadAnimation.setVisibility(LottieAnimationView.GONE);
                holder.imageView.setEnabled(true);
            } else {
                // The adapter only reads the downloading flag when it binds, so code that changes
                // the flag must rebind the item before the cell switches between the button and
                // the animation.
                if (image.downloading) {
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.downloadAnimation.setVisibility(LottieAnimationView.VISIBLE);
                    holder.downloadAnimation.playAnimation();
                } else {
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.downloadAnimation.cancelAnimation();
                    holder.downloadAnimation.setVisibility(LottieAnimationView.GONE);
                }
                holder.imageView.setEnabled(false);
            }
        } else {
            // Every branch sets all three views because holders are recycled; leaving one out
            // would keep a previous item's button or animation on screen.
            holder.downloadAnimation.cancelAnimation();
            holder.downloadAnimation.setVisibility(LottieAnimationView.GONE);
            holder.downloadButton.setVisibility(View.GONE);
            holder.imageView.setEnabled(true);
        }
        // The position is read when the tap happens, not captured at bind time, so it follows
        // later moves; it can be NO_POSITION (-1) while the item is being removed.
        holder.imageView.setOnClickListener(view -> {
            listener.onPreviewClick(holder.getAdapterPosition());
        });
        holder.downloadButton.setOnClickListener(view -> {
            listener.onDownloadClick(holder.getAdapterPosition());
        });
        setItemWidth(holder);
    }

    @Override
    @androidx.annotation.NonNull
    public BackgroundViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_background_image, parent, false);
        return new BackgroundViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    // Shows five items across the screen width
    public void setItemWidth(BackgroundViewHolder holder) {
        // The context must be an Activity for the cast below.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels / 5;
        holder.itemView.getLayoutParams().width = width;
    }

    public interface OnItemActionListener {
        void onDownloadClick(int position);

        void onPreviewClick(int position);
    }

    public class BackgroundViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        View downloadButton;
        LottieAnimationView downloadAnimation;

        public BackgroundViewHolder(@androidx.annotation.NonNull View view) {
            super(view);
            imageView = view.findViewById(R.id.image_view);
            downloadButton = view.findViewById(R.id.btn_download);
            downloadAnimation = view.findViewById(R.id.lottie_download);
        }
    }
}
