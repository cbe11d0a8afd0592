/*
 * Shows a list of frame entries as RecyclerView rows, each with a thumbnail loaded through Glide,
 * a selection icon and either a download button or a download animation. The adapter keeps the
 * caller's list and changes the selected flags on its elements itself. Taps are passed to the
 * listener by adapter position, and the caller then calls selectPosition, which moves the
 * selection and rebinds the old and new rows.
 */
package app.media;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.videoeffect.slideshow.videomaker.love.R;

import java.util.List;

/**
 * Fields of ServerConfig used here: imageResId is the thumbnail image, selected marks the selected
 * frame, a non-empty key or position 0 means no download is needed, and downloading shows the download
 * animation.
 */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {

    private Context context;
    private List<ServerConfig> frames;
    /**
     * Row whose flag selectPosition clears first, so it must be a valid index into frames whenever
     * selectPosition runs.
     */
    private int selectedPosition;
    private OnFrameActionListener listener;

    public FrameAdapter(Context context,List<ServerConfig> frames, OnFrameActionListener listener) {
        this.context = context;
        // The list is kept by reference, so the caller sees the selected flags that selectPosition
        // writes.
        this.frames = frames;
        this.listener = listener;
    }

    @NonNull
    @Override
    public FrameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only for layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_video_frame, parent, false);
        return new FrameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FrameViewHolder holder, int position)
    {
        ServerConfig frame = frames.get(position);

        Glide.with(context)
                .load(frame.imageResId)
                .into(holder.frameImage);

        if (frame.selected) {
            // The selection is recorded during binding. Until a selected item is bound,
            // selectedPosition stays 0.
            selectedPosition = position;
            holder.selectIcon.setImageResource(R.drawable.ic_switch);
        } else {
            holder.selectIcon.setImageResource(R.drawable.ic_switch_border);
        }

        // check if need download or not
        if (position == 0 || !TextUtils.isEmpty(frame.key)) {
            // Holders are recycled, so a row that last showed a running download could still be
            // animating unless it is cancelled here.
            holder.downloadAnimation.cancelAnimation();
            holder.downloadLayout.setVisibility(View.GONE);
            holder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            holder.downloadLayout.setVisibility(View.VISIBLE);
            if (frame.downloading) {
                holder.downloadButton.setVisibility(View.GONE);
                holder.downloadAnimation.setVisibility(View.VISIBLE);
                holder.downloadAnimation.playAnimation();
            } else {
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.downloadAnimation.cancelAnimation();
                holder.downloadAnimation.setVisibility(View.GONE);
            }
            // INVISIBLE, unlike GONE, keeps the icon's space in the layout while the download
            // controls show.
            holder.selectIcon.setVisibility(View.INVISIBLE);
        }

        // The position is read at click time, so it reflects moves since binding; it is -1
        // (NO_POSITION) if the row is being removed.
        holder.downloadButton.setOnClickListener(v -> listener.onDownloadClick(holder.getAdapterPosition()));

        holder.frameImage.setOnClickListener(v -> {
            // frame is the entry captured at bind time, so tapping the already selected frame
            // never calls onFrameClick.
            if (frame.selected) return;
            listener.onFrameClick(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return frames.size();
    }

    public class FrameViewHolder extends RecyclerView.ViewHolder {
        ImageView frameImage;
        ImageView selectIcon;
        View downloadLayout;
        View downloadButton;
        LottieAnimationView downloadAnimation;

        public FrameViewHolder(@NonNull View itemView) {
            super(itemView);
            frameImage = itemView.findViewById(R.id.image_frame);
            selectIcon = itemView.findViewById(R.id.iv_select);
            downloadLayout = itemView.findViewById(R.id.layout_download);
            downloadButton = itemView.findViewById(R.id.btn_download);
            downloadAnimation = itemView.findViewById(R.id.lottie_download);
        }
    }

    public interface OnFrameActionListener {
        void onDownloadClick(int position);

        void onFrameClick(int position);
    }

    /**
     * For example, with selectedPosition 2, selectPosition(5) clears item 2, rebinds it, marks
     * item 5 and stores 5. Passing the current index clears and resets the same flag, which leaves
     * it selected. An index outside the list throws from List.get.
     */
    public void selectPosition(int position) {
        frames.get(selectedPosition).selected = false;
        notifyItemChanged(selectedPosition);

        frames.get(position).selected = true;
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
    }
}
