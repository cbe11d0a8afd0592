/*
 * Exercises the editor's overlay and flare tools. It checks that the overlay tabs keep separate
 * choices and that the strength bar fades BlendFilter's texture. It also computes fades directly
 * through FilterTools and checks that saving a flare set changes the photo. Finally, it checks
 * which class FlareLoader returns for each flare folder. Each test that opens the editor gets a
 * fresh activity and a fresh photo from the harness.
 */
package com.soltara.editimage;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.soltara.editimage.customview.flares.FlareLoader;
import com.soltara.editimage.customview.flares.LineFlare;
import com.soltara.editimage.customview.flares.ReverseFlareGroup;
import com.soltara.filter.gpu.BlendFilter;
import com.soltara.filter.gpu.FilterTools;
import com.soltara.filter.gpu.FilterType;
import com.videoeffect.slideshow.videomaker.love.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import androidx.recyclerview.widget.RecyclerView;
import app.media.FlareSettings;
import app.media.ImageEditorFragment;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OverlayFlareTest extends EditorHarness {

    @Test
    public void noiseButtonOpensNoiseAndTheBarSetsTheBlendStrength() {
        openEditor();
        click(R.id.button_overlay);
        click(R.id.overlay_noise);
        assertEquals(View.VISIBLE, view(R.id.line_noise).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.line_texture).getVisibility());
        // The noise tab lists seven entries; position 1 is the one picked next.
        assertEquals(7, ((RecyclerView) view(R.id.overlay_recycler)).getAdapter().getItemCount());

        clickItem(R.id.overlay_recycler, 1);
        DiscreteSeekBar strength = view(R.id.overlay_seekbar);
        assertEquals(View.VISIBLE, strength.getVisibility());
        // At 100 the faded texture equals the overlay itself; at 0 it is fully faded.
        strength.setProgress(100);
        // Noise 1 is a light grey laid over the photo with screen, whose neutral is black.
        BlendFilter blend = (BlendFilter) ((GPUImageView) view(R.id.img_overlay_gpu)).getFilter();
        assertEquals(Color.rgb(0xEE, 0xEE, 0xEE), blend.fadedTexture().getPixel(64, 64));
        strength.setProgress(0);
        // Black is the screen blend's neutral, since screen gives 1-(1-a)(1-0) = a, which leaves
        // the photo unchanged at zero strength.
        assertEquals(Color.BLACK, blend.fadedTexture().getPixel(64, 64));
    }

    @Test
    public void eachOverlayTabsStrengthActsOnlyOnItsOwnChoice() {
        openEditor();
        click(R.id.button_overlay);
        click(R.id.overlay_texture);
        GPUImageView preview = view(R.id.img_overlay_gpu);
        DiscreteSeekBar strength = view(R.id.overlay_seekbar);
        clickItem(R.id.overlay_recycler, 1);
        strength.setProgress(100);
        // Noise has nothing chosen: its placeholder stays at the screen blend's neutral.
        click(R.id.txt_noise);
        assertEquals(Color.BLACK, ((BlendFilter) preview.getFilter()).fadedTexture().getPixel(64, 64));

        // Picks noise 1, then texture 0, then returns to noise. Setting the bar to 0 must fade
        // only the noise choice.
        clickItem(R.id.overlay_recycler, 1);
        click(R.id.txt_texture);
        clickItem(R.id.overlay_recycler, 0);
        click(R.id.txt_noise);
        strength.setProgress(0);
        assertEquals(Color.BLACK, ((BlendFilter) preview.getFilter()).fadedTexture().getPixel(64, 64));
    }

    @Test
    public void blendStrengthFadesTheTextureToTheBlendsNeutral() {
        Bitmap white = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        BlendFilter overlay = FilterTools.createFilter(app, FilterType.BLEND_OVERLAY, white);
        // Halfway from white toward overlay's mid-grey neutral gives (255+128)/2 = 191.5 per
        // channel, so the expected red is 0xC0 within 1.
        overlay.setIntensity(0.5f);
        int half = overlay.fadedTexture().getPixel(0, 0);
        assertEquals(0xC0, Color.red(half), 1);
        // A null texture falls back to white, the neutral of multiply, since a×1 = a.
        BlendFilter multiply = FilterTools.createFilter(app, FilterType.BLEND_MULTIPLY, null);
        assertEquals(Color.WHITE, multiply.fadedTexture().getPixel(0, 0));
    }

    @Test
    public void flareListLoadsTheChosenSetAndSaveDrawsItOverThePhoto() {
        openEditor();
        View photoView = view(R.id.image_bg);
        // Captures the photo before any flare, so that any pixel change after saving shows up.
        Bitmap before = Bitmap.createBitmap(photoView.getWidth(), photoView.getHeight(), Bitmap.Config.ARGB_8888);
        photoView.draw(new android.graphics.Canvas(before));
        click(R.id.button_flare);
        // Idles longer than click's 500 ms so that the flare list has time to fill.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(6, ((RecyclerView) view(R.id.flares_rview)).getAdapter().getItemCount());
        // The click goes to the image inside the item, not to the item view itself.
        item(R.id.flares_rview, 2).findViewById(R.id.img_flares).performClick();
        assertEquals(View.VISIBLE, item(R.id.flares_rview, 2).findViewById(R.id.iv_selected).getVisibility());
        assertEquals(View.GONE, item(R.id.flares_rview, 0).findViewById(R.id.iv_selected).getVisibility());

        click(R.id.btn_flares_save);
        assertTrue(screen() instanceof ImageEditorFragment);
        Bitmap after = background();
        assertEquals(before.getWidth(), after.getWidth());
        boolean changed = false;
        // Samples every fourth pixel in both directions and stops at the first difference.
        for (int x = 0; x < after.getWidth() && !changed; x += 4) {
            for (int y = 0; y < after.getHeight() && !changed; y += 4) {
                changed = after.getPixel(x, y) != before.getPixel(x, y);
            }
        }
        assertTrue(changed);
    }

    @Test
    public void everyFlareSetLoadsAsItsType() {
        FlareLoader loader = new FlareLoader();
        for (int i = 1; i <= FlareSettings.FLARE_COUNT; i++) {
            Object group = loader.load(app, "flares/flares_" + i + "/");
            // Odd-numbered sets load as LineFlare and even-numbered ones as ReverseFlareGroup, for
            // every set from 1 to FLARE_COUNT.
            assertEquals(i % 2 == 1 ? LineFlare.class : ReverseFlareGroup.class, group.getClass());
        }
        // The first set must also come with a head flare.
        assertTrue(((LineFlare) loader.load(app, "flares/flares_1/")).getHeadFlare() != null);
    }
}
