/*
 * Wraps one Android MediaPlayer that plays a music file from a given start offset. load stores the
 * track's offset and then prepares the file synchronously, seeking to that offset. play, pause,
 * seekTo and the getters act only while a prepared player exists; otherwise they do nothing or
 * return -1. A completion listener sets the completed flag, and release stops playback and drops
 * the player.
 */
package com.media.soltara.slideshow;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.Toast;

import com.videoeffect.slideshow.videomaker.love.R;

import java.io.File;
import java.io.IOException;

import app.media.Logger;
import app.media.MusicTrack;

public class MusicPlayer {

    private final static String TAG = MusicPlayer.class.getSimpleName();
    private Context context;
    private MediaPlayer mediaPlayer;
    /**
     * Offset in milliseconds into the file where playback begins; prepareFile seeks to it and
     * seekTo adds it to the caller's time.
     */
    private long startPosition;
    /**
     * Set to true by the completion listener and reset to false only when a file is prepared
     * again.
     */
    private boolean completed = false;

    public MusicPlayer( Context c) {
        context = c;
    }

    public int getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        // -1 means there is no prepared player: before load, after release, or after a missing
        // file or failed prepare.
        return -1;
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void play() {
        if ( (mediaPlayer != null) && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if ( (mediaPlayer != null) && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void load(MusicTrack mt) {
        // Must be stored before prepareFile runs, because prepareFile seeks to this offset as soon
        // as the file is prepared.
        startPosition = mt.startPosition;
        prepareFile( mt.path );
    }

    public boolean isCompleted() {
        return completed;
    }

    private void prepareFile(final String path) {
        mediaPlayer = new MediaPlayer();
        try {
            File soundFile = new File(path);
            // A missing file shows a toast and leaves no player, so play, pause and seekTo then do
            // nothing and the getters return -1.
            if ( !soundFile.exists()) {
                Toast.makeText(context, R.string.msg_cannot_play_music, Toast.LENGTH_SHORT).show();
                mediaPlayer.release();
                mediaPlayer = null;
                return;
            }
            completed = false;
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            // prepare() is synchronous, so seeking straight after it is allowed; the long offset
            // is cast to int milliseconds.
            mediaPlayer.seekTo((int) startPosition);
            mediaPlayer.setOnCompletionListener(mediaPlayer -> completed = true);
        } catch (IOException e) {
            Logger.error( TAG, "prepare music failed!");
            // Leaving the field null makes the other methods treat the track as not loaded.
            mediaPlayer = null;
            e.printStackTrace();
        }

    }

    private void prepareResource(int rsId) {
        mediaPlayer = MediaPlayer.create(context, rsId);
        // MediaPlayer.create returns a player that is already prepared, so it can seek at once.
        mediaPlayer.seekTo((int) startPosition);
    }

    public void seekTo(long time) {
        if (mediaPlayer != null) {
            // The time is relative to the track's start offset: with startPosition 5000 and time
            // 2000 the player seeks to 7000 ms in the file.
            mediaPlayer.seekTo((int) (startPosition + time));
        }
    }

    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            // Reports the absolute position in the file, not one relative to startPosition: after
            // seekTo(2000) with an offset of 5000 it returns about 7000.
            return mediaPlayer.getCurrentPosition();
        }
        return -1;
    }

}
