/*
 * Checks PreviewActivity's editing rules against a timeline set up before each test. The rules
 * cover deleting clips while keeping at least two, inserting picked photos after the chosen clip,
 * what the strip's pad rows choose, and the preview's shape for each video ratio. Each test acts
 * on the screen, then reads the clips back from the TransitionTimeline singleton. In the strip
 * rv_preview, clips follow two leading pad rows and precede one trailing pad, so clip i sits at
 * adapter position i + 2. For example, three clips give six rows.
 */
package com.media.soltara.slideshow.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.media.soltara.slideshow.TransitionRegistry;
import com.media.soltara.slideshow.host.SlideshowHost;
import com.mivitro.core.TimelineItem;
import com.mivitro.core.TransitionTimeline;
import com.videoeffect.slideshow.videomaker.love.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.media.ImagePickerFragment;

import static com.media.soltara.slideshow.host.SlideshowHost.row;
import static com.media.soltara.slideshow.host.SlideshowHost.tap;
import static com.media.soltara.slideshow.host.SlideshowHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EditorRulesTest {
    private SlideshowHost host;

    @Before
    public void setUp() throws Exception {
        host = new SlideshowHost();
        // Resets the shared timeline to images[2], images[3] and images[0], each of duration 3
        // with transition 7, so every test starts from the same clips.
        TransitionTimeline timeline = TransitionTimeline.getInstance();
        timeline.clear();
        for (int i : new int[]{2, 3, 0}) {
            timeline.add(new TimelineItem(host.images[i], 3, TransitionRegistry.getTransition(7)));
        }
    }

    private PreviewActivity openEditor(int ratio) {
        Intent intent = new Intent(host.app, PreviewActivity.class).putExtra("video_ratio", ratio);
        // visible() attaches the window so the strip and preview are laid out and their rows and
        // sizes exist.
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().visible().get();
    }

    private static String path(int index) {
        return TransitionTimeline.getInstance().getItem(index).path;
    }

    @Test
    public void deleteRemovesTheClipButKeepsTwo() {
        PreviewActivity editor = openEditor(0);
        View screen = editor.getWindow().getDecorView();
        // Position 3 is clip 1, images[3]. Removing it leaves images[2] and images[0], and for
        // these two clips the total label must read 0:03.
        row(screen, R.id.rv_preview, 3).findViewById(R.id.btn_delete).performClick();

        assertEquals(2, TransitionTimeline.getInstance().size());
        assertEquals(host.images[0], path(1));
        assertEquals("0:03", ((TextView) editor.findViewById(R.id.text_total_time)).getText().toString());

        // Position 2 is now clip 0. With two clips left the delete is refused and the keep-two
        // message is shown as a toast.
        row(screen, R.id.rv_preview, 2).findViewById(R.id.btn_delete).performClick();
        assertEquals(2, TransitionTimeline.getInstance().size());
        assertEquals(host.app.getString(R.string.msg_keep_two_photos), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addedPhotosGoInAfterTheChosenClip() {
        PreviewActivity editor = openEditor(0);
        View screen = editor.getWindow().getDecorView();
        // The second clip is chosen, then the first is deleted: the chosen clip is now the first.
        tap(screen, R.id.rv_preview, 3);
        row(screen, R.id.rv_preview, 2).findViewById(R.id.btn_delete).performClick();
        // Add photos opens the picker fragment in main_layout; waitFor holds until its grid has
        // loaded.
        editor.findViewById(R.id.btn_add_photos).performClick();
        editor.getSupportFragmentManager().executePendingTransactions();
        assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.main_layout) instanceof ImagePickerFragment);
        RecyclerView grid = editor.findViewById(R.id.rv_images);
        waitFor(() -> grid.getAdapter().getItemCount() > 0);

        // Grid position 3 yields images[1]. It goes in right after the chosen clip at index 0,
        // giving images[3], images[1], images[0] and a strip of six rows.
        tap(screen, R.id.rv_images, 3);
        editor.findViewById(R.id.tv_next).performClick();
        editor.getSupportFragmentManager().executePendingTransactions();

        assertFalse(editor.getSupportFragmentManager().findFragmentById(R.id.main_layout) instanceof ImagePickerFragment);
        assertEquals(3, TransitionTimeline.getInstance().size());
        assertEquals(host.images[3], path(0));
        assertEquals(host.images[1], path(1));
        assertEquals(host.images[0], path(2));
        assertEquals(6, ((RecyclerView) editor.findViewById(R.id.rv_preview)).getAdapter().getItemCount());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void thePadsInARowThatShowedAClipChooseTheLastAndFirstClips() {
        PreviewActivity editor = openEditor(0);
        View screen = editor.getWindow().getDecorView();
        // row makes position 2 laid out; its holder, first showing clip 0, is then rebound by
        // hand.
        row(screen, R.id.rv_preview, 2);
        RecyclerView strip = editor.findViewById(R.id.rv_preview);
        RecyclerView.ViewHolder reused = strip.findViewHolderForAdapterPosition(2);
        // The strip binds a row that showed a clip to its trailing pad, then to a leading pad;
        // each time the row is tapped and a photo added after the chosen clip.
        String first = path(0);
        for (int pad : new int[]{5, 0}) {
            ((RecyclerView.Adapter) strip.getAdapter()).bindViewHolder(reused, pad);
            reused.itemView.performClick();
            editor.findViewById(R.id.btn_add_photos).performClick();
            editor.getSupportFragmentManager().executePendingTransactions();
            RecyclerView grid = editor.findViewById(R.id.rv_images);
            waitFor(() -> grid.getAdapter().getItemCount() > 0);
            tap(screen, R.id.rv_images, 3);
            editor.findViewById(R.id.tv_next).performClick();
            editor.getSupportFragmentManager().executePendingTransactions();
        }

        assertEquals(5, TransitionTimeline.getInstance().size());
        assertEquals(first, path(0));
        assertEquals(host.images[1], path(1));
        assertEquals(host.images[1], path(4));
    }

    @Test
    public void previewTakesTheShapeOfTheVideoRatio() {
        // Ratio 2 gives a square preview with a positive width.
        ViewGroup.LayoutParams square = openEditor(2).findViewById(R.id.gl_view).getLayoutParams();
        assertTrue(square.width > 0);
        assertEquals(square.width, square.height);

        ViewGroup.LayoutParams wide = openEditor(0).findViewById(R.id.gl_view).getLayoutParams();
        // Ratio 0 keeps 1280:720, so a width of 1280 gives a height of 720, with integer division
        // rounding down.
        assertEquals(wide.width * 720 / 1280, wide.height);
    }
}
