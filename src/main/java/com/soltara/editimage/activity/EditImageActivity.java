/*
 * Screen that hosts ImageEditorFragment for one image. Callers launch it through start, which puts
 * the image path, the output folder and an ad flag into the Intent extras. onCreate reads those
 * extras, optionally loads an interstitial that reloads itself after each close, registers the
 * sticker asset lists with AssetRegistry, makes sure the output folder exists, and adds the editor
 * fragment only on first creation. While that fragment is in the container, back presses go to its
 * handleBackPress.
 */
package com.soltara.editimage.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.media.ImageEditorFragment;
import app.media.AssetRegistry;
import com.videoeffect.slideshow.videomaker.love.R;

public class EditImageActivity extends AppCompatActivity {
    /**
     * These private extra keys are written by start and read back in onCreate, so the two places
     * must use the same strings.
     */
    private static final String OUTPUT_FOLDER_KEY = "output_folder";
    private static final String IMAGE_PATH_KEY = "image_path";
    public static final String OUTPUT_PATH_KEY = "image_output_path";
    public static final String OUTPUT_TITLE_KEY = "image_output_title";
    public static final int REQUEST_EDIT_IMAGE = 412;
    private static final String SHOW_ADS_KEY = "show_ads";
    public static int sessionCount = 0;
    /**
     * Stays null when ads are turned off through the extra; maybeShowInterstitialAd checks for
     * that.
     */
    private InterstitialAd interstitialAd;

    /**
     * Builds the asset paths of sticker category i as "sticker/<i>/<n>.<ext>", with n running from
     * 1 to a count fixed per category and the extension fixed per category. For example, i = 4
     * gives the 23 paths "sticker/4/1.png" to "sticker/4/23.png". Any i outside 1..15 gives an
     * empty list.
     */
    private static ArrayList<String> getStickerPaths(int i) {
        ArrayList<String> list = new ArrayList<>();
        switch (i) {
            case 1:
                for (int x = 1; x <= 20; x++) {
                    list.add("sticker/1/" + x + ".webp");
                }
                break;
            case 2:
                for (int x = 1; x <= 20; x++) {
                    list.add("sticker/2/" + x + ".webp");
                }
                break;
            case 3:
                for (int x = 1; x <= 88; x++) {
                    list.add("sticker/3/" + x + ".webp");
                }
                break;
            case 4:
                for (int x = 1; x <= 23; x++) {
                    list.add("sticker/4/" + x + ".png");
                }
                break;
            case 5:
                for (int x = 1; x <= 53; x++) {
                    list.add("sticker/5/" + x + ".png");
                }
                break;
            case 6:
                for (int x = 1; x <= 53; x++) {
                    list.add("sticker/6/" + x + ".png");
                }
                break;
            case 7:
                for (int x = 1; x <= 33; x++) {
                    list.add("sticker/7/" + x + ".png");
                }
                break;
            case 8:
                for (int x = 1; x <= 42; x++) {
                    list.add("sticker/8/" + x + ".png");
                }
                break;
            case 9:
                for (int x = 1; x <= 40; x++) {
                    list.add("sticker/9/" + x + ".png");
                }
                break;
            case 10:
                for (int x = 1; x <= 33; x++) {
                    list.add("sticker/10/" + x + ".png");
                }
                break;
            case 11:
                for (int x = 1; x <= 26; x++) {
                    list.add("sticker/11/" + x + ".png");
                }
                break;
            case 12:
                for (int x = 1; x <= 25; x++) {
                    list.add("sticker/12/" + x + ".png");
                }
                break;
            case 13:
                for (int x = 1; x <= 50; x++) {
                    list.add("sticker/13/" + x + ".webp");
                }
                break;
            case 14:
                for (int x = 1; x <= 7; x++) {
                    list.add("sticker/14/" + x + ".png");
                }
                break;
            case 15:
                for (int x = 1; x <= 35; x++) {
                    list.add("sticker/15/" + x + ".webp");
                }
                break;
        }
        return list;
    }


