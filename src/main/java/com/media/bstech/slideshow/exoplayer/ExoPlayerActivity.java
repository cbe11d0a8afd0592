/*
 * Builds the player in onStart and releases it in onStop, so it exists only while the screen is
 * visible; the position read at onStop carries over so playback resumes where it stopped.
 */
package com.media.bstech.slideshow.exoplayer;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.videoeffect.slideshow.videomaker.love.R;

import java.io.File;

/**
 * Plays a video given by the "video_path" extra, titled with "video_title".
 */
public class ExoPlayerActivity extends AppCompatActivity {
    private StyledPlayerView playerView;
    private ExoPlayer player;
    // Where playback stood when the screen was last stopped, so it goes on from there.
    private long position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_player);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("video_title"));
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(v -> finish());
        playerView = findViewById(R.id.player_view);
    }

    @Override
    protected void onStart() {
        super.onStart();
        player = new ExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        // The extra is a file path, turned into a file Uri; playback starts at the saved position,
        // 0 on first start.
        player.setMediaItem(MediaItem.fromUri(Uri.fromFile(new File(getIntent().getStringExtra("video_path")))), position);
        player.prepare();
        player.setPlayWhenReady(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Read before release, since the player must not be used after it.
        position = player.getCurrentPosition();
        playerView.setPlayer(null);
        player.release();
        player = null;
    }
}
