/*
 * Sets up a Robolectric device that reports OpenGL ES 2, writes a red JPEG into the app cache, and
 * gives subclasses helpers to launch EditImageActivity on that photo and drive its views. The
 * @Before method must run before openEditor, which reads photo and outputFolder. openEditor fills
 * editor and controller, which the view, click, item and screen helpers read afterwards. Each UI
 * action is followed by idle() so that main-looper work posted by the action runs before any
 * assertion. waitUntil also sleeps, so background threads get time to post their results.
 */
package com.soltara.editimage;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soltara.editimage.activity.EditImageActivity;
import com.videoeffect.slideshow.videomaker.love.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the photo editor on a 400x300 red photo as Home starts it, on a device with OpenGL ES 2
 * (GPUImage's views require it; nothing is rendered here), and drives its screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class EditorHarness {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected File photo;
    protected File outputFolder;
    protected EditImageActivity editor;
    protected ActivityController<EditImageActivity> controller;

    @Before
    public void deviceWithPhoto() throws IOException {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // reqGlEsVersion packs the major version in the upper 16 bits and the minor version in the
        // lower 16 bits, so 0x20000 reads as 2.0.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf(app.getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(gles2);
        photo = new File(app.getCacheDir(), "photo.jpg");
        // Only the path is built here; nothing in this method creates the folder.
        outputFolder = new File(app.getCacheDir(), "out");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // JPEG is lossy, so the decoded photo is close to red but not guaranteed to be exactly
            // red; the stream is closed before any test opens the editor.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    protected EditImageActivity openEditor() {
        Intent intent = new Intent(app, EditImageActivity.class).putExtra("image_path", photo.getPath())
                .putExtra("output_folder", outputFolder.getPath()).putExtra("show_ads", false);
        // setup() runs create, start, post-create, resume and visible, so the views exist before
        // findViewById is called.
        controller = Robolectric.buildActivity(EditImageActivity.class, intent).setup();
        editor = controller.get();
        idle();
        return editor;
    }

    protected static void idle() {
        // Advances the paused main looper's clock by 500 ms, running every task that is posted or
        // due within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Lets worker threads (GPU renders, saving) finish and post their results.
     */
    protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times with a 50 ms sleep each, about 5 s of real time. On timeout it
        // returns silently, so callers must assert the condition themselves.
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

    protected View item(int recyclerId, int position) {
        RecyclerView list = view(recyclerId);
        // Without an item animator, the layout below binds items directly and does not defer
        // changes to pending animations.
        list.setItemAnimator(null);
        // An explicit 4000 px wide measure and layout binds the view holders. A position that does
        // not fit in that width has no holder, and the lookup below then throws a
        // NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 4000, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected void clickItem(int recyclerId, int position) {
        item(recyclerId, position).performClick();
        idle();
    }

    protected Fragment screen() {
        // The fragment in containerFrag is the screen that is currently shown.
        return editor.getSupportFragmentManager().findFragmentById(R.id.containerFrag);
    }

    protected Bitmap background() {
        // Throws ClassCastException unless image_bg currently holds a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) view(R.id.image_bg)).getDrawable()).getBitmap();
    }
}
