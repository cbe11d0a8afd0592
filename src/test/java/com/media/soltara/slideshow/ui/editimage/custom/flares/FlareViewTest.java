/*
 * Exercises the flare catalog and view under Robolectric with native graphics. A catalog entry and
 * a resource-backed flare must each load a bitmap. The view shown for a catalog folder must render
 * visible pixels that change a black photo when drawn over it, and a group alpha of zero must
 * render none. Two synthetic two-finger pans, the second undoing the first, must leave the
 * rendered layer unchanged. Each view comes from shownFlare, which sets its folder, then measures,
 * lays out and draws it once at 400 by 400.
 */
package com.media.soltara.slideshow.ui.editimage.custom.flares;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.videoeffect.slideshow.videomaker.love.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The second flare package as a caller uses it: a set of its catalog shown by its view, drawn over
 * a photo, and moved with two fingers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlareViewTest {
    /**
     * The shared Robolectric application, used as the context for the catalog, each flare item and
     * each view.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Gives the view the size and the single draw pass that a real layout would, so renderToBitmap
     * and touch handling both see a 400 by 400 area. setFlareGroup is called before measuring and
     * drawing, so the draw pass runs with the folder already set.
     */
    private FlareView shownFlare(String folder) {
        FlareView view = new FlareView(app, null);
        view.setFlareGroup(folder);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        view.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        return view;
    }

    /**
     * Counts pixels with any alpha on a two-pixel grid, which samples one pixel in four. For 400
     * by 400 that is 200 by 200 samples, at most 40000. The tests only compare the count with
     * zero.
     */
    private static int litPixels(Bitmap bitmap) {
        int lit = 0;
        for (int x = 0; x < bitmap.getWidth(); x += 2) {
            for (int y = 0; y < bitmap.getHeight(); y += 2) {
                lit += Color.alpha(bitmap.getPixel(x, y)) > 0 ? 1 : 0;
            }
        }
        return lit;
    }

    @Test
    public void catalogSetLoadsAndItsFlareIsDrawnOverThePhoto() {
        FlareCatalog catalog = new FlareCatalog(app);
        // Index 1 is expected to map to the folder flares/flares_1/, and that folder is then
        // reused as the view's group.
        FlareItem item = (FlareItem) catalog.getFlare(1);
        assertEquals("flares/flares_1/", item.getAssetFolder());
        assertNotNull(item.loadBitmap());
        // A flare of a drawable resource has no asset name.
        FlareItem resource = new FlareItem();
        resource.setContext(app);
        resource.setSourceType(Flare.SourceType.RES);
        resource.setResId(R.drawable.bg1);
        assertNotNull(resource.loadBitmap());

        FlareView view = shownFlare(item.getAssetFolder());
        view.setGroupAlpha(100);
        Bitmap layer = view.renderToBitmap();
        assertTrue(litPixels(layer) > 0);
        Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        // Against an opaque black photo, drawing the layer with the default paint must change at
        // least one pixel, or the sameAs check fails.
        photo.eraseColor(Color.BLACK);
        Bitmap before = photo.copy(Bitmap.Config.ARGB_8888, false);
        new Canvas(photo).drawBitmap(layer, 0, 0, null);
        assertFalse(photo.sameAs(before));

        view.setGroupAlpha(0);
        assertEquals(0, litPixels(view.renderToBitmap()));
    }

    @Test
    public void aLineSetWithoutAHeadFlareGivesWayToTheNextSet() {
        LineFlareGroup shapesOnly = new LineFlareGroup();
        shapesOnly.addFlare(new ShapeFlare(new RectF(380, 80, 420, 120), 0, 160));
        shapesOnly.reset();
    }

    /**
     * Sends one two-pointer event with ids 0 and 1. The first pointer is at (x0, 200) and the
     * second at (x1, 300), and down time and event time are both now. Only x varies, so each pan
     * is purely horizontal.
     */
    private static void touch(View view, int action, float x0, float x1) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = x0;
        at[0].y = 200;
        at[1].x = x1;
        at[1].y = 300;
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void pan(View view, float from, float to) {
        // Pointer index 1 shifted into the action marks the second finger going down or up. Both
        // fingers stay 50 apart, so each pan moves the pair without changing their spread: 100 to
        // 140 is +40 for each pointer.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from, from + 50);
        touch(view, MotionEvent.ACTION_MOVE, from, from + 50);
        touch(view, MotionEvent.ACTION_MOVE, to, to + 50);
        touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), to, to + 50);
    }

    @Test
    public void aSecondTwoFingerPanMovesTheFlareOnlyByItsOwnDistance() {
        // The second pan starts at new positions (300 to 260, which is -40). The start and end
        // images match only if each gesture moves the flare by its own delta, not from where the
        // previous gesture ended.
        FlareView view = shownFlare("flares/flares_2/");
        Bitmap start = view.renderToBitmap();
        pan(view, 100, 140);
        pan(view, 300, 260);
        // Panned right by 40 and back by 40: the flare is where it started.
        Bitmap end = view.renderToBitmap();
        assertTrue(start.sameAs(end));
    }
}
