/*
 * Boots the app through MyApplication and MainActivity under Robolectric with native graphics,
 * lets queued and delayed main-thread work run for five seconds of looper time, then reports what
 * ended up on screen. printTexts walks the window's view tree and prints the text, or else the
 * hint, of each shown TextView. The decor view is then measured, laid out and drawn at a fixed
 * 1080x1920 into a bitmap, which is written as a PNG under target.
 */
package com.media.soltara.slideshow;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.media.soltara.slideshow.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would (not one of the tests): MyApplication, then MainActivity with
 * the extras given as -Dstart.home=true; runs the main looper until the splash has handed over,
 * prints the texts on screen and writes a screenshot of the window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Boolean.getBoolean is true only when the system property "start.home" is set to "true",
        // ignoring case; if it is unset or has any other value the extra is false.
        intent.putExtra("start_home", Boolean.getBoolean("start.home"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Robolectric holds the main looper paused, so posted and delayed tasks only run when it
        // is idled; five seconds of looper time lets delayed hand-offs complete before the screen
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        View root = activity.getWindow().getDecorView();
        // Prints the fragment currently in main_layout, or null if that container holds none.
        System.out.println("On screen: " + activity.getSupportFragmentManager().findFragmentById(
                com.videoeffect.slideshow.videomaker.love.R.id.main_layout));
        printTexts(root);
        // The decor view is given an exact 1080x1920 size here because it is drawn straight into a
        // bitmap of that size, and drawing needs a measure and layout pass first.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // The hint is printed only when the text is empty and a hint is set; a TextView with
            // neither prints nothing.
            if (text.length() > 0) System.out.println("Text: " + text);
            else if (hint != null) System.out.println("Hint: " + hint);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first, in child order, so texts print in the order of the view hierarchy.
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
