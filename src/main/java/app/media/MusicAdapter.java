package app.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.media.bstech.slideshow.view.RangeSeekBar;
import com.videoeffect.slideshow.videomaker.love.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of one music page. A track not on the device yet shows a download control; the chosen row
 * opens with its trim marks (ms), a play/pause button and a button to use the track.
 * The rows are the list given to the constructor; addItems keeps every loaded track aside, and
 * setSearchText fills the rows with those whose title holds the search text.
 */
public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicViewHolder> {
    private final Context context;
    /**
     * This is the caller's own list, not a copy. setSearchText clears and refills it, so the
     * caller sees the filtered rows too.
     */
    private final List<MusicItem> items;
    private final List<MusicItem> allItems = new ArrayList<>();
    private final Listener listener;
    private MusicItem selectedItem;
    private int playingIndex = -1;
    private boolean playing = false;
    /**
     * These marks belong to the chosen row only. One pair serves the whole adapter, since only
     * that row shows its trim panel and buttons.
     */
    private int startTime;
    private int endTime;

    public MusicAdapter(Context context, List<MusicItem> items, Listener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public interface Listener {
        /** Play or pause the chosen row's track. */
        void onItemClicked(MusicItem item, int startMs, int endMs);

        /** Load and play the row at index, newly chosen. */
        void onItemPlaying(int index, int startMs, int endMs);

        void onDownloadRequested(int position, MusicItem item);

        /** The trim marks of the row at index moved. */
        void onRangeChanged(int index, int startMs, int endMs);

        /** Use the row's track between its marks. */
        void onUseTrack(int index, int startMs, int endMs, MusicItem item);
    }

    public void addItems(List<MusicItem> newItems) {
        // Only the kept list grows and nothing is notified; the rows change at the next
        // setSearchText. Duplicates are kept as given.
        allItems.addAll(newItems);
    }

    /**
     * Every loaded track, whatever the search shows.
     */
    public List<MusicItem> getItems() {
        return allItems;
    }

    /**
     * Shows the tracks whose title contains text, ignoring case; an empty text shows all. The
     * chosen track stays chosen if it is still shown.
     */
    public void setSearchText(String text) {
        String query = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        items.clear();
        for (MusicItem item : allItems) {
            // A track with a null title is never shown, even when the query is empty.
            if (item.title != null && item.title.toLowerCase(Locale.ROOT).contains(query)) items.add(item);
        }
        // This is -1 when nothing is chosen or the chosen track is filtered out, which hides every
        // trim panel. The marks themselves are kept.
        playingIndex = items.indexOf(selectedItem);
        notifyDataSetChanged();
    }

    public int getPlayingIndex() {
        return playingIndex;
    }

    public void setPlaying(boolean playing, int index) {
        this.playing = playing;
        // The flag is stored even for an index outside the rows. Only that one row is rebound to
        // show play or pause.
        if (index >= 0 && index < items.size()) notifyItemChanged(index);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @androidx.annotation.NonNull
    @Override
    public MusicViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music, parent, false);
        MusicViewHolder holder = new MusicViewHolder(view);
        view.setOnClickListener(v -> onRowClicked(holder.getAdapterPosition()));
        holder.playButton.setOnClickListener(v -> listener.onItemClicked(items.get(holder.getAdapterPosition()), startTime, endTime));
        holder.useButton.setOnClickListener(v -> listener.onUseTrack(holder.getAdapterPosition(), startTime, endTime, items.get(holder.getAdapterPosition())));
        // Only the chosen row's bar is visible, so the adapter-wide marks written here always
        // belong to that row.
        holder.rangeSeekBar.setOnRangeSeekBarChangeListener((bar, start, end) -> {
            startTime = start;
            endTime = end;
            holder.startText.setText(MediaUtils.formatTimeShort(start));
            holder.endText.setText(MediaUtils.formatTimeShort(end));
            listener.onRangeChanged(holder.getAdapterPosition(), start, end);
        });
        return holder;
    }

    public void onRowClicked(int position) {
        // NO_POSITION (-1) comes from a holder that is being removed or rebound, and such taps are
        // dropped.
        if (position < 0) return;
        MusicItem item = items.get(position);
        if (item.isRemote) {
            // While the track is downloading, taps on its row do nothing.
            if (!item.downloading) listener.onDownloadRequested(position, item);
            return;
        }
        if (position == playingIndex) {
            listener.onItemClicked(item, startTime, endTime);
            return;
        }
        // A newly chosen row opens with its marks at the ends of the track.
        int previous = playingIndex;
        playingIndex = position;
        selectedItem = item;
        // A newly chosen row starts paused and shows play until setPlaying reports otherwise.
        playing = false;
        startTime = 0;
        // The duration in ms is narrowed to int. For example, a 3 min 30 s track gives 210000.
        endTime = (int) item.duration;
        // The previous row is rebound so its trim panel closes. After a search it may no longer
        // exist, hence the bound check.
        if (previous >= 0 && previous < items.size()) notifyItemChanged(previous);
        notifyItemChanged(position);
        listener.onItemPlaying(position, startTime, endTime);
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull MusicViewHolder holder, int position) {
        MusicItem item = items.get(position);
        boolean chosen = position == playingIndex;
        holder.titleText.setText(item.title);
        holder.durationText.setText(MediaUtils.formatTimeShort(item.duration));
        holder.downloadButton.setVisibility(item.isRemote && !item.downloading ? View.VISIBLE : View.GONE);
        holder.downloadProgress.setVisibility(item.downloading ? View.VISIBLE : View.GONE);
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, chosen ? R.color.selection_bar : R.color.white));
        holder.trimLayout.setVisibility(chosen ? View.VISIBLE : View.GONE);
        // Rows that are not chosen stop here. Their trim views keep stale values but stay hidden.
        if (!chosen) return;
        // The range is set before the marks so that they land on this track's scale.
        holder.rangeSeekBar.setRangeValues(0, (int) item.duration);
        holder.rangeSeekBar.setSelectedMinValue(startTime);
        holder.rangeSeekBar.setSelectedMaxValue(endTime);
        holder.startText.setText(MediaUtils.formatTimeShort(startTime));
        holder.endText.setText(MediaUtils.formatTimeShort(endTime));
        holder.playButton.setText(playing ? R.string.pause : R.string.play);
        holder.playButton.setBackgroundColor(ContextCompat.getColor(context, playing ? R.color.button_pause : R.color.button_play));
    }

    public class MusicViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView durationText;
        View downloadButton;
        View downloadProgress;
        View trimLayout;
        RangeSeekBar<Integer> rangeSeekBar;
        TextView startText;
        TextView endText;
        TextView playButton;
        View useButton;

        public MusicViewHolder(@androidx.annotation.NonNull View view) {
            super(view);
            titleText = view.findViewById(R.id.text_title);
            durationText = view.findViewById(R.id.text_duration);
            downloadButton = view.findViewById(R.id.btn_download);
            downloadProgress = view.findViewById(R.id.progress_download);
            trimLayout = view.findViewById(R.id.layout_trim);
            rangeSeekBar = view.findViewById(R.id.range_seek_bar);
            startText = view.findViewById(R.id.text_start);
            endText = view.findViewById(R.id.text_end);
            playButton = view.findViewById(R.id.btn_play);
            useButton = view.findViewById(R.id.btn_use);
        }
    }
}
