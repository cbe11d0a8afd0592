/*
 * Robolectric tests of the music tool's rules: how chosen tracks are cut or stretched to fill the
 * slideshow timeline, how the Recent list is capped and filtered, how search narrows a page, and
 * what happens when free storage, a track's file or the bundled track is missing. Each test builds
 * a fresh MusicHost and drives the editor's music picker through the static host helpers. The
 * MusicPlaylist singleton and the static online-check host and port in MediaUtils are shared by
 * all tests, so tearDown puts them back after each one.
 */
package com.media.soltara.slideshow.ui;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.media.soltara.slideshow.MusicPlaylist;
import com.media.soltara.slideshow.host.MusicHost;
import com.mivitro.core.TimelineItem;
import com.mivitro.core.TransitionTimeline;
import com.videoeffect.slideshow.videomaker.love.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import app.media.AudioCapture;
import app.media.MediaUtils;
import app.media.MusicItem;
import app.media.MusicLister;
import app.media.MusicTrack;

import static com.media.soltara.slideshow.host.MusicHost.count;
import static com.media.soltara.slideshow.host.MusicHost.idle;
import static com.media.soltara.slideshow.host.MusicHost.openMusic;
import static com.media.soltara.slideshow.host.MusicHost.page;
import static com.media.soltara.slideshow.host.SlideshowHost.tap;
import static com.media.soltara.slideshow.host.SlideshowHost.waitFor;
import static com.media.soltara.slideshow.ui.MusicTest.rowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicRulesTest {
    private MusicHost host;
    /**
     * Read when JUnit creates the test instance, before any test body changes the static value, so
     * tearDown can restore it.
     */
    private final String checkHost = MediaUtils.onlineCheckHost;
    private final int checkPort = MediaUtils.onlineCheckPort;

    @Before
    public void setUp() throws Exception {
        host = new MusicHost();
    }

    @After
    public void tearDown() {
        // MusicPlaylist is one process-wide instance; clearing it keeps one test's chosen tracks
        // out of the next.
        MusicPlaylist.getInstance().clearTracks();
        MediaUtils.onlineCheckHost = checkHost;
        MediaUtils.onlineCheckPort = checkPort;
    }

    /**
     * Rebuilds the shared playlist from nothing and returns its export segments. Each track runs
     * from 1_000 to 1_000 + length, so its usable length equals the argument: segments(4_000) adds
     * one track of 4 s.
     */
    private static List<AudioCapture.ClipSegment> segments(long... trackLengths) {
        MusicPlaylist playlist = MusicPlaylist.getInstance();
        playlist.clearTracks();
        for (long length : trackLengths) playlist.addTrack(new MusicTrack(0, "t", "/m.mp3", 1_000, 1_000 + length, 0));
        return playlist.getTrimmedSegments();
    }

    @Test
    public void segmentsFillTheTimelineExactly() {
        TransitionTimeline timeline = TransitionTimeline.getInstance();
        timeline.clear();
        for (int seconds : new int[]{3, 4, 5}) timeline.add(new TimelineItem("/p.jpg", seconds, null));
        // 7 s of slideshow (the last clip only ends the transition before it).
        List<AudioCapture.ClipSegment> cut = segments(4_000, 5_000, 6_000);
        // 4 + 5 + 6 s of music against 7 s of slideshow: the first track fills 4 s, the second is
        // cut to the remaining 3 s, and the third is never reached.
        assertEquals(2, cut.size());
        assertEquals(4_000, cut.get(0).duration);
        assertEquals(3_000, cut.get(1).duration);
        // The cut segment still reports the second track's end, 1_000 + 5_000 = 6_000.
        assertEquals(6_000, cut.get(1).endPosition);
        // Music shorter than the slideshow: 2 s then 1 s leaves 5 s uncovered, so the last segment
        // is lengthened to 5_000 and the two still total 7_000.
        List<AudioCapture.ClipSegment> stretched = segments(2_000, 1_000);
        assertEquals(2_000, stretched.get(0).duration);
        assertEquals(5_000, stretched.get(1).duration);
        // A lone 1 s track is stretched over the whole 7 s.
        assertEquals(7_000, segments(1_000).get(0).duration);
    }

    @Test
    public void recentKeepsTwentyAndHidesTracksWhoseFileIsGone() throws Exception {
        assertTrue(MusicLister.isRecentEmpty(host.slides.app));
        List<MusicItem> items = new ArrayList<>();
        // 25 items; only T1 points at a file that exists (host.rock), the rest at paths under
        // /gone/.
        for (int i = 0; i < 25; i++) items.add(new MusicItem(i, "T" + i, i == 1 ? host.rock : "/gone/" + i + ".mp3", 1_000));
        MusicLister.saveRecent(host.slides.app, items);
        // Reads the raw JSON under recent_music in the slideshow_music preferences, to see what
        // was stored before any filtering on load.
        JSONArray stored = new JSONArray(host.slides.app.getSharedPreferences("slideshow_music", Context.MODE_PRIVATE).getString("recent_music", null));
        // Saving keeps the first 20 in list order, T0 to T19, and drops T20 to T24.
        assertEquals(20, stored.length());
        assertEquals("T0", stored.getJSONObject(0).getString("title"));
        assertEquals("T19", stored.getJSONObject(19).getString("title"));
        // Loading hides entries whose file is gone, so of the 20 stored only T1 is shown.
        List<MusicItem> shown = MusicLister.loadRecent(host.slides.app);
        assertEquals(1, shown.size());
        assertEquals(host.rock, shown.get(0).path);
        // Not empty, since one stored entry still has its file.
        assertFalse(MusicLister.isRecentEmpty(host.slides.app));
    }

    @Test
    public void searchFiltersTitlesAndUseTakesTheShownTrack() {
        PreviewActivity editor = host.openEditor(2);
        MusicSelectFragment picker = openMusic(editor);
        TabLayout tabs = picker.getView().findViewById(R.id.tab_layout);
        // Tab 1 is My music, the device's tracks.
        tabs.getTabAt(1).select();
        Toolbar toolbar = picker.getView().findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        View myMusic = page(picker, 1);

        // Setting the query without submitting is enough to filter: t matches two of the three
        // titles.
        search.setQuery("t", false);
        assertEquals(2, count(myMusic));
        // Upper case still finds the piano track, so matching ignores case.
        search.setQuery("PIANO", false);
        assertEquals(1, count(myMusic));
        // The tap selects row 0 of the filtered list, and Use there takes the track shown, the
        // piano one, not row 0 of the full list.
        tap(myMusic, R.id.rv_musics, 0);
        rowOf(myMusic, 0).findViewById(R.id.btn_use).performClick();
        idle(20);
        assertEquals(host.piano, MusicPlaylist.getInstance().getTrack(0).path);

        // Leaving a page clears its search.
        picker = openMusic(editor);
        ((TabLayout) picker.getView().findViewById(R.id.tab_layout)).getTabAt(1).select();
        ((SearchView) ((Toolbar) picker.getView().findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView()).setQuery("rock", false);
        // With rock typed into a new picker's search, My music shows one row.
        assertEquals(1, count(page(picker, 1)));
        ((TabLayout) picker.getView().findViewById(R.id.tab_layout)).getTabAt(2).select();
        // Switching to the Recent tab clears the My music search, so all 3 tracks are back.
        assertEquals(3, count(page(picker, 1)));
    }

    @Test
    public void downloadNeedsFreeStorage() throws Exception {
        // A listening socket on a free local port; pointing the online check at it lets the tap
        // get past the internet check to the storage check.
        ServerSocket listener = new ServerSocket(0);
        MediaUtils.onlineCheckHost = "127.0.0.1";
        MediaUtils.onlineCheckPort = listener.getLocalPort();
        // External storage reports only 2 free and 2 available blocks out of 100, too few for the
        // download.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 2, 2);
        PreviewActivity editor = host.openEditor(2);
        View online = page(openMusic(editor), 0);

        // Row 4 is Happy Sky.mp3, not yet downloaded.
        tap(online, R.id.rv_musics, 4);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(editor.getString(R.string.msg_not_enough_memory), ShadowToast.getTextOfLatestToast());
        // No request reaches the DownloadManager, and the row keeps offering its download button.
        assertEquals(0, shadowOf((DownloadManager) editor.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        assertEquals(View.VISIBLE, rowOf(online, 4).findViewById(R.id.btn_download).getVisibility());
        listener.close();
    }

    @Test
    public void trackThatCannotBeReadIsNeitherPlayedNorUsed() {
        PreviewActivity editor = host.openEditor(2);
        MusicSelectFragment picker = openMusic(editor);
        View myMusic = page(picker, 1);
        // Short Beat was listed, then its file went away.
        new File(host.beat).delete();
        // Short Beat is row 0 of My music; deleting its file after the list loaded and making
        // MediaPlayer throw IOException for its path gives a listed track that cannot be read.
        ShadowMediaPlayer.addException(DataSource.toDataSource(host.beat), new IOException("gone"));

        // Playing it fails with a toast and leaves nothing playing.
        tap(myMusic, R.id.rv_musics, 0);
        assertEquals("Cannot play this music", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isPlayingMusic());
        // Use is refused too: the playlist stays empty and the picker stays on screen.
        rowOf(myMusic, 0).findViewById(R.id.btn_use).performClick();
        assertEquals("This music cannot be used", ShadowToast.getTextOfLatestToast());
        assertTrue(MusicPlaylist.getInstance().isEmpty());
        assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.main_layout) instanceof MusicSelectFragment);
    }

    @Test
    public void missingBundledTrackIsCopiedOnTapThenPlays() {
        PreviewActivity editor = host.openEditor(2);
        File bundled = new File(MediaUtils.getMusicDirPath(), "Default music.mp3");
        // assertTrue fails the test if the bundled copy was not there to delete.
        assertTrue(bundled.delete());
        MusicSelectFragment picker = openMusic(editor);
        View online = page(picker, 0);
        // With its file gone, the bundled row shows a download button instead of playing at once.
        assertEquals(View.VISIBLE, rowOf(online, 0).findViewById(R.id.btn_download).getVisibility());

        // The first tap copies the track back into the music folder; the button hides once that is
        // done, and the file then has data.
        tap(online, R.id.rv_musics, 0);
        waitFor(() -> rowOf(online, 0).findViewById(R.id.btn_download).getVisibility() == View.GONE);
        assertTrue(bundled.length() > 0);
        // Only a second tap plays it.
        tap(online, R.id.rv_musics, 0);
        assertTrue(picker.isPlayingMusic());
    }
}