    /**
     * Converts the display width from pixels to dp by dividing by density, for example 1080 px at
     * density 3.0 gives 360. It then asks for an anchored adaptive banner of that width in the
     * current orientation.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Registers categories "sticker1" to "sticker15", each with its path list. The map is rebuilt
     * on every call, and onCreate calls this on each creation.
     */
    public static void loadStickers() {
        Map<String, List<String>> stickerRepo = new HashMap<>();
        for (int i = 1; i <= 15; i++) {
            stickerRepo.put("sticker" + i, getStickerPaths(i));
        }
        AssetRegistry.registerCategories(stickerRepo);
    }

    public void maybeShowInterstitialAd() {
        // shows a loaded interstitial on roughly one call in three
        if (System.currentTimeMillis() % 3 == 0) {
            // A show also needs a fully loaded ad; when ads are off, the field is null and nothing
            // happens.
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.Confirm);
        builder.setMessage(getString(R.string.do_you_want_exit));
        // Yes closes the screen with a fade. No has a null listener, so it only dismisses the
        // dialog.
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditImageActivity.this.finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        builder.setNegativeButton(android.R.string.no, null);
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // Back handling is handed to the editor only when it is the fragment currently in the
        // container.
        Fragment topFrag = getSupportFragmentManager().findFragmentById(R.id.containerFrag);
        if (topFrag instanceof ImageEditorFragment) {
            ((ImageEditorFragment) topFrag).handleBackPress();
        } else {
            // Any other fragment, or none, gets the default back behaviour.
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor exists only from API 21, so older devices keep the theme's colour.
            getWindow().setStatusBarColor(getResources().getColor(R.color.color_bg));
        }
        // A missing extra counts as true, so ads are on unless start was given false.
        if (getIntent().getBooleanExtra(SHOW_ADS_KEY, true)) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.ad_full_id));
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            // Reloading in onAdClosed means there is a fresh ad ready for the next
            // maybeShowInterstitialAd after each one is shown.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitialAd.loadAd(adRequest);
                }
            });
        }


        loadStickers();
        String imagePath = getIntent().getStringExtra(IMAGE_PATH_KEY);
        // new File(null) throws NullPointerException, so callers must always pass an output
        // folder.
        String outputFolder = getIntent().getStringExtra(OUTPUT_FOLDER_KEY);
        //se non esiste la cartella di destinazione, crea
        File outFolder = new File(outputFolder);
        if (!outFolder.exists()) {
            outFolder.mkdirs();
        }
        // A recreated activity gets its editor fragment back from the saved state.
        if (savedInstanceState != null) {
            // Returning here comes after the folder check, so the folder is ensured on every
            // creation, while the fragment is added only once.
            return;
        }
        Fragment fragment = new ImageEditorFragment();
        Bundle data = new Bundle();
        // Both values reach the fragment only through these argument keys.
        data.putString("com.soltara.editimage.KEY_INPUT_IMAGE_PATH", imagePath);
        data.putString("com.soltara.editimage.OUTPUT_FOLDER", outputFolder);
        fragment.setArguments(data);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.containerFrag, fragment, ImageEditorFragment.class.getSimpleName());
        // The back stack entry uses the same name as the fragment tag, the class's simple name.
        ft.addToBackStack(ImageEditorFragment.class.getSimpleName());
        ft.commit();
    }

    /**
     * requestCode is the code the caller later receives in onActivityResult; showAds false skips
     * all ad loading in onCreate.
     */
    public static void start(Activity context, String imagePath, String outputFolder, boolean showAds, int requestCode) {
        Intent intent = new Intent(context, EditImageActivity.class);
        intent.putExtra(IMAGE_PATH_KEY, imagePath);
        intent.putExtra(OUTPUT_FOLDER_KEY, outputFolder);
        intent.putExtra(SHOW_ADS_KEY, showAds);
        context.startActivityForResult(intent, requestCode);
    }
}
