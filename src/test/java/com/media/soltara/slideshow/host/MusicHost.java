/*
 * Extends the slideshow test fixture with audio for the editor's music picker. The constructor
 * builds a SlideshowHost first, which reinstalls FakeMediaStore and clears its tables, and only
 * then adds three audio files. Each file is written as a stub and registered with the media player
 * and metadata shadows so it reports its duration. openEditor walks from Home through the photo
 * picker into PreviewActivity. openMusic opens the picker and waits for each of its three pages to
 * finish loading. page, count, idle and drag are used by tests to inspect the pages and move
 * range-bar thumbs, with each step advancing the main looper a little.
 */
package com.media.soltara.slideshow.host;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.media.soltara.slideshow.ui.MainActivity;
import com.media.soltara.slideshow.ui.MusicSelectFragment;
import com.media.soltara.slideshow.ui.PreviewActivity;
import com.videoeffect.slideshow.videomaker.love.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import app.media.MediaUtils;

import static com.media.soltara.slideshow.host.SlideshowHost.tap;
import static com.media.soltara.slideshow.host.SlideshowHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the editor's music tool for the music tests: the device's audio (Piano Song 60 s, Rock
 * Tune 90 s, Short Beat 12 s, newest last), free storage, Home to the editor, the picker's pages.
 */
public class MusicHost {
    /**
     * Built before any audio is added, because its constructor calls FakeMediaStore.install, which
     * clears the audio table.
     */
    public final SlideshowHost slides;
    public final String piano;
    public final String rock;
    public final String beat;

    public MusicHost() throws Exception {
        slides = new SlideshowHost();
        // Registers 100,000 blocks of total, free and available space for external storage under
        // ShadowStatFs, so storage checks see room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        File dir = new File(slides.app.getFilesDir(), "Music");
        // date_added is 1_600_000_000 plus day days in seconds, so Short Beat (day 3,
        // 1_600_259_200) is newest and Piano Song oldest.
        piano = audio(new File(dir, "piano.mp3"), "Piano Song", 60_000, 1);
        rock = audio(new File(dir, "rock.mp3"), "Rock Tune", 90_000, 2);
        beat = audio(new File(dir, "beat.mp3"), "Short Beat", 12_000, 3);
        // The default track is only made known to the player shadows, with 1 s, and is not listed
        // in the fake media store.
        know(new File(MediaUtils.getMusicDirPath(), "Default music.mp3").getPath(), 1_000);
    }

    private static String audio(File file, String title, int durationMs, int day) throws IOException {
        file.getParentFile().mkdirs();
        // Sixteen zero bytes make the file exist; its content is never decoded, since the shadows
        // supply the duration.
        Files.write(file.toPath(), new byte[16]);
        know(file.getPath(), durationMs);
        FakeMediaStore.addAudio(file.getPath(), title, durationMs, 1_600_000_000L + day * 86_400L);
        return file.getPath();
    }

    /**
     * The player and the metadata reader take path as audio of durationMs, as a device's would.
     */
    public static void know(String path, int durationMs) {
        // ShadowMediaPlayer needs registered media info for a data source before it can be
        // prepared; 0 is the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
    }

    /**
     * Home, create, the given number of photos, Next: the editor.
     */
    public PreviewActivity openEditor(int photos) {
        MainActivity activity = slides.openPicker();
        // Adapter positions tapped for the first to fourth photo; asking for more than four photos
        // runs past this array.
        int[] rows = {1, 3, 4, 5};
        for (int i = 0; i < photos; i++) tap(activity.getWindow().getDecorView(), R.id.rv_images, rows[i]);
        activity.findViewById(R.id.tv_next).performClick();
        // Robolectric only records the started intent, so the editor is built from it by hand.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().visible().get();
    }

    /**
     * Taps the editor's music tool and waits until its three pages have loaded.
     */
    public static MusicSelectFragment openMusic(PreviewActivity editor) {
        editor.findViewById(R.id.btn_music).performClick();
        editor.getSupportFragmentManager().executePendingTransactions();
        MusicSelectFragment picker = (MusicSelectFragment) editor.getSupportFragmentManager().findFragmentById(R.id.main_layout);
        // Waits, for each of the three tabs, until the page's fragment exists and its progress bar
        // is GONE; the item animator is then removed so list changes apply without animation
        // frames.
        for (int tab = 0; tab < 3; tab++) {
            int t = tab;
            waitFor(() -> page(picker, t) != null && page(picker, t).findViewById(R.id.progress_bar).getVisibility() == View.GONE);
            ((RecyclerView) page(picker, t).findViewById(R.id.rv_musics)).setItemAnimator(null);
        }
        return picker;
    }

    public static View page(MusicSelectFragment picker, int tab) {
        // Idling 20 ms on every call lets waitFor's condition advance the looper as it polls.
        idle(20);
        // Looks the page up under the tag FragmentPagerAdapter gives its fragments,
        // "android:switcher:<pager id>:<position>"; this is null until that page has been created.
        Fragment page = picker.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + tab);
        return page == null ? null : page.getView();
    }

    public static int count(View page) {
        return ((RecyclerView) page.findViewById(R.id.rv_musics)).getAdapter().getItemCount();
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Drags a thumb of a range bar from one fraction of its track to another, as a finger would.
     */
    public static void drag(View bar, double from, double to) {
        // The track is taken to start 12 dp in from each end; e.g. at density 1 and width 324 the
        // track is 300 px, so a fraction of 0.5 touches x = 12 + 150 = 162.
        float r = 12 * bar.getResources().getDisplayMetrics().density;
        float width = bar.getWidth() - 2 * r;
        float y = bar.getHeight() / 2f;
        // Down, move and up share one timestamp, so the bar sees a jump straight from one point to
        // the other.
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (float) (r + from * width), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, (float) (r + to * width), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, (float) (r + to * width), y, 0));
        idle(20);
    }
}
