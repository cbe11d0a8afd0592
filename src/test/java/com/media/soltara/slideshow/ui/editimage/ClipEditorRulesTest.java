/*
 * Checks the clip photo editor's rules beyond its main jobs: the exit dialog surviving a recreate,
 * how deep undo goes, reset asking only after an edit, the sticker's flip, turn and delete
 * handles, the values the adjust filters take, and pinch holding its scale. turnPhoto and
 * addSticker bring the editor into known states; the sticker's placement from (32, -68) to (288,
 * 188) is what the handle taps aim at. pinch builds two-finger MotionEvents by hand, since the
 * harness's drag sends only one finger.
 */
package com.media.soltara.slideshow.ui.editimage;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.media.soltara.slideshow.ui.editimage.text.BaseCollageItem;
import com.videoeffect.slideshow.videomaker.love.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.media.StickerOpacityFragment;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ClipEditorRulesTest extends ClipEditorHarness {

    /**
     * The edit tool turns the photo a quarter and hands it back.
     */
    private Bitmap turnPhoto() {
        menu(4);
        click(R.id.btn_rotate_right);
        // Each save of the edit tool puts a new bitmap on show and adds a step to the undo
        // history.
        click(R.id.btn_edit_save);
        return photo();
    }

    /**
     * Pack 2's second sticker, a 256 px circle, centred across the 320 px screen with its centre a
     * quarter down the 240 px collage: from (32, -68) to (288, 188).
     */
    private BaseCollageItem addSticker() {
        menu(6);
        clickRow(R.id.sticker_rview, 1, R.id.btn_icon_sticker);
        clickRow(R.id.sticker_list_rview, 1, R.id.img_icon);
        editor.onBackPressed();
        editor.onBackPressed();
        idle();
        // Drawn so the new sticker's handles have their places before a test touches them.
        drawCollage();
        return collage().getCurrentItem();
    }

    @Test
    public void exitAskedBeforeARotationStillLeaves() {
        ActivityController<EditImageMvActivity> controller =
                Robolectric.buildActivity(EditImageMvActivity.class, editClip(0)).setup().visible();
        idle();
        // Back opens ExitDialogFragment.
        controller.get().onBackPressed();
        idle();

        // After the recreate, the fragment manager brings the dialog back under the same tag, and
        // its exit button still finishes the activity.
        controller.recreate();
        idle();
        editor = controller.get();
        ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("ExitDialogFragment"))
                .getDialog().findViewById(R.id.dialog_exit).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void undoKeepsTheOriginalAndTheLastFiveEdits() {
        openEditor(0);
        Bitmap original = photo();
        List<Bitmap> edits = new ArrayList<>();
        // After seven turns, edits.get(6) is on show.
        for (int i = 0; i < 7; i++) edits.add(turnPhoto());
        // Four undos step back from edits 6 to 2; one more lands on the original, not on edits 1,
        // so only the last five edits are kept with it.
        for (int i = 0; i < 4; i++) click(R.id.btn_undo);
        assertSame(edits.get(2), photo());
        click(R.id.btn_undo);
        assertSame(original, photo());
        // Undo at the original stays where it is.
        click(R.id.btn_undo);
        assertSame(original, photo());
    }

    @Test
    public void resetAsksOnlyAfterAnEditAndThenDropsTheHistory() {
        openEditor(0);
        Bitmap original = photo();
        // With no edit yet, reset opens no dialog.
        click(R.id.btn_reset);
        assertNull(ShadowDialog.getLatestDialog());

        turnPhoto();
        turnPhoto();
        click(R.id.btn_reset);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertSame(original, photo());
        // Undo after a confirmed reset stays on the original, so reset has emptied the history.
        click(R.id.btn_undo);
        assertSame(original, photo());
    }

    @Test
    public void flipHandleMirrorsTheItemInPlaceAndTheTurnHandleRotatesIt() {
        openEditor(0);
        BaseCollageItem sticker = addSticker();
        float[] start = new float[9];
        sticker.getMatrix().getValues(start);
        // Placed at its own size, centred across the screen and a quarter down the collage.
        assertEquals(1, start[0], 0.001f);
        // The top-left corner starts at (32, -68) with scale 1.
        assertEquals(32, start[2], 0.5f);
        assertEquals(-68, start[5], 0.5f);
        float[] m = new float[9];

        // A tap at the bottom-left corner hits the flip handle: the x scale turns negative and x
        // moves to 288 (32 + 256), so the sticker stays in place.
        drag(32, 188);
        sticker.getMatrix().getValues(m);
        assertEquals(-start[0], m[0], 0.001f);
        assertEquals(288, m[2], 0.5f);
        // Mirrored, the flip handle sits at the other bottom corner.
        drag(288, 188);
        // The tap at the other bottom corner flips it back to its starting scale and x.
        sticker.getMatrix().getValues(m);
        assertEquals(start[0], m[0], 0.001f);
        assertEquals(start[2], m[2], 0.5f);

        // The bottom-right handle turns the item by twice the finger's turn about its top-left corner.
        drag(288, 188, 200, 230);
        // The drag ran from the bottom-right handle (288, 188) to (200, 230).
        sticker.getMatrix().getValues(m);
        double turned = Math.toDegrees(Math.atan2(m[3], m[0]));
        // Measured about the top-left corner (32, -68): the handle sits at (256, 256) from it and
        // the finger ends at (168, 298), so the finger turned by their angle difference and the
        // item by twice that.
        double finger = Math.toDegrees(Math.atan2(298, 168) - Math.atan2(256, 256));
        assertEquals(2 * finger, turned, 0.5);
    }

    @Test
    public void warmthIsCentredAndTheFirstVignetteTakesTheBarsValue() {
        openEditor(0);
        menu(3);
        SeekBar bar = view(R.id.adjust_seekbar);
        // The bar is moved before any tool is chosen, to show that choosing warmth resets it.
        bar.setProgress(80);
        // The list is read before warmth is chosen yet holds it afterwards, so it grows in place;
        // filters are added in the order tools are opened, which puts warmth at index 1 here.
        List<GPUImageFilter> filters = ((GPUImageFilterGroup) ((GPUImageView) view(R.id.img_adjust_gpu)).getFilter()).getFilters();
        // Warmth opens at its neutral middle and reaches warmer as well as cooler.
        click(R.id.img_adjust_5);
        // Warmth sets the bar to its middle, 50, which gives red 1 (see ClipEditorTest); 100 gives
        // 1.5.
        assertEquals(50, bar.getProgress());
        bar.setProgress(100);
        assertEquals(1.5f, ReflectionHelpers.<Float>getField(filters.get(1), "red"), 0.001f);

        click(R.id.img_adjust_6);
        click(R.id.img_adjust_7);
        bar.setProgress(60);
        // Tools 6 and 7 add filters at indexes 2 and 3; at bar 60 the vignette starts at 0.45.
        assertEquals(0.45f, ReflectionHelpers.<Float>getField(filters.get(3), "vignetteStart"), 0.001f);
    }

    @Test
    public void pinchScalesWithTheFingersAndHoldingThemStillKeepsTheSize() {
        openEditor(0);
        BaseCollageItem sticker = addSticker();
        // The first finger goes down at x 60.
        pinch(MotionEvent.ACTION_DOWN, 60, 60);
        // The second finger, pointer index 1, goes down at x 100: 40 px apart.
        pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 100);
        // The fingers spread to 60 px apart, which scales the sticker.
        pinch(MotionEvent.ACTION_MOVE, 50, 110);
        float[] m = new float[9];
        sticker.getMatrix().getValues(m);
        float spread = m[0];
        // The second finger shakes by 1 px between 110 and 111; the scale may drift by at most 2
        // percent.
        for (int i = 0; i < 5; i++) pinch(MotionEvent.ACTION_MOVE, 50, 110 + i % 2);
        sticker.getMatrix().getValues(m);
        assertEquals(spread, m[0], spread * 0.02f);
    }

    /**
     * One or two fingers on the collage at y 60: the first at x0, the second at x1.
     */
    private void pinch(int action, float x0, float x1) {
        // DOWN carries only the first finger, and every later action carries both, with pointer
        // ids 0 and 1.
        int count = action == MotionEvent.ACTION_DOWN ? 1 : 2;
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = x0;
        at[0].y = 60;
        at[1].x = x1;
        at[1].y = 60;
        long now = SystemClock.uptimeMillis();
        // Pressure and size 0, no meta state or buttons, precision 1 on both axes, and device,
        // edge flags, source and flags 0.
        collage().dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void deleteHandleRemovesTheItemAndClosesItsPanel() {
        openEditor(0);
        addSticker();
        // Dragged down into the collage, its delete handle sits at its top-right corner (288, 0).
        drag(160, 60, 160, 128);
        // The drag before moved the sticker 68 px down (from y 60 to 128), so its top went from
        // -68 to 0; this tap inside it selects it and opens its panel.
        drag(60, 60);
        assertTrue(panel() instanceof StickerOpacityFragment);
        // The delete handle now sits at the top-right corner, (288, 0).
        drag(288, 0);
        assertTrue(collage().getListItem().isEmpty());
        // Deleting also clears the selection, and the panel closes.
        assertNull(collage().getCurrentItem());
        assertNull(panel());
    }
}
