/*
 * Walks through making a slideshow on Robolectric, with a SlideshowHost that supplies the app and
 * its photo files. It covers the picker's folders, date rows and selection counts, the timeline
 * that Next builds in selection order, and the editor's clip list and exit dialog. The
 * TransitionTimeline singleton is the shared state: opening the picker empties it and Next fills
 * it. The last test holds back the picker's AsyncTask work to show that Back can happen before
 * that work has run.
 */
package com.media.soltara.slideshow.ui;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.media.soltara.slideshow.host.SlideshowHost;
import com.mivitro.core.TimelineItem;
import com.mivitro.core.TransitionTimeline;
import com.videoeffect.slideshow.videomaker.love.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.media.ImagePickerFragment;
import app.media.MediaUtils;

import static com.media.soltara.slideshow.host.SlideshowHost.row;
import static com.media.soltara.slideshow.host.SlideshowHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The three jobs of making a slideshow, from Home: pick photos, fill the timeline, edit it.
 */
@RunWith(RobolectricTestRunner.class)
public class MakeSlideshowTest {
    private SlideshowHost host;

    @Before
    public void setUp() throws Exception {
        // A new host for each test, so each test starts from the same photos and files.
        host = new SlideshowHost();
    }

    private static String text(View root, int id) {
        // Reads a TextView's text under the given root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void createOpensPickerWithFoldersDaysAndSelection() {
        // A leftover clip, so the test can show that opening the picker clears the timeline.
        TransitionTimeline.getInstance().add(new TimelineItem(host.images[0]));
        MainActivity activity = host.openPicker();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_layout) instanceof ImagePickerFragment);
        assertEquals(0, TransitionTimeline.getInstance().size());

        RecyclerView folders = activity.findViewById(R.id.rv_folders);
        // Three folder rows, with All first.
        assertEquals(3, folders.getAdapter().getItemCount());
        assertEquals("All", text(row(activity.findViewById(R.id.view_folder), R.id.rv_folders, 0), R.id.folder_name));
        // All: the newest day (c), then the day of b, d and a, each under its date.
        RecyclerView grid = activity.findViewById(R.id.rv_images);
        // Six rows: a date header at 0, c at 1, a header at 2, then b, d and a at 3 to 5.
        assertEquals(6, grid.getAdapter().getItemCount());
        assertEquals("Sep 14 2020", text(row(activity.getWindow().getDecorView(), R.id.rv_images, 0), R.id.text_date));

        View screen = activity.getWindow().getDecorView();
        tap(screen, R.id.rv_images, 1);
        // Tapping c twice selects it twice: the strip gets two entries and c's row shows a count
        // of 2.
        tap(screen, R.id.rv_images, 1);
        RecyclerView strip = activity.findViewById(R.id.rv_images_selected);
        assertEquals(2, strip.getAdapter().getItemCount());
        // The count label's text has padding, which trim removes.
        assertEquals("Selected 2/200", text(activity.getWindow().getDecorView(), R.id.image_count).trim());
        assertEquals("2", text(row(screen, R.id.rv_images, 1), R.id.text_count));

        // Removing the first strip entry drops c's count to 1.
        row(screen, R.id.rv_images_selected, 0).findViewById(R.id.btn_remove).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, strip.getAdapter().getItemCount());
        assertEquals("1", text(row(screen, R.id.rv_images, 1), R.id.text_count));
    }

    /**
     * Picks c, d, a in that order and presses Next.
     */
    private Intent pickThreeAndNext(MainActivity activity) {
        View screen = activity.getWindow().getDecorView();
        tap(screen, R.id.rv_images, 1);
        tap(screen, R.id.rv_images, 4);
        tap(screen, R.id.rv_images, 5);
        // Next fills the timeline and starts the editor.
        activity.findViewById(R.id.tv_next).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void nextFillsTimelineInSelectionOrderAndOpensEditor() {
        Intent editor = pickThreeAndNext(host.openPicker());

        assertEquals(PreviewActivity.class.getName(), editor.getComponent().getClassName());
        // The editor intent always carries the has_video_frame extra.
        assertTrue(editor.hasExtra("has_video_frame"));
        List<TimelineItem> items = TransitionTimeline.getInstance().getItems();
        assertEquals(3, items.size());
        // The timeline follows selection order: c is images[2], d is images[3] and a is images[0].
        assertEquals(host.images[2], items.get(0).path);
        assertEquals(host.images[3], items.get(1).path);
        assertEquals(host.images[0], items.get(2).path);
        for (TimelineItem item : items) {
            // Each clip gets 3 s and a transition.
            assertEquals(3, item.duration);
            assertNotNull(item.transition);
        }
    }

    @Test
    public void editorShowsClipsAndBackAsksThenExitLeaves() {
        Intent intent = pickThreeAndNext(host.openPicker());
        PreviewActivity editor = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        View screen = editor.getWindow().getDecorView();

        // Two leading placeholders, the three clips, one trailing placeholder.
        assertEquals(6, ((RecyclerView) editor.findViewById(R.id.rv_preview)).getAdapter().getItemCount());
        // Row 2 is the first clip, after the two placeholders.
        assertEquals("0:03", text(row(screen, R.id.rv_preview, 2), R.id.text_duration));
        // The last clip, at row 4, shows no duration.
        assertEquals(View.GONE, row(screen, R.id.rv_preview, 4).findViewById(R.id.text_duration).getVisibility());
        assertEquals("0:06", text(screen, R.id.text_total_time));

        editor.onBackPressed();
        // Back opens the exit dialog instead of finishing the editor.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExitPreviewDialog);
        assertFalse(editor.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(editor.isFinishing());
    }

    /**
     * Back from the picker before its background work ends: the work ends quietly after it.
     */
    @Test
    public void backBeforeThePickerHasLoadedLeavesItQuietly() {
        List<Runnable> pending = new ArrayList<>();
        // AsyncTask work is queued instead of run, so Back can come before the picker has loaded.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(host.app, MainActivity.class).putExtra("start_home", true)).setup().get();
        activity.findViewById(R.id.btn_create).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_layout) instanceof HomeFragment);

        // Runs the held work after the picker has gone, over a copy of the list, so that tasks
        // queued while running cannot change the list being walked.
        for (Runnable task : new ArrayList<>(pending)) task.run();
        shadowOf(Looper.getMainLooper()).idle();
        // The work still finished: the default music file was copied.
        assertTrue(new File(MediaUtils.getMusicDirPath(), "Default music.mp3").exists());
    }
}
