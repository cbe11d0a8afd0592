/*
 * Robolectric tests that walk the music jobs end to end: opening the editor's music tool, browsing
 * its Online, My music and Recent pages, previewing and trimming a track, importing one from
 * storage, downloading one, and using tracks so they reach the editor, the Recent list and the
 * export segments. A fresh MusicHost per test supplies the editor and the device tracks
 * host.piano, host.rock and host.beat. Tests change static fields in MediaUtils and MusicItem and
 * the MusicPlaylist singleton, and tearDown puts each back.
 */
package com.media.soltara.slideshow.ui;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.media.soltara.slideshow.MusicPlaylist;
import com.media.soltara.slideshow.host.MusicHost;
import com.mivitro.core.VideoSlideshowRenderer;
import com.videoeffect.slideshow.videomaker.love.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.media.AudioCapture;
import app.media.MediaUtils;
import app.media.MusicItem;
import app.media.MusicLister;
import app.media.MusicTrack;
import app.media.SettingsStore;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static com.media.soltara.slideshow.host.MusicHost.count;
import static com.media.soltara.slideshow.host.MusicHost.drag;
import static com.media.soltara.slideshow.host.MusicHost.idle;
import static com.media.soltara.slideshow.host.MusicHost.openMusic;
import static com.media.soltara.slideshow.host.MusicHost.page;
import static com.media.soltara.slideshow.host.SlideshowHost.row;
import static com.media.soltara.slideshow.host.SlideshowHost.tap;
import static com.media.soltara.slideshow.host.SlideshowHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The music jobs, from Home through the editor's music tool.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    private MusicHost host;
    private final String checkHost = MediaUtils.onlineCheckHost;
    private final int checkPort = MediaUtils.onlineCheckPort;
    /**
     * Saved at construction, before a test points downloads at a local MockWebServer, and restored
     * in tearDown.
     */
    private final String musicBase = MusicItem.downloadUrlFormat;

    @Before
    public void setUp() throws Exception {
        host = new MusicHost();
    }

    @After
    public void tearDown() {
        MusicPlaylist.getInstance().clearTracks();
        MediaUtils.onlineCheckHost = checkHost;
        MediaUtils.onlineCheckPort = checkPort;
        MusicItem.downloadUrlFormat = musicBase;
    }

    /**
     * Text of the TextView with the given id inside root, as a plain String.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Row at position in a page's rv_musics list, the list each picker page uses; MusicRulesTest
     * imports it too.
     */
    static View rowOf(View page, int position) {
        return row(page, R.id.rv_musics, position);
    }

    @Test
    public void musicToolShowsDefaultDeviceAndRecentTracks() throws Exception {
        // Recent gets one track with a real file and one whose path does not exist.
        MusicLister.saveRecent(host.slides.app, Arrays.asList(new MusicItem(7, "Rock Tune", host.rock, 90_000),
                new MusicItem(8, "Gone", "/nowhere/gone.mp3", 5_000)));
        MusicSelectFragment picker = openMusic(host.openEditor(2));

        TabLayout tabs = picker.getView().findViewById(R.id.tab_layout);
        assertEquals("Online", tabs.getTabAt(0).getText().toString());
        assertEquals("My music", tabs.getTabAt(1).getText().toString());
        assertEquals("Recent", tabs.getTabAt(2).getText().toString());
        View online = page(picker, 0);
        // The Online page lists 12 tracks; row 4, Happy Sky.mp3, has not been fetched yet and so
        // shows its download button.
        assertEquals(12, count(online));
        assertEquals("Happy Sky.mp3", text(rowOf(online, 4), R.id.text_title));
        assertEquals(View.VISIBLE, rowOf(online, 4).findViewById(R.id.btn_download).getVisibility());
        // The device's audio, newest first; Recent keeps only tracks whose file is still there.
        assertEquals("Short Beat", text(rowOf(page(picker, 1), 0), R.id.text_title));
        // 3 device tracks in My music; Recent shows 1 of the 2 saved, the one whose file exists.
        assertEquals(3, count(page(picker, 1)));
        assertEquals(1, count(page(picker, 2)));
        assertEquals("Rock Tune", text(rowOf(page(picker, 2), 0), R.id.text_title));

        // The bundled track, copied to storage when the photos were picked, plays at once.
        assertEquals(View.GONE, rowOf(online, 0).findViewById(R.id.btn_download).getVisibility());
        // Tapping a row plays it, and its play button then reads Pause.
        tap(online, R.id.rv_musics, 0);
        assertTrue(picker.isPlayingMusic());
        assertEquals("Pause", text(rowOf(online, 0), R.id.btn_play));
    }

    @Test
    public void pagesFillOnTheMainThreadAndLoadsMayOutliveThem() {
        PreviewActivity editor = host.openEditor(2);
        // AsyncTask background work is collected here instead of run, so the test decides when the
        // pages' loads happen.
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        // Opened with a click and executePendingTransactions only, so the pages exist while their
        // collected loads have not run.
        editor.findViewById(R.id.btn_music).performClick();
        editor.getSupportFragmentManager().executePendingTransactions();
        MusicSelectFragment picker = (MusicSelectFragment) editor.getSupportFragmentManager().findFragmentById(R.id.main_layout);
        List<View> pages = Arrays.asList(page(picker, 0), page(picker, 1), page(picker, 2));
        // Running the background parts alone fills no page: each result reaches its list only when
        // the main looper runs, in the idle below.
        for (Runnable load : new ArrayList<>(loads)) load.run();
        for (View page : pages) assertEquals(0, count(page));
        idle(20);
        // After idling: 12 online tracks and 3 device tracks.
        assertEquals(12, count(pages.get(0)));
        assertEquals(3, count(pages.get(1)));

        // The music tool closed before its loads have run.
        editor.onBackPressed();
        idle(20);
        // Loads collected by the first opening are dropped; only those of the next opening are
        // run, after its picker has been closed.
        loads.clear();
        editor.findViewById(R.id.btn_music).performClick();
        editor.getSupportFragmentManager().executePendingTransactions();
        idle(20);
        editor.onBackPressed();
        idle(20);
        // Late loads run against a closed picker; the test passes if delivering their results does
        // not throw.
        for (Runnable load : new ArrayList<>(loads)) load.run();
        idle(20);
    }

    @Test
    public void trimmedPreviewThenUsePutsTrackInEditorAndRecent() {
        // Recent holds rock, then piano, before the piano is used again.
        MusicLister.saveRecent(host.slides.app, Arrays.asList(new MusicItem(7, "Rock Tune", host.rock, 90_000),
                new MusicItem(3, "Piano Song", host.piano, 60_000)));
        PreviewActivity editor = host.openEditor(2);
        MusicSelectFragment picker = openMusic(editor);
        ((TabLayout) picker.getView().findViewById(R.id.tab_layout)).getTabAt(1).select();
        View myMusic = page(picker, 1);

        // Row 2 of My music is the 60 s piano track.
        tap(myMusic, R.id.rv_musics, 2);
        assertTrue(picker.isPlayingMusic());
        // Thumb 0 to a third and thumb 1 to two thirds of 60 s give marks at 20 s and 40 s; moving
        // a thumb stops the preview.
        drag(rowOf(myMusic, 2).findViewById(R.id.range_seek_bar), 0, 1 / 3.0);
        drag(rowOf(myMusic, 2).findViewById(R.id.range_seek_bar), 1, 2 / 3.0);
        assertFalse(picker.isPlayingMusic());
        assertEquals("0:20", text(rowOf(myMusic, 2), R.id.text_start));
        assertEquals("0:40", text(rowOf(myMusic, 2), R.id.text_end));

        // Played from the start mark, the preview stops at the end mark.
        rowOf(myMusic, 2).findViewById(R.id.btn_play).performClick();
        // The marks are 20 s apart: after 19_000 of idle the preview still plays, after 2_000 more
        // it has stopped at the end mark.
        idle(19_000);
        assertTrue(picker.isPlayingMusic());
        idle(2_000);
        assertFalse(picker.isPlayingMusic());

        // Use closes the picker and puts the trimmed track into the playlist.
        rowOf(myMusic, 2).findViewById(R.id.btn_use).performClick();
        idle(20);
        assertFalse(editor.getSupportFragmentManager().findFragmentById(R.id.main_layout) instanceof MusicSelectFragment);
        MusicTrack track = MusicPlaylist.getInstance().getTrack(0);
        assertEquals(host.piano, track.path);
        assertEquals(20_000, track.startPosition);
        assertEquals(40_000, track.endPosition);
        View shown = row(editor.getWindow().getDecorView(), R.id.rv_music, 0);
        assertEquals("Piano Song", text(shown, R.id.music_title));
        // The editor's row shows the trimmed length, 40_000 - 20_000 = 20 s, as 00:20.
        assertEquals("00:20", text(shown, R.id.music_duration));
        // Recent: the track moves to the front, with no second entry.
        List<MusicItem> recent = MusicLister.loadRecent(host.slides.app);
        // Using piano again moves it to the front and keeps 2 entries, not 3.
        assertEquals(2, recent.size());
        assertEquals(host.piano, recent.get(0).path);
        assertEquals(host.rock, recent.get(1).path);
    }

    @Test
    public void chosenTracksGiveTheExportSegmentsOfTheTimeline() {
        SettingsStore.setTransitionDuration(host.slides.app, 10);
        PreviewActivity editor = host.openEditor(4);
        // Uses rows 0 and 1 of My music, Short Beat then Rock Tune, opening the picker each time
        // because Use closes it.
        for (int position : new int[]{0, 1}) {
            MusicSelectFragment picker = openMusic(editor);
            ((TabLayout) picker.getView().findViewById(R.id.tab_layout)).getTabAt(1).select();
            tap(page(picker, 1), R.id.rv_musics, position);
            rowOf(page(picker, 1), position).findViewById(R.id.btn_use).performClick();
            idle(20);
        }
        // 30 s of slideshow: all of Short Beat (12 s), then Rock Tune for the 18 s left.
        List<AudioCapture.ClipSegment> segments = MusicPlaylist.getInstance().getTrimmedSegments();
        assertEquals(2, segments.size());
        assertEquals(host.beat, segments.get(0).path);
        // 12_000 + 18_000 = 30_000: Short Beat is taken whole and Rock Tune only for what is left.
        assertEquals(12_000, segments.get(0).duration);
        assertEquals(host.rock, segments.get(1).path);
        // The 18 s Rock Tune segment still reports the track's end of 90_000.
        assertEquals(90_000, segments.get(1).endPosition);
        assertEquals(18_000, segments.get(1).duration);

        // The preview plays them too, from its position, again after a seek and a jump to a clip.
        VideoSlideshowRenderer renderer = ReflectionHelpers.getField(editor, "renderer");
        renderer.onSurfaceCreated(null, null);
        waitFor(() -> plays(editor, host.beat, 0));
        SeekBar bar = editor.findViewById(R.id.seek_bar);
        // Seeking to 15 s lands 3 s into Rock Tune, since Short Beat covers 0 to 12 s: 15_000 -
        // 12_000 = 3_000.
        bar.setProgress(15_000);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // A frame is drawn after each move before the soundtrack is checked.
        renderer.onDrawFrame(null);
        waitFor(() -> plays(editor, host.rock, 3_000));
        // Tapping preview row 1 + 2 jumps to a clip 10 s into the soundtrack, inside Short Beat.
        tap(editor.getWindow().getDecorView(), R.id.rv_preview, 1 + 2);
        renderer.onDrawFrame(null);
        waitFor(() -> plays(editor, host.beat, 10_000));

        // Deleted in the editor, Short Beat leaves Rock Tune to fill the slideshow alone.
        RecyclerView shown = editor.findViewById(R.id.rv_music);
        // Deleting Short Beat from the editor's music list leaves one row, and the segments are
        // worked out again.
        row(editor.getWindow().getDecorView(), R.id.rv_music, 0).findViewById(R.id.btn_delete).performClick();
        assertEquals(1, shown.getAdapter().getItemCount());
        segments = MusicPlaylist.getInstance().getTrimmedSegments();
        assertEquals(host.rock, segments.get(0).path);
        // Rock Tune alone now covers all 30_000 ms.
        assertEquals(30_000, segments.get(0).duration);
    }

    /**
     * Whether the editor's soundtrack is playing path at position (ms) in it.
     */
    private static boolean plays(PreviewActivity editor, String path, int position) {
        // Reaches the editor's private musicPlayer and then its MediaPlayer by reflection; false
        // while no player exists.
        MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(editor, "musicPlayer"), "mediaPlayer");
        // The position must match exactly, and the data source is compared with path through
        // Robolectric's shadow.
        return player != null && player.isPlaying() && player.getCurrentPosition() == position
                && shadowOf(player).getDataSource().equals(DataSource.toDataSource(path));
    }

    @Test
    public void trackFromStorageComesIntoMyMusicAndIsUsed() throws Exception {
        // A device with no audio files: My music shows "No music".
        for (String path : new String[]{host.piano, host.rock, host.beat}) new File(path).delete();
        PreviewActivity editor = host.openEditor(2);
        MusicSelectFragment picker = openMusic(editor);
        assertEquals(0, count(page(picker, 1)));
        // The empty page shows its no-music text instead of rows.
        assertEquals(View.VISIBLE, page(picker, 1).findViewById(R.id.text_no_music).getVisibility());
        Toolbar toolbar = picker.getView().findViewById(R.id.toolbar);
        assertEquals("Import", toolbar.getMenu().findItem(R.id.action_import).getTitle().toString());
        // Import starts a GET_CONTENT request for any audio type, checked on the started intent.
        toolbar.getMenu().performIdentifierAction(R.id.action_import, 0);
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("audio/*", request.intent.getType());

        // The system's picker gives back a song on the device's storage.
        File song = new File(Environment.getExternalStorageDirectory(), "Songs/song.mp3");
        song.getParentFile().mkdirs();
        // 16 bytes are enough for the file to exist; MusicHost.know is given its path and 30_000,
        // the end asserted after Use.
        Files.write(song.toPath(), new byte[16]);
        MusicHost.know(song.getPath(), 30_000);
        // The returned content URI's document id names primary:Songs/song.mp3, the same file on
        // external storage.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/document/primary%3ASongs%2Fsong.mp3")));
        idle(20);
        View myMusic = page(picker, 1);
        // The import switches the pager to My music, lists the song as its only row, hides the
        // no-music text and starts playing it.
        assertEquals(1, ((ViewPager) picker.getView().findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("song.mp3", text(rowOf(myMusic, 0), R.id.text_title));
        assertEquals(1, count(myMusic));
        assertEquals(View.GONE, myMusic.findViewById(R.id.text_no_music).getVisibility());
        assertTrue(picker.isPlayingMusic());

        // Use adds it with its 30_000 end and puts it first in Recent.
        rowOf(myMusic, 0).findViewById(R.id.btn_use).performClick();
        idle(20);
        MusicTrack track = MusicPlaylist.getInstance().getTrack(0);
        assertEquals(song.getPath(), track.path);
        assertEquals(30_000, track.endPosition);
        assertEquals(song.getPath(), MusicLister.loadRecent(host.slides.app).get(0).path);
    }

    @Test
    public void downloadAsksForInternetThenCompletesIntoTheList() throws Exception {
        // Takes a free port then closes the socket, so nothing listens there and the online check
        // fails.
        ServerSocket closed = new ServerSocket(0);
        MediaUtils.onlineCheckHost = "127.0.0.1";
        MediaUtils.onlineCheckPort = closed.getLocalPort();
        closed.close();
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("song bytes"));
        server.start();
        // Download URLs become the mock server's /music/ path followed by the file name.
        MusicItem.downloadUrlFormat = server.url("/music/").toString() + "%s";
        PreviewActivity editor = host.openEditor(2);
        View online = page(openMusic(editor), 0);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) editor.getSystemService(Context.DOWNLOAD_SERVICE));

        tap(online, R.id.rv_musics, 4);
        // Offline, the tap shows NoInternetDialog under the tag dialog and enqueues nothing.
        waitFor(() -> editor.getSupportFragmentManager().findFragmentByTag("dialog") instanceof NoInternetDialog);
        assertEquals(0, downloads.getRequestCount());

        // The mock server's port is listening, so the same tap now passes the check and enqueues
        // one download.
        MediaUtils.onlineCheckPort = server.getPort();
        tap(online, R.id.rv_musics, 4);
        waitFor(() -> downloads.getRequestCount() == 1);
        // The request id is read back from DownloadManager's own query so it can be sent in the
        // completion broadcast.
        Cursor enqueued = ((DownloadManager) editor.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
        enqueued.moveToFirst();
        long id = enqueued.getLong(enqueued.getColumnIndex(DownloadManager.COLUMN_ID));
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
        // Row 4's Happy Sky.mp3 is requested from the server as HappySky.mp3.
        assertEquals(server.url("/music/HappySky.mp3").toString(), request.getUri().toString());
        assertEquals(View.VISIBLE, rowOf(online, 4).findViewById(R.id.progress_download).getVisibility());

        // The platform's part: the file fetched to the request's destination, then the broadcast.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            // Writes the server's bytes to the request's destination file.
            Files.write(new File(request.getDestination().getPath()).toPath(), in.readAllBytes());
        }
        String stored = new File(MediaUtils.getMusicDirPath(), "HappySky.mp3").getPath();
        // MusicHost.know is given the stored path and 106_000.
        MusicHost.know(stored, 106_000);
        // The completion broadcast carries the request id; the app then toasts, the stored file
        // holds the fetched bytes and the row's progress bar hides.
        host.slides.app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle(20);
        assertEquals("Download completed", ShadowToast.getTextOfLatestToast());
        assertEquals("song bytes", new String(Files.readAllBytes(new File(stored).toPath())));
        assertEquals(View.GONE, rowOf(online, 4).findViewById(R.id.progress_download).getVisibility());
        server.shutdown();
    }
}
