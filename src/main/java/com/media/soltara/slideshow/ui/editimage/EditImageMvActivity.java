package com.media.soltara.slideshow.ui.editimage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.videoeffect.slideshow.videomaker.love.R;

import java.io.File;

/**
 * Host of the photo editor of one slideshow photo (MvEditFragment). The edited photo is saved
 * into the output folder and handed back in the result (key_image_output_path and
 * key_image_output_title).
 */
public class EditImageMvActivity extends AppCompatActivity {
    /**
     * The result comes back under other keys, key_image_output_path and key_image_output_title.
     */
    private static final String INPUT_IMAGE_PATH_KEY = "key_input_image_path";
    private static final String OUTPUT_FOLDER_PATH_KEY = "key_output_folder_path";

    /**
     * The result arrives in the caller's onActivityResult with requestCode.
     */
    public static void start(Activity context, String imagePath, String outputFolder, int requestCode) {
        Intent intent = new Intent(context, EditImageMvActivity.class);
        intent.putExtra(INPUT_IMAGE_PATH_KEY, imagePath);
        intent.putExtra(OUTPUT_FOLDER_PATH_KEY, outputFolder);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);
        String outputFolder = getIntent().getStringExtra(OUTPUT_FOLDER_PATH_KEY);
        // The save task makes only the last folder of the path.
        new File(outputFolder).mkdirs();
        // Only on the first start. After recreation the fragment manager restores the editor
        // itself, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.containerFrag, MvEditFragment.newInstance(
                            getIntent().getStringExtra(INPUT_IMAGE_PATH_KEY), outputFolder),
                            MvEditFragment.class.getSimpleName())
                    .commit();
        }
    }

    /**
     * Back closes the open tool or panel first; on the editor itself it asks before leaving.
     */
    @Override
    public void onBackPressed() {
        // Any fragment on the back stack is an open tool or panel, so one pop closes the topmost
        // before the editor is reached.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return;
        }
        // This tag must stay the same as the one given when the editor was added in onCreate.
        Fragment editor = getSupportFragmentManager().findFragmentByTag(MvEditFragment.class.getSimpleName());
        if (editor instanceof MvEditFragment) {
            ((MvEditFragment) editor).showExitDialog();
        } else {
            super.onBackPressed();
        }
    }
}
