/*
 * Checks the picker's selection rules on the screen that SlideshowHost opens. These are the cap on
 * selected photos, the strip order that Next copies into TransitionTimeline, the refusal of Next
 * with a single photo, and the count FolderAdapter shows for a folder with no images. Each test
 * gets a fresh host and MainActivity from setUp, and the tests pick grid rows by adapter position.
 */
package com.media.soltara.slideshow.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.media.soltara.slideshow.host.SlideshowHost;
import com.mivitro.core.TransitionTimeline;
import com.videoeffect.slideshow.videomaker.love.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import app.media.Folder;
import app.media.FolderAdapter;
import app.media.ItemMoveCallback;
import app.media.ItemMoveListener;

import static com.media.soltara.slideshow.host.SlideshowHost.row;
import static com.media.soltara.slideshow.host.SlideshowHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickerRulesTest {
    private SlideshowHost host;
    private MainActivity activity;
    private View screen;

    @Before
    public void setUp() throws Exception {
        host = new SlideshowHost();
        activity = host.openPicker();
        // The decor view is the root in which row and tap look up the RecyclerViews by id.
        screen = activity.getWindow().getDecorView();
    }

    @Test
    public void selectionStopsAtTheCap() {
        View tile = row(screen, R.id.rv_images, 1);
        // The same tile is clicked 201 times and each click adds another strip entry. The strip
        // therefore ends at the cap of 200, and the last click is refused with the toast.
        for (int i = 0; i < 201; i++) tile.performClick();

        assertEquals(200, ((RecyclerView) activity.findViewById(R.id.rv_images_selected)).getAdapter().getItemCount());
        assertEquals(host.app.getString(R.string.msg_cannot_select_more_picture), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dragInTheStripSetsTheTimelineOrder() {
        // Rows 1, 4 and 5 select c, d and a in that order, so the strip starts as c, d, a.
        tap(screen, R.id.rv_images, 1);
        tap(screen, R.id.rv_images, 4);
        tap(screen, R.id.rv_images, 5);
        RecyclerView strip = activity.findViewById(R.id.rv_images_selected);
        row(screen, R.id.rv_images_selected, 0);
        // onMove is called directly with the holders at positions 0 and 2, in place of a touch
        // drag. Moving c from the front to the end leaves d, a, c, and Next copies that order into
        // the timeline.
        new ItemMoveCallback((ItemMoveListener) strip.getAdapter()).onMove(strip,
                strip.findViewHolderForAdapterPosition(0), strip.findViewHolderForAdapterPosition(2));
        activity.findViewById(R.id.tv_next).performClick();

        // c, d, a with c dragged to the end.
        assertEquals(host.images[3], TransitionTimeline.getInstance().getItem(0).path);
        assertEquals(host.images[0], TransitionTimeline.getInstance().getItem(1).path);
        assertEquals(host.images[2], TransitionTimeline.getInstance().getItem(2).path);
    }

    @Test
    public void nextWithOnePhotoShowsTheMessageAndStartsNothing() {
        tap(screen, R.id.rv_images, 1);
        activity.findViewById(R.id.tv_next).performClick();

        // One photo is below what Next accepts, so it only shows the message.
        assertEquals(host.app.getString(R.string.msg_not_enough_image), ShadowToast.getTextOfLatestToast());
        // No activity is started and the timeline stays empty, so a refused Next leaves nothing
        // half set up for the editor.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, TransitionTimeline.getInstance().size());
    }

    /**
     * A folder whose images are gone by the time it is listed shows with a count of 0.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void aFolderWithoutImagesShowsACountOfZero() {
        Folder gone = new Folder(9, "Gone", "/gone");
        // FolderAdapter gets the activity, a list holding only the folder with no images, and null
        // as its third argument.
        RecyclerView.Adapter adapter = new FolderAdapter(activity, new ArrayList<>(Arrays.asList(gone)), null);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(activity.findViewById(R.id.rv_folders), 0);
        adapter.onBindViewHolder(holder, 0);
        // Binding position 0 must write the count 0 into the view with the id folder_path.
        assertEquals("0", ((TextView) holder.itemView.findViewById(R.id.folder_path)).getText().toString());
    }
}
