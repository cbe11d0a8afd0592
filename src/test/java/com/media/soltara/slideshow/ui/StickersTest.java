/*
 * Drives stickers and text from Home into PreviewActivity. openEditor builds a three-photo, 6 s
 * slideshow, and the helpers then press the sticker or text tools, tap packs and stickers, type
 * words and tap stickers on the StickerView. Each added item is tracked as a TimedSticker in
 * MediaItemRegistry, which lists items in the order they were added. The tests compare each item's
 * file name, time window, font and colour with what the StickerView and the open panel show. The
 * panel is found in layout_edit_preview and is null when no tool is open, which is how the tests
 * check apply, cancel and back.
 */
package com.media.soltara.slideshow.ui;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.media.bstech.slideshow.view.RangeSeekBar;
import com.media.soltara.slideshow.host.SlideshowHost;
import com.mivitro.core.MediaItemRegistry;
import com.mivitro.core.TimedSticker;
import com.videoeffect.slideshow.videomaker.love.R;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.media.MediaUtils;
import app.media.StickerFragment;
import app.media.VideoDraftDatabase;

import static com.media.soltara.slideshow.host.SlideshowHost.row;
import static com.media.soltara.slideshow.host.SlideshowHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Stickers and text on the video, from Home through the slideshow editor: the sticker and text
 * tools, their time windows, and the stickers of a draft.
 */
@RunWith(RobolectricTestRunner.class)
public class StickersTest {
    private SlideshowHost host;
    /**
     * Kept so that tests can recreate the editor as a rotation would; `editor` must be read from
     * it again after each recreate.
     */
    private ActivityController<PreviewActivity> controller;
    private PreviewActivity editor;

