/*
 * Drives the image editor's adjust and filter tools through the shared EditorHarness. It checks
 * the GPUImage filters each tool sets up and what a save does to the editor's background bitmap. A
 * completed save is expected to put a new bitmap object in place. A save left behind by a back
 * press, or a filter save with the first entry chosen, must keep the same object. The assertions
 * compare bitmap identity, not pixels.
 */
package com.soltara.editimage;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.SeekBar;
import android.widget.TextView;

import com.videoeffect.slideshow.videomaker.love.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.media.AdjustFragment;
import app.media.FadeFilter;
import app.media.ImageEditorFragment;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * GPUImage does not render here: the tools' filters are checked, and a save gets the photo back
 * unrendered.
 */
@RunWith(RobolectricTestRunner.class)
public class AdjustFilterTest extends EditorHarness {

    /**
     * Lists the classes in the adjust view's filter group in group order; the cast expects that
     * view's filter to be a GPUImageFilterGroup.
     */
    private List<Class<?>> adjustFilters() {
        List<Class<?>> types = new ArrayList<>();
        for (GPUImageFilter filter : ((GPUImageFilterGroup) ((GPUImageView) view(R.id.img_adjust_gpu)).getFilter()).getFilters()) {
            types.add(filter.getClass());
        }
        return types;
    }

    @Test
    public void adjustModesAddTheirFiltersAndSaveReturnsToThePhoto() throws Exception {
        openEditor();
        Bitmap before = background();
        click(R.id.button_adjust);
        SeekBar bar = view(R.id.adjust_seekbar);
        // The first value goes to the mode that is active when the tool opens. Then img_adjust_2
        // gets 70 and img_adjust_6 gets 30, which must yield brightness, contrast and fade filters
        // in that order.
        bar.setProgress(80);
        click(R.id.img_adjust_2);
        bar.setProgress(70);
        click(R.id.img_adjust_6);
        bar.setProgress(30);
        assertEquals(List.of(GPUImageBrightnessFilter.class, GPUImageContrastFilter.class, FadeFilter.class), adjustFilters());
        // A mode keeps the bar position where a drag ended; contrast was set without a drag.
        click(R.id.img_adjust_2);
        assertEquals(50, bar.getProgress());

        click(R.id.btn_adjust_save);
        // The save completes later, so the test waits for the editor screen to return before
        // comparing bitmaps.
        waitUntil(() -> screen() instanceof ImageEditorFragment);
        assertNotSame(before, background());
    }

    @Test
    public void aSaveThatEndsAfterTheToolIsLeftChangesNothing() throws Exception {
        openEditor();
        Bitmap before = background();
        click(R.id.button_adjust);
        // Back while the save renders: the late result finds the tool gone and is dropped.
        view(R.id.btn_adjust_save).performClick();
        // popBackStackImmediate leaves the tool at once, before the save's result can arrive.
        editor.getSupportFragmentManager().popBackStackImmediate();
        // The half-second sleep and idle give the late save time to finish and post its result,
        // which must leave the background object untouched.
        Thread.sleep(500);
        idle();
        assertTrue(screen() instanceof ImageEditorFragment);
        assertSame(before, background());
    }

    @Test
    public void filterMenuPreviewsTheChosenFilterAndSaveHandsThePhotoBack() throws Exception {
        openEditor();
        Bitmap before = background();
        click(R.id.button_filter);
        // Entry 12 is expected to select a sepia tone filter and turn its label black, while entry
        // 0 keeps a different colour.
        clickItem(R.id.filter_rview, 12);
        assertEquals(Color.BLACK, ((TextView) item(R.id.filter_rview, 12)).getCurrentTextColor());
        assertNotEquals(Color.BLACK, ((TextView) item(R.id.filter_rview, 0)).getCurrentTextColor());
        assertTrue(((GPUImageView) view(R.id.img_filter_gpu)).getFilter() instanceof GPUImageSepiaToneFilter);
        click(R.id.btn_filter_save);
        waitUntil(() -> screen() instanceof ImageEditorFragment);
        assertNotSame(before, background());

        before = background();
        click(R.id.button_filter);
        // With entry 0 chosen, save returns to the editor without a wait and keeps the very same
        // background object.
        clickItem(R.id.filter_rview, 0);
        click(R.id.btn_filter_save);
        assertTrue(screen() instanceof ImageEditorFragment);
        assertSame(before, background());
    }
}
