/*
 * Lists the tracks of the shared MusicPlaylist singleton and adds a delete button to each row,
 * whose clicks go to the listener passed to the constructor.
 */
package app.media;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.media.soltara.slideshow.MusicPlaylist;
import com.videoeffect.slideshow.videomaker.love.R;

public class MusicSlideAdapter extends RecyclerView.Adapter<MusicSlideAdapter.MusicViewHolder> {
  /**
   * This must be non-null because the click handler calls it without a check.
   */
  private OnItemDeleteListener listener;

  public MusicSlideAdapter(OnItemDeleteListener listener) {
    this.listener = listener;
  }

  public class MusicViewHolder extends RecyclerView.ViewHolder {
    TextView title;
    TextView duration;
    View deleteButton;

    public MusicViewHolder(@androidx.annotation.NonNull View view) {
      super(view);
      title = view.findViewById(R.id.music_title);
      duration = view.findViewById(R.id.music_duration);
      deleteButton = view.findViewById(R.id.btn_delete);
    }
  }

  @Override
  public void onBindViewHolder(@androidx.annotation.NonNull MusicViewHolder holder, final int position) {
    // Rows read the playlist singleton directly, so the row count and the shown tracks follow
    // whatever the playlist holds at bind time.
    MusicPlaylist musicPlaylist = MusicPlaylist.getInstance();
    MusicTrack track = musicPlaylist.getTrack(position);
    holder.title.setText(track.title);
    // The duration is shown as the text returned by MediaUtils.formatDuration.
    holder.duration.setText(MediaUtils.formatDuration(track.duration));
    // The position is read when the button is clicked, not when the row is bound, so clicks after
    // items have moved report the current index. RecyclerView can return NO_POSITION (-1) here.
    holder.deleteButton.setOnClickListener(v -> listener.onDeleteClick(holder.getAdapterPosition()));
  }

  @androidx.annotation.NonNull
  @Override
  public MusicViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup viewGroup, int viewType) {
    View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_music_slide, viewGroup, false);
    return new MusicViewHolder(view);
  }

  @Override
  public int getItemCount() {
    return MusicPlaylist.getInstance().getTrackCount();
  }

  public interface OnItemDeleteListener {
    void onDeleteClick(int position);
  }
}
