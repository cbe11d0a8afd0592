/*
 * Checks the rules the export rests on under Robolectric. ScreenRecorder reports progress, and
 * stopRecording keeps or deletes the output file. AudioCapture takes its audio format from the
 * music clips. Bitrate and frame rate picked in the settings screen reach the recorder that the
 * export service builds. The settings list dialog handles repeated taps in a fixed order. setUp
 * clears static state and fills a fake media store with three images, each a 2 s timeline item, so
 * every test starts from the same timeline. Progress reaches the inner Service, which appends it
 * to heard.
 */
package app.media;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.media.soltara.slideshow.MusicPlaylist;
import com.media.soltara.slideshow.TransitionRegistry;
import com.media.soltara.slideshow.host.FakeMediaStore;
import com.media.soltara.slideshow.service.ExportSlideshowService;
import com.media.soltara.slideshow.ui.MainActivity;
import com.media.soltara.slideshow.ui.SaveActivity;
import com.mivitro.core.TimelineItem;
import com.mivitro.core.TransitionTimeline;
import com.videoeffect.slideshow.videomaker.love.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.media.soltara.slideshow.host.SlideshowHost.tap;
import static com.media.soltara.slideshow.host.SlideshowHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the export rests on: the recorder's progress and its stop, the settings it reads,
 * and the list dialog's order of events.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Progress reports in arrival order, each "percent" or "percent done"; last() reads the
     * newest.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * What the recorder is made with: the export service, which hears its progress.
     */
    private class Service extends ContextWrapper implements ScreenRecorder.ProgressListener {
        /**
         * Wraps the test application, so the recorder gets a working Context that is also its
         * progress listener.
         */
        Service() {
            super(app);
        }

        @Override
        public void onProgress(int percent, boolean done) {
            heard.add(percent + (done ? " done" : ""));
        }
    }

    @Before
    public void setUp() throws Exception {
        // Static fields outlive a single test in the same process, so they are reset before each
        // one.
        SaveActivity.handler = null;
        MusicPlaylist.getInstance().clearTracks();
        TransitionTimeline.getInstance().clear();
        FakeMediaStore.install();
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            String path = FakeMediaStore.addImage(new File(app.getFilesDir(), "DCIM"), name, 1, 1_600_000_000L);
            // Three images make the two transitions that record() and the frame count below rely
            // on: 2 transitions × 2 s is 4 s, which is 120 frames at 30 fps or 96 at 24 fps.
            TransitionTimeline.getInstance().add(new TimelineItem(path, 2, TransitionRegistry.pickRandomTransition(false)));
        }
    }

    /**
     * A 160x90 recording of the timeline (two 2 s transitions, 120 frames at 30 fps) into a file.
     */
    private ScreenRecorder record(File out) {
        ScreenRecorder recorder = new ScreenRecorder(new Service(), null, null);
        recorder.setSize(160, 90);
        recorder.setEncodingParams(5_000_000, 128, 128_000);
        recorder.startRecording(out.getPath());
        return recorder;
    }

    private String last() {
        // Returns an empty string before the first report, so waitFor can poll from the start.
        return heard.isEmpty() ? "" : heard.get(heard.size() - 1);
    }

    @Test
    public void progressGivesEachPercentOnceAndStopDeletesUnfinishedFile() {
        File out = new File(app.getFilesDir(), "partial.mp4");
        ScreenRecorder recorder = record(out);
        // Every frame written (the host's encoder never ends its stream): 99 is the last percent.
        waitFor(() -> "99".equals(last()));
        // Each report must be strictly larger than the one before, so no percent repeats and none
        // goes backwards.
        for (int i = 1; i < heard.size(); i++) {
            assertTrue(Integer.parseInt(heard.get(i)) > Integer.parseInt(heard.get(i - 1)));
        }
        assertTrue(out.exists());

        // Stopping before completion removes the unfinished file and sends no further report, so
        // 99 stays last.
        recorder.stopRecording();
        assertFalse(out.exists());
        assertEquals("99", last());
    }

    @Test
    public void stopAfterCompletionKeepsTheVideo() {
        File out = new File(app.getFilesDir(), "done.mp4");
        ScreenRecorder recorder = record(out);
        waitFor(out::exists);
        // Called by hand in place of an end of stream; it is what produces "100 done", and it
        // makes the later stop keep the file.
        recorder.onCompleted();
        recorder.stopRecording();
        assertEquals("100 done", last());
        assertTrue(out.exists());
    }

    @Test
    public void audioKeepsTheSampleRateAndChannelsOfTheMusic() {
        // The first clip has no audio the extractor can read; the second is 48 kHz mono.
        String mono = new File(app.getFilesDir(), "mono.m4a").getPath();
        // Registers one AAC track at 48 kHz with 1 channel for the mono path; the empty byte array
        // gives it no sample data.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(mono), MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48_000, 1), new byte[0]);
        // The first segment's path has no registered track, so the rate and channel count must
        // come from the second segment.
        AudioCapture audio = new AudioCapture(Arrays.asList(new AudioCapture.ClipSegment("/gone.mp3", 0, 1_000, 1_000),
                new AudioCapture.ClipSegment(mono, 0, 4_000, 4_000)));
        assertEquals(48_000, audio.sampleRate);
        assertEquals(1, audio.channelCount);
        // One second of its 16-bit PCM is one second of the video.
        assertEquals(1_000_000, audio.durationUs(96_000));
    }

    private View openSettings() {
        // The start_home extra opens MainActivity at its home screen; the toolbar's settings
        // action then opens the settings fragment.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("start_home", true)).setup().get();
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        // Runs the fragment transaction now, so that main_layout already holds the settings view
        // when it is returned.
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(R.id.main_layout).getView();
    }

    /**
     * Picks the row at position in the list that the row with rowId opens, and confirms.
     */
    private static void choose(View settings, int rowId, int position) {
        // The row opens a list dialog. The helper taps a row in rv_items and presses the positive
        // button, then idles the main looper so that posted updates to the store and summary text
        // run before the asserts.
        settings.findViewById(rowId).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        tap(dialog.getWindow().getDecorView(), R.id.rv_items, position);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void x264BitrateAndFrameRateChosenInSettingsReachTheRecorder() throws Exception {
        View settings = openSettings();
        // Bitrate position 3 and frame-rate position 0; the asserts below show that these store 20
        // and 24.
        choose(settings, R.id.video_bitrate, 3);
        choose(settings, R.id.video_frame_rate, 0);
        // x264 counts tenths of a Mbps: the fourth choice, 20, is 2 Mbps.
        assertEquals("2 Mbps", ((TextView) settings.findViewById(R.id.text_video_bitrate)).getText().toString());
        assertEquals(20, SettingsStore.getVideoBitrate(app));
        assertEquals(24, SettingsStore.getFrameRate(app));

        Intent start = new Intent(ExportSlideshowService.ACTION_START_ENCODE).putExtra("video_path", new File(app.getFilesDir(), "x.mp4").getPath());
        // Start id 1; the stop below uses start id 2.
        ServiceController<ExportSlideshowService> service = Robolectric.buildService(ExportSlideshowService.class, start).create().startCommand(0, 1);
        // Reads the service's private encoder and then its mediaEncoder by reflection; renaming
        // either field makes getDeclaredField throw.
        Field thread = ExportSlideshowService.class.getDeclaredField("encoder");
        thread.setAccessible(true);
        Object encoder = thread.get(service.get());
        Field field = encoder.getClass().getDeclaredField("mediaEncoder");
        field.setAccessible(true);
        ScreenRecorder recorder = (ScreenRecorder) field.get(encoder);
        assertTrue(recorder instanceof VideoEncoder);
        // 20 tenths of a Mbps becomes 2,000,000 bps.
        assertEquals(2_000_000, recorder.getVideoBitrate());
        // Two 2 s transitions at the chosen 24 fps give 96 frames.
        assertEquals(2 * 2 * 24, recorder.countFrames());
        // Sends the stop action as a further start command, ending the encode started above.
        service.withIntent(new Intent(ExportSlideshowService.ACTION_STOP_ENCODE)).startCommand(0, 2);
    }

    @Test
    public void listKeepsOpenOnNewChoiceAndClosesUnsavedOnChosenRow() {
        View settings = openSettings();
        settings.findViewById(R.id.video_frame_rate).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View list = dialog.getWindow().getDecorView();
        // The listener hears the tap before the row becomes the selected one.
        tap(list, R.id.rv_items, 0);
        assertTrue(dialog.isShowing());
        // A second tap on the row just selected closes the dialog without the positive button.
        // Nothing is saved, so the frame rate and its summary stay at 30.
        tap(list, R.id.rv_items, 0);
        assertFalse(dialog.isShowing());
        assertEquals(30, SettingsStore.getFrameRate(app));
        assertEquals("30 FPS", ((TextView) settings.findViewById(R.id.text_video_frame_rate)).getText().toString());
    }
}
