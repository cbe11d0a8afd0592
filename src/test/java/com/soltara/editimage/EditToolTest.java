/*
 * Tests the edit tool's crop, rotate, flip and reset paths, and the crop view's ratio rules,
 * driving the editor through EditorHarness. Where a test needs a sticker, it adds one from the
 * sticker picker first and compares its matrix values before and after the turns. The flip test
 * mounts the edit fragment directly, with a two-colour bitmap and a callback that captures the
 * saved bitmap and rotation.
 */
package com.soltara.editimage;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.videoeffect.slideshow.videomaker.love.R;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.media.AspectRatios;
import app.media.CropView;
import app.media.ImageEditFragment;
import app.media.ImageEditorFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EditToolTest extends EditorHarness {
    /**
     * Opens the sticker tool, picks the first category and its first sticker, and returns the
     * sticker at index 0 of the sticker view.
     */
    private Sticker openEditorWithASticker() {
        openEditor();
        click(R.id.button_sticker);
        clickItem(R.id.sticker_rview, 0);
        item(R.id.sticker_list_rview, 0).findViewById(R.id.img_icon).performClick();
        idle();
        return ((StickerView) view(R.id.sticker_view)).getSticker(0);
    }

    /**
     * The bitmap the edit tool currently shows; the casts expect img_edit to hold a
     * BitmapDrawable.
     */
    private Bitmap shownInEditTool() {
        return ((BitmapDrawable) ((ImageView) view(R.id.img_edit)).getDrawable()).getBitmap();
    }

    @Test
    public void cropToSixteenByNineComesBackIntoThePhoto() {
        openEditor();
        click(R.id.button_edit);
        click(R.id.btn_crop);
        // Position 9 in the ratio list is expected to give 16:9. The 0.02 tolerance allows for
        // rounding to whole pixels.
        clickItem(R.id.crop_ratio_rview, 9);
        click(R.id.btn_crop_save);
        assertTrue(screen() instanceof ImageEditFragment);
        assertEquals(16 / 9f, shownInEditTool().getWidth() / (float) shownInEditTool().getHeight(), 0.02f);

        click(R.id.btn_edit_save);
        assertTrue(screen() instanceof ImageEditorFragment);
        assertEquals(16 / 9f, background().getWidth() / (float) background().getHeight(), 0.02f);
    }

    @Test
    public void rotateTurnsThePictureAndTheStickersWithIt() {
        Sticker sticker = openEditorWithASticker();
        float[] before = new float[9];
        sticker.getMatrix().getValues(before);

        click(R.id.button_edit);
        int width = shownInEditTool().getWidth();
        int height = shownInEditTool().getHeight();
        click(R.id.btn_rotate_right);
        // One right turn swaps the width and height of the shown bitmap.
        assertEquals(height, shownInEditTool().getWidth());
        assertEquals(width, shownInEditTool().getHeight());
        click(R.id.btn_edit_save);

        // The editor's photo is wider than it is tall, so after one quarter turn its height
        // exceeds its width.
        assertTrue(background().getHeight() > background().getWidth());
        float[] after = new float[9];
        sticker.getMatrix().getValues(after);
        // A quarter turn moves the sticker's x scale into its skew.
        assertEquals(before[Matrix.MSCALE_X], after[Matrix.MSKEW_Y], 0.001f);
    }

    @Test
    public void flipsMirrorThePictureAndOnlyTheTopFlipCountsAsAHalfTurn() {
        openEditor();
        // A 40 by 20 bitmap, red on the left half and blue on the right, so a horizontal mirror
        // puts blue at x 0.
        Bitmap halves = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.RED);
        for (int x = 20; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                halves.setPixel(x, y, Color.BLUE);
            }
        }
        // A two-slot array lets the callback lambda hand back the bitmap and the rotation, since a
        // lambda cannot assign local variables.
        final Object[] result = new Object[2];
        editor.getSupportFragmentManager().beginTransaction().add(R.id.containerFrag,
                ImageEditFragment.newInstance(null, (bitmap, rotation) -> {
                    result[0] = bitmap;
                    result[1] = rotation;
                }, halves)).addToBackStack(null).commit();
        idle();
        click(R.id.btn_flip_left);
        assertEquals(Color.BLUE, shownInEditTool().getPixel(0, shownInEditTool().getHeight() / 2));
        click(R.id.btn_rotate_left);
        click(R.id.btn_flip_top);
        click(R.id.btn_edit_save);
        // -90 for the left turn; the top flip after a turn takes 180 off.
        assertEquals(-270f, (float) result[1], 0f);
        Bitmap saved = (Bitmap) result[0];
        // The 40 by 20 input must come back taller than wide after the quarter turn.
        assertTrue(saved.getWidth() < saved.getHeight());
    }

    @Test
    public void resetAfterThreeLeftTurnsPutsTheStickersBack() {
        Sticker sticker = openEditorWithASticker();
        float[] before = new float[9];
        sticker.getMatrix().getValues(before);

        click(R.id.button_edit);
        // Three left turns make 270 degrees. btn_repeat is then expected to restore all nine
        // sticker matrix values to within 0.01.
        for (int i = 0; i < 3; i++) click(R.id.btn_rotate_left);
        click(R.id.btn_edit_save);
        click(R.id.btn_repeat);
        float[] after = new float[9];
        ((StickerView) view(R.id.sticker_view)).getSticker(0).getMatrix().getValues(after);
        for (int i = 0; i < 9; i++) assertEquals(before[i], after[i], 0.01f);
    }

    @Test
    public void cropFrameRules() {
        CropView crop = new CropView(app, null);
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        crop.setImageBitmap(photo);
        crop.setRatio(16, 9);
        crop.setRatio(AspectRatios.FREE_RATIO_SIZE, AspectRatios.FREE_RATIO_SIZE);
        // After 16:9 and then the free ratio, the frame must still equal the 16:9 fit inside 400
        // by 300 as fitRatio gives it. A ratio of 0 by 0 selects the whole image.
        assertEquals(CropView.fitRatio(400, 300, 16, 9), crop.getCropRect());
        crop.setRatio(0, 0);
        assertEquals(new RectF(0, 0, 400, 300), crop.getCropRect());

        crop.setRatio(AspectRatios.CIRCLE_SIZE, AspectRatios.CIRCLE_SIZE);
        // The circle crop is a 300 by 300 square, matching the photo's shorter side. Its corner
        // outside the circle is transparent, and its centre keeps the photo's red.
        Bitmap round = crop.getCroppedBitmap();
        assertEquals(300, round.getWidth());
        assertEquals(300, round.getHeight());
        assertEquals(Color.TRANSPARENT, round.getPixel(2, 2));
        assertEquals(Color.RED, round.getPixel(150, 150));
    }
}
