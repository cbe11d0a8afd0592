/*
 * Drives the editor's sticker and text tools. One test adds a pack sticker, selects it with a
 * synthetic tap and sets its alpha from the opacity menu. The other adds a text sticker through
 * the input dialog and checks its font, colour and size pages and the order of back presses.
 * Bottom menus are found in ImageEditorFragment's child fragment manager, so the helpers assume
 * that fragment is the screen shown.
 */
package com.soltara.editimage;

import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.videoeffect.slideshow.videomaker.love.R;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.media.EffectMenuFragment;
import app.media.ImageEditorFragment;
import app.media.StickerMenuFragment;
import app.media.TextSettingFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StickerTextTest extends EditorHarness {

    private Fragment bottomMenu() {
        // Throws ClassCastException unless the current screen is ImageEditorFragment.
        return ((ImageEditorFragment) screen()).getChildFragmentManager().findFragmentById(R.id.container_menu_bottom);
    }

    private void tap(StickerView view, PointF at) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a tap rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
        idle();
    }

    @Test
    public void packStickerIsAddedAndItsOpacityMenuSetsItsAlpha() {
        openEditor();
        StickerView stickers = view(R.id.sticker_view);
        click(R.id.button_sticker);
        // There are 15 sticker packs; the pack at position 3 holds 23 stickers.
        assertEquals(15, ((RecyclerView) view(R.id.sticker_rview)).getAdapter().getItemCount());
        clickItem(R.id.sticker_rview, 3);
        assertEquals(23, ((RecyclerView) view(R.id.sticker_list_rview)).getAdapter().getItemCount());
        item(R.id.sticker_list_rview, 1).findViewById(R.id.img_icon).performClick();
        idle();
        assertTrue(screen() instanceof ImageEditorFragment);
        assertEquals(1, stickers.getStickerCount());
        editor.onBackPressed();
        idle();

        Sticker sticker = stickers.getSticker(0);
        // The mapped centre point is the sticker's centre after its transform, so the tap lands on
        // the sticker and selects it.
        tap(stickers, sticker.getMappedCenterPoint());
        assertTrue(bottomMenu() instanceof StickerMenuFragment);
        click(R.id.btn_sticker_opacity);
        assertTrue(bottomMenu() instanceof EffectMenuFragment);
        SeekBar alpha = view(R.id.effect_alpha_seekbar);
        // The slider starts at 255, which is full opacity.
        assertEquals(255, alpha.getProgress());
        ((EffectMenuFragment) bottomMenu()).onProgressChanged(alpha, 100, true);
        assertEquals(100, sticker.getAlpha());
    }

    @Test
    public void textButtonAddsATextStickerWithItsSettingsPanel() {
        openEditor();
        StickerView stickers = view(R.id.sticker_view);
        click(R.id.button_text);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("   ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(app.getString(R.string.must_no_be_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, stickers.getStickerCount());

        click(R.id.button_text);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(" Hello ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        TextSticker text = (TextSticker) stickers.getSticker(0);
        assertEquals("Hello", text.getText());
        TextSettingFragment panel = (TextSettingFragment) ((ImageEditorFragment) screen()).getChildFragmentManager()
                .findFragmentByTag(ImageEditorFragment.FRAGMENT_TAG);
        // Its font and colour pages are the bundled fonts and the colour grid of the other text tools.
        click(R.id.btn_text_font);
        clickItem(R.id.recycle_view, 2);
        assertNotEquals(Typeface.DEFAULT, text.getTextPaint().getTypeface());
        click(R.id.btn_text_color);
        clickItem(R.id.rv_colors, 2);
        // The third swatch in the colour grid must set the paint to 0xFFF44336.
        assertEquals(0xFFF44336, text.getTextPaint().getColor());

        SeekBar size = view(R.id.text_size_seekbar);
        // New text starts at size 32; changing it to 50 raises the sticker's maximum text size to
        // match.
        assertEquals(32, size.getProgress());
        panel.onProgressChanged(size, 50, true);
        assertEquals(50f, text.getMaxTextSize(), 0f);
        // The first back undoes the panel's change, the second hides the panel, the third asks.
        editor.onBackPressed();
        idle();
        assertEquals(32f, text.getMaxTextSize(), 0f);
        assertFalse(panel.isHidden());
        editor.onBackPressed();
        idle();
        assertTrue(panel.isHidden());
    }
}
