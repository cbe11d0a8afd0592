package com.media.soltara.slideshow.ui.editimage;

import android.content.DialogInterface;
import android.graphics.Bitmap;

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

import java.util.ArrayList;
import java.util.List;

import app.media.StickerOpacityFragment;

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
        click(R.id.btn_edit_save);
        return photo();
    }

    /**
     * Pack 2's second sticker, a 256 px circle, shown at half size from (16, 0) to (144, 128).
     */
    private BaseCollageItem addSticker() {
        menu(6);
        clickRow(R.id.sticker_rview, 1, R.id.btn_icon_sticker);
        clickRow(R.id.sticker_list_rview, 1, R.id.img_icon);
        editor.onBackPressed();
        editor.onBackPressed();
        idle();
        drawCollage();
        return collage().getCurrentItem();
    }

    @Test
    public void exitAskedBeforeARotationStillLeaves() {
        ActivityController<EditImageMvActivity> controller =
                Robolectric.buildActivity(EditImageMvActivity.class, editClip(0)).setup().visible();
        idle();
        controller.get().onBackPressed();
        idle();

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
        for (int i = 0; i < 7; i++) edits.add(turnPhoto());
        for (int i = 0; i < 4; i++) click(R.id.btn_undo);
        assertSame(edits.get(2), photo());
        click(R.id.btn_undo);
        assertSame(original, photo());
        click(R.id.btn_undo);
        assertSame(original, photo());
    }

    @Test
    public void resetAsksOnlyAfterAnEditAndThenDropsTheHistory() {
        openEditor(0);
        Bitmap original = photo();
        click(R.id.btn_reset);
        assertNull(ShadowDialog.getLatestDialog());

        turnPhoto();
        turnPhoto();
        click(R.id.btn_reset);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertSame(original, photo());
        click(R.id.btn_undo);
        assertSame(original, photo());
    }

    @Test
    public void flipHandleMirrorsTheItemInPlaceAndTheTurnHandleRotatesIt() {
        openEditor(0);
        BaseCollageItem sticker = addSticker();
        float[] start = new float[9];
        sticker.getMatrix().getValues(start);
        float[] m = new float[9];

        drag(16, 128);
        sticker.getMatrix().getValues(m);
        assertEquals(-start[0], m[0], 0.001f);
        assertEquals(144, m[2], 0.5f);
        // Mirrored, the flip handle sits at the other bottom corner.
        drag(144, 128);
        sticker.getMatrix().getValues(m);
        assertEquals(start[0], m[0], 0.001f);
        assertEquals(start[2], m[2], 0.5f);

        // The bottom-right handle turns the item by twice the finger's turn about its top-left corner.
        drag(144, 128, 100, 150);
        sticker.getMatrix().getValues(m);
        double turned = Math.toDegrees(Math.atan2(m[3], m[0]));
        double finger = Math.toDegrees(Math.atan2(150, 84) - Math.atan2(128, 128));
        assertEquals(2 * finger, turned, 0.5);
    }

    @Test
    public void deleteHandleRemovesTheItemAndClosesItsPanel() {
        openEditor(0);
        addSticker();
        drag(60, 60);
        assertTrue(panel() instanceof StickerOpacityFragment);
        drag(144, 0);
        assertTrue(collage().getListItem().isEmpty());
        assertNull(collage().getCurrentItem());
        assertNull(panel());
    }
}
