package app.media;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.videoeffect.slideshow.videomaker.love.R;

import java.util.List;

/**
 * The rows of ListChoiceDialog: each option's title with a radio mark on the selected one. A tap
 * tells the listener first and only then moves the selection to the tapped row, so the listener
 * still sees which row was selected before (ListChoiceDialog closes on a tap of that row).
 */
public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionHolder> {
    private final List<BitrateOption> options;
    private final OptionClickListener listener;

    public interface OptionClickListener {
        void onOptionClick(int position);
    }

    /**
     * The list is held, not copied: a tap writes the selected flags into the caller's own options.
     */
    public OptionAdapter(List<BitrateOption> options, OptionClickListener listener) {
        this.options = options;
        this.listener = listener;
    }

    @NonNull
    @Override
    public OptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OptionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_option, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OptionHolder holder, int position) {
        BitrateOption option = options.get(position);
        holder.title.setText(option.title);
        holder.radio.setChecked(option.selected);
        holder.itemView.setOnClickListener(v -> {
            // Read at tap time, since the holder may have been rebound to another row after this
            // bind.
            int clicked = holder.getAdapterPosition();
            if (clicked == RecyclerView.NO_POSITION) return;
            listener.onOptionClick(clicked);
            // Clear every flag first so that exactly one option ends up selected.
            for (BitrateOption item : options) {
                item.selected = false;
            }
            options.get(clicked).selected = true;
            // Rebind the whole list, because the row that lost the mark is not tracked.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    static class OptionHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final RadioButton radio;

        OptionHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.text_option);
            radio = itemView.findViewById(R.id.radio_option);
        }
    }
}
