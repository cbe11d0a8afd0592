/*
 * Shows a list of titles in a RecyclerView where one row is highlighted, starting with row 0. A
 * click records the old and new positions, rebinds just those two rows and then reports the new
 * index to the optional listener. The highlighted row gets black text on one background, and the
 * other rows get another color on a default background.
 */
package app.media;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soltara.filter.R;

import java.util.ArrayList;

public class TitleAdapter extends RecyclerView.Adapter<TitleAdapter.TitleViewHolder> {
    private Context context;
    private ArrayList<String> titles = new ArrayList<>();
    private int highlightColor = Color.rgb(0, 235, 232);
    /**
     * Starts at 0, so the first row is highlighted before any click. previousPosition starts at
     * -1, meaning no earlier selection.
     */
    private int selectedPosition = 0;
    private int previousPosition = -1;

    private OnItemSelectedListener listener;

    public TitleAdapter(Context context, ArrayList<String> items) {
        this.context = context;

        // The caller's list is kept by reference, not copied.
        titles = items;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(TitleViewHolder holder, final int position) {

        BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_border_layout);
        holder.titleView.setText(titles.get(position));
        // Binding decides the look purely from selectedPosition, so rebinding a row is enough to
        // repaint it after the selection changes.
        if (position == selectedPosition) {
            holder.titleView.setBackgroundResource(R.drawable.bg_item_title_item);
            holder.titleView.setTextColor(context.getResources().getColor(android.R.color.black));
        } else {
            holder.titleView.setBackgroundResource(R.drawable.bg_item_title_item_default);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.filter_color_white_alpha));
        }

        // position is captured at bind time. For example, clicking row 3 while row 1 is selected
        // sets selectedPosition to 3, rebinds rows 3 and 1, and then reports 3.
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousPosition = selectedPosition;
                selectedPosition = position;
                // Both rows must be rebound so the old highlight is cleared. Clicking the already
                // selected row rebinds it twice.
                notifyItemChanged(selectedPosition);

                if (previousPosition >= 0) {
                    notifyItemChanged(previousPosition);
                }
                if (listener != null) {
                    listener.onItemSelected(position);
                }

            }
        });
    }

    @Override
    public TitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.title_item, parent, false);
        return new TitleViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public TitleViewHolder(final View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txt_title);
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }
}
