/*
 * Checks MainActivity's start-up choices on Robolectric. Without extras it shows the splash and
 * then Home. It shows Home straight away when start_home is set. It shows Home and starts
 * SaveActivity when the export service is listed as running. The tests also cover how Back behaves
 * on the splash, on Home and on a BackAwareFragment. Screens are told apart by the fragment in
 * main_layout. Ads depend on MyApplication.adsEnabled, which app.onCreate() recomputes from the
 * pref_remove_ads setting.
 */
package com.media.soltara.slideshow.ui;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.media.soltara.slideshow.MyApplication;
import com.media.soltara.slideshow.service.ExportSlideshowService;
import com.videoeffect.slideshow.videomaker.love.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import app.media.SettingsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The Robolectric application; settings written through it are read back by the activity
     * within the same test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity launch(boolean startHome) {
        // The start_home extra decides whether MainActivity skips the splash.
        Intent intent = new Intent(app, MainActivity.class).putExtra("start_home", startHome);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Stops before the main looper runs, while the splash waits for its ads.
     */
    private ActivityController<MainActivity> launchSplash() {
        return Robolectric.buildActivity(MainActivity.class).create().start();
    }

    private static Fragment screen(MainActivity activity) {
        // Returns whatever fragment currently fills main_layout.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_layout);
    }

    @Test
    public void firstLaunchShowsSplashThenHomeAndCleansUp() throws Exception {
        // A leftover file is registered as the export path, so the test can check that the first
        // launch deletes it.
        File stale = File.createTempFile("export", ".mp4");
        SettingsStore.saveString(app, "pref_video_export_path", stale.getPath());

        ActivityController<MainActivity> controller = launchSplash();
        MainActivity activity = controller.get();
        assertTrue(screen(activity) instanceof SplashFragment);
        controller.resume().visible();
        // Advances the paused looper three seconds, which is enough for the splash to hand over to
        // Home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(screen(activity) instanceof HomeFragment);
        assertFalse(stale.exists());
        // The launch counter reads 2 after this single launch.
        assertEquals(2, SettingsStore.getLaunchCount(app));
    }

    @Test
    public void rotationKeepsTheScreenShown() {
        ActivityController<MainActivity> controller = launchSplash();
        controller.resume().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // Recreates the activity as a rotation would.
        controller.recreate();
        assertTrue(screen(controller.get()) instanceof HomeFragment);
        // The splash did not run again.
        assertEquals(2, SettingsStore.getLaunchCount(app));
    }

    @Test
    public void removeAdsPreferenceTurnsAdsOff() {
        assertTrue(MyApplication.adsEnabled);
        SettingsStore.putBoolean(app, "pref_remove_ads", true);
        // Calling onCreate again makes the application read the preference once more.
        app.onCreate();
        assertFalse(MyApplication.adsEnabled);
    }

    @Test
    public void startHomeExtraOpensHomeDirectly() {
        assertTrue(screen(launch(true)) instanceof HomeFragment);
    }

    @Test
    public void runningExportOpensHomeWithSaveActivityOverIt() {
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(app, ExportSlideshowService.class);
        // The ActivityManager shadow now reports the export service as running.
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class))
                .setServices(Collections.singletonList(service));

        MainActivity activity = launch(false);
        assertTrue(screen(activity) instanceof HomeFragment);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());

        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, next).setup().get();
        TextView exporting = save.findViewById(R.id.tv_exporting);
        assertEquals(View.VISIBLE, exporting.getVisibility());
        assertEquals(app.getString(R.string.exporting_video), exporting.getText().toString());
    }

    @Test
    public void backOnSplashDoesNothing() {
        MainActivity activity = launchSplash().get();
        // Back is ignored while the splash is showing.
        activity.onBackPressed();
        assertTrue(screen(activity) instanceof SplashFragment);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backOnHomeAsksAndExitFinishes() {
        MainActivity activity = launch(true);
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // Confirming the exit dialog finishes the activity once the looper has run.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnHomeWithoutAdsFinishesAtOnce() {
        SettingsStore.putBoolean(app, "pref_remove_ads", true);
        // With ads off there is no exit dialog, so Back finishes the activity at once.
        app.onCreate();
        MainActivity activity = launch(true);
        activity.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
    }

    /**
     * A BackAwareFragment with no views of its own, used to check how Back is routed.
     */
    public static class PageFragment extends BackAwareFragment {
        @Override
        protected void setupViews(View view) {
        }
    }

    @Test
    public void backOnBackAwareFragmentRunsItsOwnHandling() {
        MainActivity activity = launch(true);
        ((HomeFragment) screen(activity)).replaceMainFragment(new PageFragment());
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(screen(activity) instanceof PageFragment);

        // Back is handled by the fragment, which returns to Home without finishing the activity.
        activity.onBackPressed();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(screen(activity) instanceof HomeFragment);
        assertFalse(activity.isFinishing());
    }
}
