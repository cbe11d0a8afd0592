/*
 * Flattens the date sections into one row list, one header row plus one row per image for each
 * section. The row count, a row's view type and its binding all come from walking the sections in
 * insertion order, subtracting each section's size + 1 until the position falls inside one. Holder
 * creation and binding go to DateSectionAdapter.
 */
package app.media;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.videoeffect.slideshow.videomaker.love.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The picker's grid: its day sections one after another, each a header row followed by its
 * image tiles, in the order they were added.
 */
public class ImageGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_IMAGE = 1;

    /**
     * LinkedHashMap keeps the order the sections were added, which is the row order; re-adding a
     * key replaces that section in its old place.
     */
    private final Map<String, DateSectionAdapter> sections = new LinkedHashMap<>();

    public void clear() {
        sections.clear();
    }

    /**
     * Neither clear nor this method notifies the RecyclerView, so the rows on screen change only
     * after a notify call.
     */
    public void addSectionAdapter(String key, DateSectionAdapter section) {
        sections.put(key, section);
    }

    /**
     * VIEW_TYPE_HEADER for a section's first row, VIEW_TYPE_IMAGE for its tiles.
     */
    public int getViewType(int position) {
        // Example: sections of 3 and 2 images give row 0 header, 1-3 tiles, 4 header, 5-6 tiles;
        // position 5 passes the first section (5 > 3, becomes 5 - 4 = 1) and is a tile of the
        // second.
        for (DateSectionAdapter section : sections.values()) {
            if (position == 0) return VIEW_TYPE_HEADER;
            if (position <= section.getImages().size()) return VIEW_TYPE_IMAGE;
            position -= section.getImages().size() + 1;
        }
        throw new IndexOutOfBoundsException("No row at " + position);
    }

    /**
     * Redraws the tile at positionInSection of the section with dateKey.
     */
    public void updateItemSelection(String dateKey, int positionInSection) {
        // position holds the header row of each section in turn, so the tile's row is that header
        // + 1 + positionInSection; an unknown dateKey redraws nothing.
        int position = 0;
        for (Map.Entry<String, DateSectionAdapter> entry : sections.entrySet()) {
            if (entry.getKey().equals(dateKey)) {
                notifyItemChanged(position + 1 + positionInSection);
                return;
            }
            position += entry.getValue().getImages().size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_HEADER) {
            return new DateSectionAdapter.HeaderHolder(inflater.inflate(R.layout.item_date_header, parent, false));
        }
        return new DateSectionAdapter.ImageHolder(inflater.inflate(R.layout.item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        for (DateSectionAdapter section : sections.values()) {
            if (position == 0) {
                // The casts hold because onCreateViewHolder built the holder from the view type
                // getViewType gave for the same position.
                section.bindHeader((DateSectionAdapter.HeaderHolder) holder);
                return;
            }
            if (position <= section.getImages().size()) {
                // position - 1 skips the header, giving the image's index within its section.
                section.bindImage((DateSectionAdapter.ImageHolder) holder, position - 1);
                return;
            }
            position -= section.getImages().size() + 1;
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (DateSectionAdapter section : sections.values()) {
            // An empty section still counts its header row.
            count += section.getImages().size() + 1;
        }
        return count;
    }
}
