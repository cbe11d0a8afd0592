/*
 * Shows Draft items as rounded thumbnails in a RecyclerView and reports taps to an
 * ItemClickListener by adapter position. The constructor builds one set of Glide options that
 * every bind applies to the image loaded from the item's path.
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
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.videoeffect.slideshow.videomaker.love.R;

import java.util.List;

public class DraftRecentAdapter extends RecyclerView.Adapter<DraftRecentAdapter.ThumbnailViewHolder> {

    private List<Draft> items;
    private Context context;
    private ItemClickListener listener;
    private ImageOptions requestOptions;

    public DraftRecentAdapter(Context context, List<Draft> items, ItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;

        // Built once and shared by all rows: corners are rounded with an 8-pixel radius, and the
        // same error drawable is shown while loading and when loading fails.
        requestOptions = (ImageOptions) new ImageOptions()
                .transform(new RoundedCorners(8))
                .placeholder(R.drawable.ic_image_error)
                .error(R.drawable.ic_image_error);
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbnailViewHolder holder, final int position) {
        // bind thumbnail to image view
        if (items.size() == 0)
            return;

        // Requests a 300 by 300 pixel image whatever the view size, so all thumbnails are decoded
        // at the same dimensions.
        Glide.with(context)
                .applyDefaultRequestOptions(requestOptions)
                .load(items.get(position).path)
                .override(300, 300)
                .into(holder.thumbnail);

        // The lambda keeps the position given to this bind, so a row reports the index it had when
        // it was last bound.
        holder.itemView.setOnClickListener(view -> listener.onItemClick(position));
    }

    @NonNull
    @Override
    public ThumbnailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_draft_recent, parent, false);
        return new ThumbnailViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // get number of items
        return items.size();
    }

    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;

        public ThumbnailViewHolder(@NonNull View view) {
            super(view);

            // finding elements
            thumbnail = view.findViewById(R.id.video_thumbnail);
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
