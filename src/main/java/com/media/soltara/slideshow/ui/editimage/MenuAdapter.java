/*
 * Binds a caller-owned list of EditMenuItem entries to rows inflated from item_edit_menu. One
 * flag, fixed at construction, hides every title, and taps go to a single listener that may be set
 * or replaced at any time.
 */
package com.media.soltara.slideshow.ui.editimage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.videoeffect.slideshow.videomaker.love.R;

import java.util.List;

/**
 * The editor's bottom menu: an icon with its title per entry; a tap reports the entry's position.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {
    private final Context context;
    /**
     * Stored as given, not copied, so changes the caller makes appear on later binds. The adapter
     * itself never calls notify.
     */
    private final List<EditMenuItem> items;
    private final boolean hideTitles;
    /**
     * Null until setListener is called; taps before that are dropped by the null check in the
     * click handler.
     */
    private OnMenuClickListener listener;

    public interface OnMenuClickListener {
        void onMenuItemClick(int position);
    }

    public MenuAdapter(Context context, List<EditMenuItem> items, boolean hideTitles) {
        this.context = context;
        this.items = items;
        this.hideTitles = hideTitles;
    }

    public void setListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MenuViewHolder(LayoutInflater.from(context).inflate(R.layout.item_edit_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final MenuViewHolder holder, int position) {
        EditMenuItem item = items.get(position);
        holder.icon.setImageResource(item.icon);
        holder.title.setText(item.title);
        holder.title.setVisibility(hideTitles ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time rather than captured at bind, so it follows the row
            // if items shift. RecyclerView gives -1 here while the holder is being removed, and
            // the listener receives that value.
            if (listener != null) listener.onMenuItemClick(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class MenuViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        MenuViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.img_menu_icon);
            title = view.findViewById(R.id.txt_menu_title);
        }
    }
}
