/*
 * Builds the export overlay at chosen times by writing the renderer's private lastKeyFrame and
 * invoking its private updateOverlays through reflection, then samples the private
 * compositeBitmap. Two 8 by 8 stickers go into the shared media item registry: red at x 0 for 0 to
 * 1000 ms, and blue at x 32 for 2000 to 3000 ms. The test checks that each appears only inside its
 * window, over a one-slide, 3 s timeline with no frame effect.
 */
package com.mivitro.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.media.soltara.slideshow.TransitionRegistry;
import com.xiaopo.flying.sticker.DrawableSticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;

/**
 * The export's sticker layer: at each key frame only the stickers whose window holds it are drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerOverlayTest {

    /**
     * A solid square sticker moved right by x through its matrix and wrapped with its start and
     * end times in ms.
     */
    private static TimedSticker sticker(int color, float x, long start, long end) {
        Bitmap square = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        square.eraseColor(color);
        DrawableSticker sticker = new DrawableSticker(new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), square));
        sticker.getMatrix().postTranslate(x, 0);
        return new TimedSticker(sticker, start, end);
    }

    /**
     * The overlay after the key frame at the given time (30 fps).
     */
    private static Bitmap at(GlTransitionRenderer renderer, long ms) throws Exception {
        Field keyFrame = GlTransitionRenderer.class.getDeclaredField("lastKeyFrame");
        keyFrame.setAccessible(true);
        // Converts ms to a frame index at 30 fps: 500 ms gives 15, 1500 gives 45 and 2500 gives
        // 75, with integer division dropping any remainder.
        keyFrame.set(renderer, ms * 30 / 1000);
        Method update = GlTransitionRenderer.class.getDeclaredMethod("updateOverlays", boolean.class);
        update.setAccessible(true);
        update.invoke(renderer, true);
        Field overlay = GlTransitionRenderer.class.getDeclaredField("compositeBitmap");
        overlay.setAccessible(true);
        return (Bitmap) overlay.get(renderer);
    }

    @Test
    public void eachStickerIsDrawnOnlyInsideItsWindow() throws Exception {
        TransitionTimeline.getInstance().clear();
        TransitionTimeline.getInstance().add(new TimelineItem("a.jpg", 3, TransitionRegistry.getTransition(7)));
        ImageSlideshow renderer = new ImageSlideshow(RuntimeEnvironment.getApplication(), 64, 36);
        // With effect -1 there is no frame, so only stickers can make the overlay non-transparent.
        // The reference width is set to the renderer's own 64.
        renderer.setEffectIndex(-1);
        renderer.setReferenceWidth(64);
        // The registry is shared, so it is emptied before the stickers are added and again at the
        // end.
        MediaItemRegistry.getInstance().clear();
        MediaItemRegistry.getInstance().getItems().add(sticker(Color.RED, 0, 0, 1000));
        MediaItemRegistry.getInstance().getItems().add(sticker(Color.BLUE, 32, 2000, 3000));

        Bitmap frame = at(renderer, 500);
        // (2, 2) lies inside the red square at x 0 to 8, and (34, 2) inside the blue square at x
        // 32 to 40.
        assertEquals(Color.RED, frame.getPixel(2, 2));
        assertEquals(0, Color.alpha(frame.getPixel(34, 2)));

        // 1500 ms falls in neither window, so both sample points are transparent.
        frame = at(renderer, 1500);
        assertEquals(0, Color.alpha(frame.getPixel(2, 2)));
        assertEquals(0, Color.alpha(frame.getPixel(34, 2)));

        frame = at(renderer, 2500);
        assertEquals(0, Color.alpha(frame.getPixel(2, 2)));
        assertEquals(Color.BLUE, frame.getPixel(34, 2));
        MediaItemRegistry.getInstance().clear();
    }
}
