/*
 * Lists crop ratio choices in a RecyclerView, each drawn as a box shaped like its ratio, with a
 * label and, for entries whose text names a social site, a matching icon. The selection lives in
 * selectedPosition and starts at the index passed to the constructor. A tap moves it, reports the
 * new index to the listener set through setListener, and rebinds the old and new rows so their
 * outlines swap. Box sizes come from each item's posX and posY, with a fixed base dimension on the
 * shorter side.
 */
package app.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.videoeffect.slideshow.videomaker.love.R;

import java.util.List;

public class RatioAdapter extends RecyclerView.Adapter<RatioAdapter.RatioViewHolder> {
    private Context context;
    private List<TextItem> ratios;
    /**
     * Index of the highlighted row; each bound position is compared against it to pick the outline
     * drawable.
     */
    private int selectedPosition = 0;
    /**
     * Holds the selection from before the latest tap so that row can be redrawn without its
     * highlight.
     */
    private int previousPosition = 0;
    private int cachedPosition = 0;
    private RecyclerView recyclerView;

    public RatioAdapter(Context context, List<TextItem> ratios, RecyclerView recyclerView, int pos) {
        this.context = context;
        this.ratios = ratios;
        this.recyclerView = recyclerView;
        this.selectedPosition = pos;
    }

    private OnRatioSelectedListener listener;

    public RatioAdapter setListener(OnRatioSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public RatioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_ratio_crop_new, parent, false);
        return new RatioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RatioViewHolder holder, int position) {
        holder.nameText.setText(ratios.get(position).getFontName());

        // The icon is chosen from getText, not from the shown name, by testing these substrings in
        // this order, so text containing both "Ins" and "Fb" gets the Instagram icon. Anything
        // else hides the icon with GONE so it takes no space.
        if (ratios.get(position).getText().contains("Ins")) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageResource(R.drawable.ic_instagram_crop);
        } else if (ratios.get(position).getText().contains("Fb")) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageResource(R.drawable.ic_facebook_crop);
        } else if (ratios.get(position).getText().contains("Youtube")) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageResource(R.drawable.ic_youtube_crop);
        } else if (ratios.get(position).getText().contains("Twitter")) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageResource(R.drawable.ic_twitter_crop);
        } else {
            holder.iconView.setVisibility(View.GONE);
        }

        // Xử lý click
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The old index is saved before it is overwritten so both rows are rebound;
                // tapping the row that is already selected notifies that same row twice. The index
                // used is the position this row had when it was bound.
                previousPosition = selectedPosition;
                selectedPosition = position;

                if (listener != null) {
                    listener.onRatioSelected(selectedPosition);
                }

                notifyItemChanged(selectedPosition);
                notifyItemChanged(previousPosition);
            }
        });

        if (selectedPosition == position) {
            holder.itemLayout.setBackgroundResource(R.drawable.stroke_item_ratio_select);
        } else {
            holder.itemLayout.setBackgroundResource(R.drawable.stroke_item_ratio_default);
        }

        float width, height;
        // The larger of posX and posY is scaled against the base dimension. For posX 16 and posY 9
        // with a 90 px base, height is 90 and width is 90 * 16 / 9 = 160.
        if (ratios.get(position).getPosX() > ratios.get(position).getPosY()) {
            height = context.getResources().getDimension(R.dimen._40sdp);
            width = height * ratios.get(position).getPosX() / ratios.get(position).getPosY();
        } else {
            width = context.getResources().getDimension(R.dimen._40sdp);
            height = width * ratios.get(position).getPosY() / ratios.get(position).getPosX();
        }

        // These posX values replace the box computed above: 0 gives a base-wide box twice as tall,
        // 100 a base-sized square, and 1000 a box one and a half times as tall as it is wide.
        if (ratios.get(position).getPosX() == 0) {
            width = context.getResources().getDimension(R.dimen._40sdp);
            height = width * 2 / 1;
        } else if (ratios.get(position).getPosX() == 100) {
            height = context.getResources().getDimension(R.dimen._40sdp);
            width = context.getResources().getDimension(R.dimen._40sdp);
        } else if (ratios.get(position).getPosX() == 1000) {
            width = context.getResources().getDimension(R.dimen._40sdp);
            height = width * 3 / 2;
        }

        // The float sizes are truncated to whole pixels when they are written into the row's
        // existing layout params.
        ViewGroup.LayoutParams params = holder.itemLayout.getLayoutParams();
        params.height = (int) height;
        params.width = (int) width;
        holder.itemLayout.setLayoutParams(params);
        holder.itemLayout.requestLayout();
    }

    @Override
    public int getItemCount() {
        return ratios.size();
    }

    public interface OnRatioSelectedListener {
        void onRatioSelected(int position);
    }

    public class RatioViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private ImageView iconView;
        private ConstraintLayout itemLayout;

        public RatioViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.txt_name_ratio);
            itemLayout = view.findViewById(R.id.view_item_crop);
            iconView = view.findViewById(R.id.ic_avatar);
        }
    }
}