    @Before
    public void setUp() throws Exception {
        // AsyncTasks run at once on the calling thread, so their work is finished before the next
        // assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The database singleton is released before each test, so each test starts from a new
        // instance.
        VideoDraftDatabase.releaseInstance();
        host = new SlideshowHost();
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, such as fragment transactions and
        // posted work. The helpers call it after each click, so views are in place before the next
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Home → create → picks c, d, a (three clips, 6 s) → Next, then the editor, laid out.
     */
    private void openEditor() {
        MainActivity home = host.openPicker();
        View screen = home.getWindow().getDecorView();
        tap(screen, R.id.rv_images, 1);
        tap(screen, R.id.rv_images, 4);
        tap(screen, R.id.rv_images, 5);
        home.findViewById(R.id.tv_next).performClick();
        open(shadowOf(home).getNextStartedActivity());
    }

    private void open(Intent intent) {
        // visible() attaches the window, so the editor is laid out before any row or sticker is
        // tapped.
        controller = Robolectric.buildActivity(PreviewActivity.class, intent).setup().visible();
        editor = controller.get();
        idle();
    }

    private View screen() {
        return editor.getWindow().getDecorView();
    }

    private Fragment panel() {
        // The current tool panel lives in the layout_edit_preview container; null means that no
        // tool is open.
        return editor.getSupportFragmentManager().findFragmentById(R.id.layout_edit_preview);
    }

    private void click(int id) {
        // The id is looked up inside the open panel's view, so this throws when no panel is open.
        panel().getView().findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) panel().getView().findViewById(id)).getText().toString();
    }

    private static List<TimedSticker> store() {
        // Reads the shared registry list each time, so every call sees items added or removed
        // since the last one.
        return MediaItemRegistry.getInstance().getItems();
    }

    private StickerView stickers() {
        return editor.findViewById(R.id.sticker_view);
    }

    /**
     * The sticker tool (or the panel's "change", or neither when the packs are open), then a pack
     * and a sticker of it.
     */
    private void pick(int toolId, int pack, int sticker) {
        // btn_change sits in the open panel and the other tools sit on the editor. A toolId of 0
        // presses no tool because the pack list is already showing. Pack and sticker are
        // zero-based positions, so pack 3, sticker 1 gives sticker/4/2.png and pack 0, sticker 0
        // gives sticker/1/1.webp.
        if (toolId == R.id.btn_change) click(toolId);
        else if (toolId != 0) editor.findViewById(toolId).performClick();
        idle();
        tap(screen(), R.id.sticker_rview, pack);
        row(screen(), R.id.sticker_list_rview, sticker).findViewById(R.id.img_icon).performClick();
        idle();
    }

    /**
     * The text tool, the words typed and saved.
     */
    private void type(String words) {
        editor.findViewById(R.id.btn_text).performClick();
        idle();
        ((EditText) editor.findViewById(R.id.txt_input)).setText(words);
        editor.findViewById(R.id.btn_save_input).performClick();
        idle();
    }

    private void touch(PointF at) {
        // A down and an up at the same point, 50 ms apart, make one tap on the StickerView. The
        // point is in the view's coordinates, like the centre that getMappedCenterPoint returns
        // after applying a sticker's matrix.
        long now = SystemClock.uptimeMillis();
        stickers().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        stickers().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
        idle();
    }

    @Test
    public void stickerToolPutsAPackStickerOnThePreviewAndOpensItsWindow() {
        openEditor();
        editor.findViewById(R.id.btn_sticker).performClick();
        idle();
        assertTrue(panel() instanceof StickerFragment);
        // Passes toolId 0 because btn_sticker was pressed just above so that the panel type could
        // be checked first.
        pick(0, 3, 1);

        assertEquals(1, stickers().getStickerCount());
        TimedSticker timed = store().get(0);
        assertSame(stickers().getSticker(0), timed.sticker);
        assertEquals("sticker/4/2.png", timed.fileName);
        // A new sticker's window spans the whole slideshow: three clips make 6 s, so the window is
        // 0 to 6000 ms and the end shows as 00:06.
        assertEquals(0, timed.startTime);
        assertEquals(6000, timed.endTime);
        assertTrue(panel() instanceof StickerDurationFragment);
        assertEquals("00:06", text(R.id.end_time));
        // The duration bar stays hidden while the window panel is open and shows again after
        // Apply.
        assertEquals(View.GONE, editor.findViewById(R.id.layout_duration).getVisibility());
    }

    @Test
    public void windowButtonsRangeBarChangeAndApply() {
        openEditor();
        pick(R.id.btn_sticker, 3, 1);
        TimedSticker timed = store().get(0);
        click(R.id.btn_plus_start);
        click(R.id.btn_plus_start);
        click(R.id.btn_plus_end);
        // Two start steps and one end step change 0..6000 into 2000..5000, a 3 s window shown as
        // 00:03.
        assertEquals(2000, timed.startTime);
        assertEquals(5000, timed.endTime);
        assertEquals("00:03", text(R.id.text_duration_sticker));

        // The range bar's end thumb dragged from 5 s to 4 s.
        RangeSeekBar<?> bar = panel().getView().findViewById(R.id.ranger_seek_bar);
        // The test takes the track to run from radius to 624 - radius in six one-second steps. At
        // a density of 1 the radius is 12 and each step is 100 px, so the down lands on the end
        // thumb at x 512 (5 s) and the up at 412 (4 s).
        bar.layout(0, 0, 624, 24);
        float radius = 12 * bar.getResources().getDisplayMetrics().density;
        float step = (624 - 2 * radius) / 6;
        long now = SystemClock.uptimeMillis();
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, radius + 5 * step, 12, 0));
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, radius + 4 * step, 12, 0));
        assertEquals(4000, timed.endTime);

        // "Change" swaps the image in the same place and window.
        timed.sticker.getMatrix().postTranslate(10, 20);
        Matrix place = new Matrix(timed.sticker.getMatrix());
        // Change swaps only the image of the same TimedSticker and StickerView sticker, and the
        // window panel comes back.
        pick(R.id.btn_change, 0, 0);
        assertEquals("sticker/1/1.webp", timed.fileName);
        assertEquals(1, stickers().getStickerCount());
        assertSame(stickers().getSticker(0), timed.sticker);
        assertEquals(place, timed.sticker.getMatrix());
        assertTrue(panel() instanceof StickerDurationFragment);

        click(R.id.btn_apply);
        // Apply closes the panel and keeps the 2000..4000 window, and the duration bar shows
        // again.
        assertNull(panel());
        assertEquals(2000, timed.startTime);
        assertEquals(4000, timed.endTime);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layout_duration).getVisibility());
    }

    @Test
    public void textToolSavesAfterTheEditorIsRecreated() {
        openEditor();
        editor.findViewById(R.id.btn_text).performClick();
        idle();
        // The text tool is opened and the activity recreated before anything is typed, so the save
        // below runs on the new activity's views.
        editor = controller.recreate().get();
        idle();
        ((EditText) editor.findViewById(R.id.txt_input)).setText("Hello");
        editor.findViewById(R.id.btn_save_input).performClick();
        idle();
        // For text, fileName holds the typed words.
        assertEquals("Hello", store().get(0).fileName);
    }

    @Test
    public void oneSecondButtonsKeepTheWindowInsideTheSlideshowAndRefuseAnEmptyOne() {
        openEditor();
        pick(R.id.btn_sticker, 3, 1);
        TimedSticker timed = store().get(0);
        // Steps at the edges do not move the window, so it stays 00:00 to 00:06, inside the
        // slideshow.
        click(R.id.btn_minus_start);
        click(R.id.btn_minus_end);
        assertEquals("00:00", text(R.id.start_time));
        assertEquals("00:06", text(R.id.end_time));
        // Five start steps take the start to 5000. The step that reaches the 6000 end shows 00:06
        // and raises the zero-duration toast, and no step goes further.
        for (int i = 0; i < 7; i++) click(R.id.btn_plus_start);
        assertEquals("00:06", text(R.id.start_time));
        assertEquals(editor.getString(R.string.msg_sticker_duration_equal_0), ShadowToast.getTextOfLatestToast());
        // The empty window is never handed on, and Apply refuses it.
        assertEquals(5000, timed.startTime);
        click(R.id.btn_apply);
        assertTrue(panel() instanceof StickerDurationFragment);
    }

    @Test
    public void cancelRemovesANewStickerOrTextAndRestoresAnOldSticker() {
        openEditor();
        pick(R.id.btn_sticker, 3, 1);
        // Cancel on a sticker that was never applied removes it from both the view and the
        // registry.
        click(R.id.btn_cancel);
        assertNull(panel());
        assertEquals(0, stickers().getStickerCount());
        assertTrue(store().isEmpty());

        type("Gone");
        // Text is cancelled with iv_cancel in its own panel, with the same result.
        panel().getView().findViewById(R.id.iv_cancel).performClick();
        idle();
        assertEquals(0, stickers().getStickerCount());
        assertTrue(store().isEmpty());

        pick(R.id.btn_sticker, 3, 1);
        click(R.id.btn_apply);
        TimedSticker timed = store().get(0);
        // Tapping an applied sticker reopens its window panel. Back undoes the start step and
        // image change made there, restoring start 0, the old file and the same sticker object.
        touch(timed.sticker.getMappedCenterPoint());
        assertTrue(panel() instanceof StickerDurationFragment);
        click(R.id.btn_plus_start);
        pick(R.id.btn_change, 0, 0);
        editor.onBackPressed();
        idle();
        assertNull(panel());
        assertEquals(0, timed.startTime);
        assertEquals("sticker/4/2.png", timed.fileName);
        assertSame(stickers().getSticker(0), timed.sticker);
    }

    @Test
    public void textToolTypesWordsAndSetsTheirFontColourAndWindow() {
        openEditor();
        type("Hello");
        EditTextStickerFragment panel = (EditTextStickerFragment) panel();
        TimedSticker timed = store().get(0);
        TextSticker sticker = (TextSticker) timed.sticker;
        // Typed words become a TimedSticker of TYPE_OVERLAY whose sticker is a TextSticker.
        assertEquals(TimedSticker.TYPE_OVERLAY, timed.type);
        assertEquals("Hello", sticker.getText());

        // Fonts and colours are chosen by list position. The position is stored on the
        // TimedSticker and applied to the sticker's paint, and position 2 of rv_colors gives the
        // paint 0xFFF44336.
        click(R.id.view_btn_text_font);
        tap(screen(), R.id.recycle_view, 2);
        assertEquals(2, timed.textFont);
        assertNotEquals(Typeface.DEFAULT, sticker.getTextPaint().getTypeface());
        click(R.id.view_btn_text_color);
        tap(screen(), R.id.rv_colors, 2);
        assertEquals(2, timed.textColor);
        assertEquals(0xFFF44336, sticker.getTextPaint().getColor());
        click(R.id.view_btn_text_duration);
        // The duration tab starts from the full 0..6000 window, so one start step gives 1000.
        click(R.id.btn_plus_start);
        assertEquals(1000, timed.startTime);
        // The pager keeps its pages under tags of its id, so a range from outside reaches the page.
        panel.updateRange(2000, 4000, 2);
        assertEquals("00:02", text(R.id.start_time));

        // Apply keeps the range that was set from outside, 2000..4000.
        click(R.id.btn_apply);
        assertNull(panel());
        assertEquals(2000, timed.startTime);
        assertEquals(4000, timed.endTime);

        // Opened again, another font tried and given up: the words keep their font.
        touch(sticker.getMappedCenterPoint());
        click(R.id.view_btn_text_font);
        tap(screen(), R.id.recycle_view, 1);
        assertEquals(1, timed.textFont);
        click(R.id.iv_cancel);
        assertEquals(2, timed.textFont);
        assertNotEquals(Typeface.DEFAULT, sticker.getTextPaint().getTypeface());
    }

    @Test
    public void aStickerWindowRecreatedByARotationKeepsItsRangeAndApplies() {
        openEditor();
        pick(R.id.btn_sticker, 3, 1);
        // The fragment manager restores the window panel after the recreate, still showing the 6 s
        // end, and Apply still closes it.
        controller.recreate();
        editor = controller.get();
        idle();
        assertTrue(panel() instanceof StickerDurationFragment);
        assertEquals("00:06", text(R.id.end_time));
        click(R.id.btn_apply);
        assertNull(panel());
    }

    @Test
    public void aDraftKeepsItsStickersAndTextAndReopensThemInPlace() {
        openEditor();
        pick(R.id.btn_sticker, 3, 1);
        // The image sticker's window becomes 1000..6000 and the text gets colour position 4, and
        // both are applied.
        click(R.id.btn_plus_start);
        click(R.id.btn_apply);
        type("Hi");
        click(R.id.view_btn_text_color);
        tap(screen(), R.id.rv_colors, 4);
        click(R.id.btn_apply);
        // The sticker is moved after Apply, so the saved matrix is checked against a place other
        // than where it was first put.
        store().get(0).sticker.getMatrix().postTranslate(10, 20);
        Matrix place = new Matrix(store().get(0).sticker.getMatrix());
        // Back asks whether to save, and btn_save_exit in that dialog writes the draft.
        editor.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_save_exit).performClick();
        idle();
        int id = VideoDraftDatabase.getInstance(host.app).getDrafts(false).get(0).id;
        // Caches are cleared so that the reopened editor has to rebuild its items from the saved
        // draft.
        MediaUtils.clearCaches();

        // Opening with only draft_id restores the registry in the order the items were added: the
        // image first, the text second.
        open(new Intent(host.app, PreviewActivity.class).putExtra("draft_id", id));
        assertEquals(2, store().size());
        TimedSticker image = store().get(0);
        assertEquals("sticker/4/2.png", image.fileName);
        assertEquals(1000, image.startTime);
        assertEquals(6000, image.endTime);
        assertEquals(place, image.sticker.getMatrix());
        TimedSticker words = store().get(1);
        assertEquals("Hi", ((TextSticker) words.sticker).getText());
        assertEquals(4, words.textColor);
        assertEquals(0xFFFFEB3B, ((TextSticker) words.sticker).getTextPaint().getColor());
        // Both items are back on the StickerView, with the image sticker first and as the same
        // object as in the registry.
        assertEquals(2, stickers().getStickerCount());
        assertSame(image.sticker, stickers().getSticker(0));
    }
}
