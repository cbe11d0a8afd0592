package app.media;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * The video rows of Home's "My videos" page: the rows of VideoAdapter, told to the page through
 * its own listener. The selection mode lasts while a video is selected; each tap that changes the
 * selection is reported with onItemSelectionToggled, which brings the count to Home's toolbar.
 */
public class VideoListAdapter extends VideoAdapter {
    private final OnItemActionListener itemListener;

    public VideoListAdapter(Context context, List<Video> videos, OnItemActionListener listener) {
        super(context, videos, new OnVideoActionListener() {
            @Override
            public void onSelectionChanged(int selectedCount) {
                // Only whether anything is selected reaches the page, not the count.
                listener.onSelectionChanged(selectedCount > 0);
            }

            @Override
            public void onOptionsClick(View view, int position) {
                listener.showItemMenu(view, position);
            }

            @Override
            public void playVideoInApp(int position) {
                listener.playVideo(position);
            }

            @Override
            public void setEmptyState(boolean isEmpty) {
                // The page shows its empty view itself after loading and deleting.
            }
        });
        this.itemListener = listener;
    }

    public void removeAt(int position) {
        // The position is an index in the caller's list.
        removeItemAt(position);
    }

    @Override
    public boolean isSelectionMode() {
        // The mode follows the selection and ignores the selectionMode field. Deselecting the last
        // video ends it, and setSelectionMode has no effect on the rows.
        return getSelectedCount() > 0;
    }

    @Override
    protected void toggleSelection(int index) {
        // The rows are refreshed and the count is reported before the toggled index goes out.
        super.toggleSelection(index);
        itemListener.onItemSelectionToggled(index);
    }

    public interface OnItemActionListener {
        void onSelectionChanged(boolean hasSelection);

        void playVideo(int position);

        void showItemMenu(View view, int position);

        void onItemSelectionToggled(int position);
    }
}
