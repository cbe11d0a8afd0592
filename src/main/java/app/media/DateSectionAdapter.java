/*
 * Holds one section's date key and images, and binds view holders that are created elsewhere. The
 * owner calls bindHeader for the section's header row, and bindImage with a position counted
 * within the section, not within the whole grid. Each tile's click listener passes that position,
 * the date key, this object and the item, so the listener can change the selection and have this
 * section rebound.
 */
package app.media;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.videoeffect.slideshow.videomaker.love.R;

import java.util.List;

/**
 * One day of the picker's grid: a date header, then the day's image tiles, each showing how many
 * times the image is in the selection. A tap on a tile reports it with its place in the section.
 */
public class DateSectionAdapter {
    private final String dateKey;
    private final List<ImageItem> images;
    private final Context context;
    private final OnImageSelectedListener listener;
    /**
     * Built once and reused for every tile load of this section.
     */
    private final ImageOptions requestOptions = new ImageOptions().withDefaults().resize(200, 200);

    public interface OnImageSelectedListener {
        void onImageSelected(int positionInSection, String dateKey, DateSectionAdapter adapter, ImageItem item);
    }

    public DateSectionAdapter(String dateKey, List<ImageItem> images, Context context, OnImageSelectedListener listener) {
        this.dateKey = dateKey;
        this.images = images;
        this.context = context;
        this.listener = listener;
    }

    public String getDateKey() {
        return dateKey;
    }

    public List<ImageItem> getImages() {
        return images;
    }

    void bindHeader(HeaderHolder holder) {
        holder.dateText.setText(MediaUtils.formatDate(dateKey, "MMM dd yyyy"));
    }

    void bindImage(ImageHolder holder, int positionInSection) {
        // positionInSection must lie between 0 and images.size() - 1, or get throws.
        ImageItem item = images.get(positionInSection);
        Glide.with(context).load(item.path).apply(requestOptions).into(holder.imageView);
        // Hiding the count at zero matters because holders are recycled: a holder last bound to a
        // selected image would otherwise keep showing that image's count.
        holder.countText.setVisibility(item.selectCount > 0 ? View.VISIBLE : View.GONE);
        holder.countText.setText(String.valueOf(item.selectCount));
        // The listener is replaced on every bind, so a recycled holder reports the item it now
        // shows.
        holder.itemView.setOnClickListener(v -> listener.onImageSelected(positionInSection, dateKey, this, item));
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView dateText;

        HeaderHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.text_date);
        }
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final TextView countText;

        ImageHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);
            countText = itemView.findViewById(R.id.text_count);
        }
    }
}
