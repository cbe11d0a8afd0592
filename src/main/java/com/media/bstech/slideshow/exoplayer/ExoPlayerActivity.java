package com.media.bstech.slideshow.exoplayer;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays a video given by the "video_path" extra, titled with "video_title".
 */
public class ExoPlayerActivity extends AppCompatActivity {
}
