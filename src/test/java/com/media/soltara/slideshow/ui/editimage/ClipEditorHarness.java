/*
 * Base for the clip photo editor tests. setUp builds the host and reports OpenGL ES 2 so that
 * GPUImage's views can start. editClip walks Home, the slideshow editor and a clip's Edit button
 * and returns the intent that Edit records; openEditor launches EditImageMvActivity from that
 * intent and returns its MvEditFragment. The other helpers click, open bottom menu rows, run the
 * main looper 500 ms ahead and send touches to the collage, redrawing it afterwards so that item
 * handles follow their new places. Every helper that reads editor needs openEditor, or a subclass
 * setting editor, to have run first.
 */
package com.media.soltara.slideshow.ui.editimage;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.media.soltara.slideshow.host.SlideshowHost;
import com.media.soltara.slideshow.ui.MainActivity;
import com.media.soltara.slideshow.ui.PreviewActivity;
import com.media.soltara.slideshow.ui.editimage.text.CollageView;
import com.videoeffect.slideshow.videomaker.love.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static com.media.soltara.slideshow.host.SlideshowHost.row;
import static com.media.soltara.slideshow.host.SlideshowHost.tap;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reaches the clip photo editor as a user does: Home, pick c, d and a, Next, the clip's Edit
 * button in the slideshow editor's strip. GPUImage's views need a device with OpenGL ES 2.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ClipEditorHarness {
    protected SlideshowHost host;
    /**
     * Set by editClip; a test later hands the editor's result to it.
     */
    protected PreviewActivity slideshow;
    protected EditImageMvActivity editor;

    @Before
    public void setUp() throws Exception {
        host = new SlideshowHost();
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // reqGlEsVersion holds the major version in its upper 16 bits and the minor one in its
        // lower 16 bits, so this value reads as 2.0.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf(host.app.getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(gles2);
    }

    /**
     * The intent that the Edit button of the clip at index starts.
     */
    protected Intent editClip(int index) {
        MainActivity home = host.openPicker();
        View screen = home.getWindow().getDecorView();
        tap(screen, R.id.rv_images, 1);
        tap(screen, R.id.rv_images, 4);
        tap(screen, R.id.rv_images, 5);
        home.findViewById(R.id.tv_next).performClick();
        slideshow = Robolectric.buildActivity(PreviewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // As in the slideshow strip, clip index sits at row index + 2.
        row(slideshow.getWindow().getDecorView(), R.id.rv_preview, index + 2).findViewById(R.id.btn_edit).performClick();
        // Robolectric only records the started activity, so the caller launches it.
        return shadowOf(slideshow).getNextStartedActivity();
    }

    protected MvEditFragment openEditor(int index) {
        editor = Robolectric.buildActivity(EditImageMvActivity.class, editClip(index)).setup().visible().get();
        idle();
        // The fragment is found by its simple class name, which serves as its tag.
        return (MvEditFragment) editor.getSupportFragmentManager().findFragmentByTag(MvEditFragment.class.getSimpleName());
    }

    protected static void idle() {
        // idleFor moves the clock 500 ms ahead, so delayed posts run too, not just the ones due
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Lets worker threads (GPU renders, saving) finish and post their results.
     */
    protected static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Gives up after 100 rounds of a 50 ms real sleep plus a 500 ms looper run and returns
        // without failing, so callers assert the outcome afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    protected <T extends View> T view(int id) {
        return editor.findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    protected void menu(int position) {
        row(editor.getWindow().getDecorView(), R.id.recycle_menu_bottom, position).performClick();
        idle();
    }

    protected Fragment panel() {
        return editor.getSupportFragmentManager().findFragmentById(R.id.container_edit_photo);
    }

    protected Bitmap photo() {
        // Expects the photo view to hold a BitmapDrawable; any other drawable makes this cast
        // throw.
        return ((BitmapDrawable) ((ImageView) view(R.id.img_container_collage)).getDrawable()).getBitmap();
    }

    protected CollageView collage() {
        return view(R.id.collage_view_mv);
    }

    /**
     * Draws the items as the screen does; their handles take their places from the drawing.
     */
    protected void drawCollage() {
        // Drawing needs a laid-out collage: createBitmap throws when the width or height is 0.
        collage().draw(new Canvas(Bitmap.createBitmap(collage().getWidth(), collage().getHeight(), Bitmap.Config.ARGB_8888)));
    }

    protected void clickRow(int listId, int position, int viewId) {
        row(editor.getWindow().getDecorView(), listId, position).findViewById(viewId).performClick();
        idle();
    }

    /**
     * One finger on the collage: down at the first point, moves through the others, up at the last.
     */
    protected void drag(float... xy) {
        // xy holds x, y pairs. A single pair gives DOWN then UP at the same point, which is a tap,
        // as in drag(32, 188); an odd count of numbers runs past the array.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Each event's time grows with its index, so the events arrive in order.
            collage().dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0));
        }
        collage().dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
        idle();
        // Redrawing moves the handles to the item's new place before the next drag aims at them.
        drawCollage();
    }
}
