package com.media.soltara.slideshow.ui;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.videoeffect.slideshow.videomaker.love.R;

import java.io.File;

/**
 * Shows one saved photo, given by the "photo_path" extra, over the whole screen. Its image view
 * carries the transition name "profile", the shared element PhotoListFragment opens it with.
 */
public class PreviewPhotoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_photo);
        String path = getIntent().getStringExtra("photo_path");
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The "photo_path" extra must be present, because new File(null) throws a
        // NullPointerException before anything is shown.
        toolbar.setTitle(new File(path).getName());
        toolbar.setNavigationIcon(R.drawable.ic_back);
        // Finishing after the transition lets the "profile" image animate back into the list
        // instead of the screen simply closing.
        toolbar.setNavigationOnClickListener(v -> supportFinishAfterTransition());
        ImageView imageView = findViewById(R.id.image_view);
        Glide.with(this).load(path).into(imageView);
    }
}
