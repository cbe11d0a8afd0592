package com.media.soltara.slideshow.host;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.media.soltara.slideshow.ui.MainActivity;
import com.videoeffect.slideshow.videomaker.love.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would for the slideshow tests: the device's images, Home's create
 * entry, taps in the picker's lists.
 */
public class SlideshowHost {
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the constructor, in the order the images are added.
     */
    public final String[] images = new String[4];

    /**
     * Four images: three in Camera (two on one day, one on the next), one in Screenshots.
     */
    public SlideshowHost() throws Exception {
        FakeMediaStore.install();
        File root = new File(app.getFilesDir(), "DCIM");
        // a and b are 100 s apart. c is 90,000 s after a, more than a day's 86,400, so it falls on
        // the next day. d sits 50 s after a but in another folder, which takes 2 where Camera
        // takes 1.
        images[0] = FakeMediaStore.addImage(new File(root, "Camera"), "a.jpg", 1, 1_600_000_000L);
        images[1] = FakeMediaStore.addImage(new File(root, "Camera"), "b.jpg", 1, 1_600_000_100L);
        images[2] = FakeMediaStore.addImage(new File(root, "Camera"), "c.jpg", 1, 1_600_090_000L);
        images[3] = FakeMediaStore.addImage(new File(root, "Screenshots"), "d.jpg", 2, 1_600_000_050L);
    }

    /**
     * Starts the app at Home, taps its create entry and waits for the picker's folders.
     */
    public MainActivity openPicker() {
        // The start_home extra opens the app at Home.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("start_home", true)).setup().get();
        activity.findViewById(R.id.btn_create).performClick();
        // Runs the click's fragment transaction now, so the grid below is in the view tree.
        activity.getSupportFragmentManager().executePendingTransactions();
        RecyclerView grid = activity.findViewById(R.id.rv_images);
        // The grid fills from a background load, so its first rows mark the picker as ready.
        waitFor(() -> grid.getAdapter().getItemCount() > 0);
        return activity;
    }

    /**
     * Runs the main looper until the condition holds, letting background tasks finish.
     */
    public static void waitFor(BooleanSupplier condition) {
        // At most 500 rounds of 10 ms sleep, about 5 s in all. The sleep gives background threads
        // time to post their results to the looper.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Checked once more, so a condition met in the last round still passes.
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /**
     * The row at position of a list on screen, after a layout pass.
     */
    public static View row(View root, int listId, int position) {
        RecyclerView list = root.findViewById(listId);
        // Runs pending adapter updates before layout.
        shadowOf(Looper.getMainLooper()).idle();
        // A fixed 1080 × 4000 pass makes the list bind rows without a real window. A position not
        // laid out has no holder, and the next line then fails with a null pointer.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void tap(View root, int listId, int position) {
        row(root, listId, position).performClick();
        // Runs whatever the click posted before the next step reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
