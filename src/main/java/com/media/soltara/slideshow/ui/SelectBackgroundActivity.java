/*
 * Hosts a background-selection fragment in main_layout, built from the image path and blur radius
 * passed in the intent, and routes Back to that fragment when it extends BackAwareFragment.
 */
package com.media.soltara.slideshow.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.videoeffect.slideshow.videomaker.love.R;

public class SelectBackgroundActivity extends AppCompatActivity {
    private String imagePath = null;
    private int radius = 1;

    /**
     * A back-aware fragment in main_layout decides what Back does, and by default it pops the back
     * stack. Otherwise the activity closes with a fade transition.
     */
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_layout);
        if (fragment instanceof BackAwareFragment) {
            ((BackAwareFragment)fragment).handleBackPress();
        } else {
            super.onBackPressed();
            this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_select_background);
        this.imagePath = this.getIntent().getStringExtra("key_image_path");
        this.radius = this.getIntent().getIntExtra("key_radius_background", 1);
        this.getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, SelectBackgroundFragment.newInstance(this.imagePath, this.radius)).commit();
    }
}
