/*
 * Checks that setEffectIndex draws or clears the frame overlay on a 64 by 36 slideshow by reading
 * the renderer's private compositeBitmap through reflection. Index -1 leaves the overlay
 * transparent. Index 1 makes a corner pixel opaque while the centre stays clear, and going back to
 * -1 clears it again.
 */
package com.mivitro.core;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;

/**
 * The frame decoration that the renderer lays over the video, chosen while it plays.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameOverlayTest {

    /**
     * Looks the field up on GlTransitionRenderer, the class that declares it, so it can be read
     * from an ImageSlideshow instance. Renaming the field makes getDeclaredField throw.
     */
    private static Bitmap overlay(GlTransitionRenderer renderer) throws Exception {
        Field field = GlTransitionRenderer.class.getDeclaredField("compositeBitmap");
        field.setAccessible(true);
        return (Bitmap) field.get(renderer);
    }

    @Test
    public void aFrameChosenAfterTheOverlayExistsIsDrawnAndNoneClearsIt() throws Exception {
        ImageSlideshow slideshow = new ImageSlideshow(RuntimeEnvironment.getApplication(), 64, 36);
        slideshow.setEffectIndex(-1);
        assertEquals(0, Color.alpha(overlay(slideshow).getPixel(1, 1)));

        // Frame 1 is a border: drawn at the edge, clear in the middle.
        slideshow.setEffectIndex(1);
        assertEquals(255, Color.alpha(overlay(slideshow).getPixel(1, 1)));
        // (32, 18) is the centre of the 64 by 36 overlay.
        assertEquals(0, Color.alpha(overlay(slideshow).getPixel(32, 18)));

        slideshow.setEffectIndex(-1);
        assertEquals(0, Color.alpha(overlay(slideshow).getPixel(1, 1)));
    }
}
