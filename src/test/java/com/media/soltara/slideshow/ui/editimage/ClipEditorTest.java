/*
 * Runs the clip photo editor's jobs from Home. Each test gets there through editClip or
 * openEditor, works the tools through bottom menu rows and panel buttons, and checks the shown
 * bitmap, the collage items or the result intent. Flares, Adjust and Edit replace the shown bitmap
 * and can be undone; stickers and text go onto the collage over it as items. Save photo flattens
 * the items into a file whose path comes back under key_image_output_path; the slideshow editor,
 * given that result, makes it the clip's path.
 */
package com.media.soltara.slideshow.ui.editimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.media.soltara.slideshow.ui.editimage.text.StickerImageView;
import com.media.soltara.slideshow.ui.editimage.text.TextStickerView;
import com.mivitro.core.TransitionTimeline;
import com.videoeffect.slideshow.videomaker.love.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import app.media.MvAdjustFragment;
import app.media.FlaresFragment;
import app.media.StickerOpacityFragment;
import app.media.TextInputFragment;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The clip photo editor's jobs from Home: open a clip's photo, edit it with the tools, save it
 * back into the clip.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipEditorTest extends ClipEditorHarness {

    @Test
    public void clipEditOpensTheEditorOnTheClipsPhoto() {
        Intent intent = editClip(1);
        assertEquals(EditImageMvActivity.class.getName(), intent.getComponent().getClassName());
        // The Edit intent carries the clip's photo path; clip 1's photo is host.images[3].
        assertEquals(host.images[3], intent.getStringExtra("key_input_image_path"));

        openEditor(1);
        // d.jpg (64x48) fills the screen's height; the items' layer has the photo's shown size.
        assertEquals(64f / 48f, photo().getWidth() / (float) photo().getHeight(), 0.02f);
        // Seven bottom menu rows; the tests use row 0 for flares, 3 for adjust, 4 for edit, 5 for
        // text and 6 for stickers.
        assertEquals(7, ((RecyclerView) view(R.id.recycle_menu_bottom)).getAdapter().getItemCount());
        // The collage has the size of the shown photo, so one scale factor maps item coordinates
        // into the photo, as the save test does.
        assertEquals(view(R.id.img_container_collage).getWidth(), collage().getWidth());
        assertEquals(view(R.id.img_container_collage).getHeight(), collage().getHeight());
        assertTrue(collage().getWidth() > 0);

        // Back asks before leaving; leaving hands nothing back.
        editor.onBackPressed();
        idle();
        ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("ExitDialogFragment"))
                .getDialog().findViewById(R.id.dialog_exit).performClick();
        assertTrue(editor.isFinishing());
        // Leaving this way returns RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }

    @Test
    public void flaresAdjustAndEditReplaceThePhotoAndUndoStepsBack() throws Exception {
        openEditor(0);
        Bitmap original = photo();
        menu(0);
        assertTrue(panel() instanceof FlaresFragment);
        clickRow(R.id.flares_rview, 2, R.id.img_flares);
        // The flares save closes the panel and puts a new bitmap on show.
        click(R.id.btn_flares_save);
        assertNull(panel());
        Bitmap flared = photo();
        assertNotSame(original, flared);

        menu(3);
        assertTrue(panel() instanceof MvAdjustFragment);
        SeekBar bar = view(R.id.adjust_seekbar);
        bar.setProgress(80);
        click(R.id.img_adjust_2);
        bar.setProgress(30);
        List<GPUImageFilter> filters = ((GPUImageFilterGroup) ((GPUImageView) view(R.id.img_adjust_gpu)).getFilter()).getFilters();
        // Two filters after choosing tool 2; warmth, chosen next, is added at index 2.
        assertEquals(2, filters.size());
        // Warmth opens at its default, which leaves the photo as it is.
        click(R.id.img_adjust_5);
        assertEquals(1f, ReflectionHelpers.<Float>getField(filters.get(2), "red"), 0f);
        click(R.id.btn_save);
        // The adjust save renders on a worker thread, so the test waits for the panel to close.
        waitUntil(() -> panel() == null);
        assertNotSame(flared, photo());

        click(R.id.btn_undo);
        // Undo brings back the same bitmap object, not a copy of it.
        assertSame(flared, photo());

        // The edit tool's save shows the turned photo and saves it into the clip.
        menu(4);
        click(R.id.btn_rotate_right);
        // The edit tool's save both shows the turned photo and finishes the activity with the
        // saved file.
        click(R.id.btn_edit_save);
        waitUntil(() -> editor.isFinishing());
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(editor).getResultIntent().getStringExtra("key_image_output_path"));
        // The file has the shown photo's width.
        assertEquals(photo().getWidth(), saved.getWidth());
        // The turned photo keeps its own sides; the view's fit to the screen stays out of it.
        assertEquals(flared.getHeight(), saved.getWidth());
        // A quarter turn swaps the sides: the landscape flared photo comes out portrait, its
        // height becoming the file's width.
        assertTrue(saved.getWidth() < saved.getHeight());
        assertTrue(flared.getWidth() > flared.getHeight());
    }

    @Test
    public void stickersAndTextGoOnTheCollageWithTheirPanels() {
        openEditor(0);
        menu(6);
        // Five sticker packs; pack row 1 holds nine stickers.
        assertEquals(5, ((RecyclerView) view(R.id.sticker_rview)).getAdapter().getItemCount());
        clickRow(R.id.sticker_rview, 1, R.id.btn_icon_sticker);
        assertEquals(9, ((RecyclerView) view(R.id.sticker_list_rview)).getAdapter().getItemCount());
        clickRow(R.id.sticker_list_rview, 1, R.id.img_icon);
        // Taken while it is selected, before the Back presses.
        StickerImageView sticker = (StickerImageView) collage().getCurrentItem();
        editor.onBackPressed();
        editor.onBackPressed();
        idle();
        drawCollage();

        // A tap on the sticker opens its panel: opacity and the edit actions.
        drag(60, 60);
        // The tap at (60, 60) falls inside the sticker and opens its panel.
        assertTrue(panel() instanceof StickerOpacityFragment);
        SeekBar opacity = view(R.id.sticker_opacity_seekbar);
        // The opacity bar starts at 235.
        assertEquals(235, opacity.getProgress());
        // Called as a user change (fromUser true); progress 100 gives the sticker alpha 120.
        shadowOf(opacity).getOnSeekBarChangeListener().onProgressChanged(opacity, 100, true);
        assertEquals(120, sticker.getAlpha());
        float[] before = new float[9];
        sticker.getMatrix().getValues(before);
        clickRow(R.id.editer_rview, 0, R.id.btn_icon_sticker);
        float[] after = new float[9];
        sticker.getMatrix().getValues(after);
        // The first edit action scales the sticker by 1.05.
        assertEquals(before[0] * 1.05f, after[0], 0.001f);
        click(R.id.btn_done);
        assertNull(panel());
        // Done closes the panel and clears the selection.
        assertNull(collage().getCurrentItem());

        menu(5);
        assertTrue(panel() instanceof TextInputFragment);
        ((EditText) view(R.id.txt_input)).setText("  Hello ");
        // The text is trimmed, so "  Hello " becomes "Hello".
        click(R.id.btn_save_input);
        assertTrue(panel() instanceof TextMenuFragment);
        TextStickerView text = (TextStickerView) collage().getCurrentItem();
        assertEquals("Hello", text.getText());
        // Two items: the sticker and the text.
        assertEquals(2, collage().getListItem().size());
        ((android.view.ViewGroup) view(R.id.text_menu_colors)).getChildAt(2).performClick();
        // The third colour chip is red.
        assertEquals(Color.RED, text.getTextPaint().getColor());
        // Fonts: the default one, then the thirteen bundled ones.
        assertEquals(14, ((RecyclerView) view(R.id.recycle_view)).getAdapter().getItemCount());
        // Font row 1 is the first bundled font, so the typeface is no longer the default one.
        clickRow(R.id.recycle_view, 1, R.id.tvTitle);
        assertNotSame(Typeface.DEFAULT, text.getTextPaint().getTypeface());
    }

    @Test
    public void textInputSavesAfterTheEditorIsRecreated() {
        ActivityController<EditImageMvActivity> controller = Robolectric.buildActivity(EditImageMvActivity.class, editClip(0)).setup().visible();
        editor = controller.get();
        idle();
        // Opens the text input before the recreate.
        menu(5);
        editor = controller.recreate().get();
        idle();
        ((EditText) view(R.id.txt_input)).setText("Hello");
        // The input panel brought back after the recreate still adds its text to the new
        // activity's collage.
        click(R.id.btn_save_input);
        assertEquals("Hello", ((TextStickerView) collage().getCurrentItem()).getText());
    }

    @Test
    public void saveHandsTheFlattenedPhotoBackIntoTheClip() throws Exception {
        // Kept so that the result can be handed back to the slideshow editor at the end.
        Intent intent = editClip(1);
        openEditor(1);
        // Adjust's Save first: the photo it hands back is still whole for Save photo.
        menu(3);
        // Adjust's Save comes first, with nothing changed.
        click(R.id.btn_save);
        waitUntil(() -> panel() == null);
        menu(6);
        clickRow(R.id.sticker_rview, 1, R.id.btn_icon_sticker);
        clickRow(R.id.sticker_list_rview, 1, R.id.img_icon);
        drawCollage();
        float[] m = new float[9];
        collage().getCurrentItem().getMatrix().getValues(m);
        // The factor from collage to photo pixels.
        float scale = photo().getWidth() / (float) collage().getWidth();
        // The sticker's centre, from the collage into the photo.
        int x = (int) ((m[2] + m[0] * 128) * scale);
        // The same for y with the vertical scale; 128 is half the 256 px sticker, so (x, y) is its
        // centre in photo pixels.
        int y = (int) ((m[5] + m[4] * 128) * scale);
        // Read before saving, because the activity finishes.
        int photoWidth = photo().getWidth();

        click(R.id.btn_save_photo);
        waitUntil(() -> editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        Bitmap saved = BitmapFactory.decodeFile(result.getStringExtra("key_image_output_path"));
        assertEquals(photoWidth, saved.getWidth());
        // The sticker has been flattened into the file at its centre.
        int pixel = saved.getPixel(x, y);
        // Pack 2's second sticker is a cyan (00ACC1) circle, over a blue-grey photo.
        assertEquals(0x00, Color.red(pixel), 12);
        assertEquals(0xAC, Color.green(pixel), 12);

        // Handing the result to the slideshow editor sets clip 1's path to the saved file.
        shadowOf(slideshow).receiveResult(intent, Activity.RESULT_OK, result);
        assertEquals(result.getStringExtra("key_image_output_path"), TransitionTimeline.getInstance().getItem(1).path);
    }
}
