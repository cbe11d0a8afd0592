/*
 * Hosts the app's screens in the main_layout container. On a fresh start it picks the first
 * screen: Home when the intent carries start_home; Home with the export screen started over it
 * while the export service runs; otherwise the splash. The back key is dispatched by the screen in
 * the container. A photo returned by the editor is stored in the draft database, and Home is told
 * to reload. The native renderer is set up with the app key and a SHA1 signature digest. Database
 * and ad singletons are released on destroy.
 */
package com.media.soltara.slideshow.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bsoft.core.ExitDialog;
import com.bsoft.core.FullAdHelper;
import com.bsoft.core.NativeAdManager;
import com.media.soltara.slideshow.MyApplication;
import com.videoeffect.slideshow.videomaker.love.R;
import com.mivitro.jninative.XRender;
import com.soltara.editimage.activity.EditImageActivity;

import app.media.ImageInfo;
import app.media.MediaUtils;
import app.media.SignatureUtil;
import app.media.VideoDraftDatabase;

public class MainActivity extends AppCompatActivity {
    /**
     * onActivityResult only accepts results that come back with this request code.
     */
    public static final int REQUEST_CODE = 1222;
    private static final String TAG = MainActivity.class.getSimpleName();
    private ExitDialog backPressHelper;

    private void loadFullAd() {
        if (MyApplication.adsEnabled) {
            FullAdHelper.loadAd(this, getString(R.string.ad_full_id));
        }
    }

    public void maybeShowFullAd() {
        if (MyApplication.adsEnabled) {
            // The parity of the current milliseconds gives about a one-in-two chance: at 1000 the
            // ad is shown, at 1001 it is skipped.
            if (System.currentTimeMillis() % 2 == 0) {
                FullAdHelper.showAd();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // findFragmentById returns the screen now in main_layout. A fragment that is none of the
        // three checked types, or null, leaves the press ignored.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_layout);
        if (fragment instanceof HomeFragment) {
            // Back first leaves Home's selection mode; only then does it ask to exit.
            if (((HomeFragment) fragment).clearSelection()) {
                return;
            }
            if (MyApplication.adsEnabled) {
                // With ads on, a full-screen ad is considered only when showDialog returns true.
                if (backPressHelper.showDialog()) {
                    maybeShowFullAd();
                }
            } else {
                // With ads off, the activity finishes directly whenever tryShowDialog returns
                // false.
                if (!backPressHelper.tryShowDialog()) {
                    finish();
                }
            }
        } else if (fragment instanceof BackAwareFragment) {
            ((BackAwareFragment) fragment).handleBackPress();
        } else if (fragment instanceof SplashFragment) {
            // Không làm gì cả -> KHÔNG finish()
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        XRender.init(this);
        // registerApp is called only after init has run on this activity.
        XRender.registerApp(getString(R.string.app_key),
                SignatureUtil.getSignatureDigest(this, "SHA1"));
        // The exit dialog finishes the activity through its callback, and it is marked premium
        // exactly when ads are disabled.
        backPressHelper = new ExitDialog.Builder(this, getString(R.string.ad_native_id),
                this::finish)
                .setCancelable(true)
                .setShowRating(false)
                .setPremium(!MyApplication.adsEnabled)
                .build();
        // Runs before the saved-state check, so a recreated activity also loads a full-screen ad.
        loadFullAd();

        // A recreated activity keeps the screens the system restored.
        if (savedInstanceState != null) {
            return;
        }
        // Home is added to the back stack here, unlike the splash below.
        if (getIntent().getBooleanExtra("start_home", false)) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_layout, HomeFragment.newInstance())
                    .addToBackStack(null)
                    .commit();
        } else if (MediaUtils.isExportServiceRunning(this)) {
            Intent intent = new Intent(this, SaveActivity.class);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_layout, HomeFragment.newInstance())
                    .addToBackStack(null)
                    .commit();
            // SaveActivity starts on top, so Home is already underneath when it closes.
            startActivity(intent);
        } else {
            // The splash is not put on the back stack; it later replaces itself with Home.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_layout, new SplashFragment())
                    .commit();
        }
    }

    /**
     * A photo saved by the photo editor (started from Home) joins the user's photos.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or foreign results, and results without data, are ignored.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            String path = data.getStringExtra(EditImageActivity.OUTPUT_PATH_KEY);
            String title = data.getStringExtra(EditImageActivity.OUTPUT_TITLE_KEY);
            // The photo is stored with a first argument of 0, the returned title and path, and the
            // current time.
            VideoDraftDatabase.getInstance(this).insertPhoto(this, new ImageInfo(0, title, path, System.currentTimeMillis()));
            // The editor's "update_image" went out while saving, before this row: Home reloads now.
            sendBroadcast(new Intent("update_image"));
        }
    }

    @Override
    protected void onDestroy() {
        // The shared database and ad singletons are released before the superclass teardown.
        VideoDraftDatabase.releaseInstance();
        FullAdHelper.release();
        NativeAdManager.getInstance().release();
        super.onDestroy();
    }
}
