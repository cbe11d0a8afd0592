package app.media;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.videoeffect.slideshow.videomaker.love.R;

import java.util.List;

/**
 * Font cells, each name written in its own font: an empty path is the default font, the last
 * bundledCount entries are asset fonts, the others font files. A tap reports the font.
 */
public class FontAdapter extends RecyclerView.Adapter<FontViewHolder> {
    private final Context context;
    private final List<FontItem> fonts;
    private final int bundledCount;
    private OnFontSelectListener listener;

    public interface OnFontSelectListener {
        void onFontChanged(Typeface typeface);
    }

    public FontAdapter(Context context, List<FontItem> fonts, int bundledCount) {
        this.context = context;
        this.fonts = fonts;
        this.bundledCount = bundledCount;
    }

    public FontAdapter setOnFontSelectListener(OnFontSelectListener listener) {
        this.listener = listener;
        return this;
    }

    Typeface typefaceAt(int position) {
        String path = fonts.get(position).getSubtitle();
        if (path.isEmpty()) {
            return Typeface.DEFAULT;
        }
        if (position >= fonts.size() - bundledCount) {
            return Typeface.createFromAsset(context.getAssets(), path);
        }
        return Typeface.createFromFile(path);
    }

    @NonNull
    @Override
    public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FontViewHolder(LayoutInflater.from(context).inflate(R.layout.item_font, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final FontViewHolder holder, int position) {
        holder.titleView.setText(fonts.get(position).getTitle());
        holder.titleView.setTypeface(typefaceAt(position));
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onFontChanged(typefaceAt(holder.getAdapterPosition()));
        });
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }
}
