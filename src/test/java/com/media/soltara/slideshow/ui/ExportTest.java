/*
 * Runs the export flows end to end on Robolectric. Each test builds the editor from the picker and
 * presses Export, then builds SaveActivity from the intent the editor started, then builds
 * ExportSlideshowService from the service intent SaveActivity started. The service controller is
 * kept in a field so that tearDown can send it a stop command and tests can deliver later commands
 * to it. Tests wait with waitFor until the screen shows 99%. They end a recording by calling the
 * service's onProgress(100, true) directly, then idle the main looper so that what it posted
 * reaches the screen. The settings tests instead open the settings fragment from Home's toolbar
 * and read the values back from SettingsStore.
 */
package com.media.soltara.slideshow.ui;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Environment;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.media.bstech.slideshow.exoplayer.ExoPlayerActivity;
import com.media.soltara.slideshow.MusicPlaylist;
import com.media.soltara.slideshow.host.SlideshowHost;
import com.media.soltara.slideshow.service.ExportSlideshowService;
import com.mivitro.core.MediaItemRegistry;
import com.mivitro.core.TimedSticker;
import com.mivitro.core.TransitionTimeline;
import com.videoeffect.slideshow.videomaker.love.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

import app.media.MediaUtils;
import app.media.SettingsStore;
import app.media.VideoDraftDatabase;

import static com.media.soltara.slideshow.host.SlideshowHost.row;
import static com.media.soltara.slideshow.host.SlideshowHost.tap;
import static com.media.soltara.slideshow.host.SlideshowHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The export jobs from Home: export from the editor, stop it, come back to a running export, the
 * actions after success, and the export settings. The recorder runs for real up to its codecs:
 * here EGL, GL and MediaCodec are the host's inert shadows, so its frames count as written but
 * the encoder never ends its stream, and the end of a recording is told to the service as the
 * recorder tells it (onProgress).
 */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    /**
     * A new host for each test; its app, images and openPicker give every flow its context, photo
     * files and starting screen.
     */
    private SlideshowHost host;
    /**
     * Fetched only after releaseInstance in setUp, so it is bound to this test's host.app rather
     * than to an instance left by an earlier test.
     */
    private VideoDraftDatabase db;
    /**
     * The last editor built, stored by openEditor and by the video-frame test.
     */
    private PreviewActivity editor;
    /**
     * Set by startService; null when a test never started the export, which is why tearDown checks
     * it before sending the stop.
     */
    private ServiceController<ExportSlideshowService> service;

    @Before
    public void setUp() throws Exception {
        // AsyncTask work runs at once on the calling thread, so the picker's loading and similar
        // background jobs have finished before the next line runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Drops the singleton so that getInstance below opens it for this test's application
        // instead of reusing one from a previous test.
        VideoDraftDatabase.releaseInstance();
        // The playlist is a singleton and keeps its tracks across tests, so it is emptied before
        // each one.
        MusicPlaylist.getInstance().clearTracks();
        host = new SlideshowHost();
        db = VideoDraftDatabase.getInstance(host.app);
        // Every export in this class uses transitions of 2 s, so the number of frames written
        // before 99% stays the same from test to test.
        SettingsStore.setTransitionDuration(host.app, 2);
        // A small video (160x90), so that the host draws its frames quickly.
        SettingsStore.setLastSelectedResolution(host.app, 90);
        // The hardware recorder: the x264 one hands its frames to XRender, whose EGL is not here.
        SettingsStore.setEncoderType(host.app, 0);
        // Free space on the storage (4096-byte blocks), well above the 10 MB the export needs.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
    }

    @After
    public void tearDown() {
        // A recording left running would outlive the test.
        if (service != null) service.withIntent(new Intent(ExportSlideshowService.ACTION_STOP_ENCODE)).startCommand(0, 9);
        // The handler is a static field, so it is reset after every test rather than left pointing
        // at this test's screen.
        SaveActivity.handler = null;
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, so effects posted by clicks, dialogs
        // and onProgress are in place before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Home → create → picks three photos → Next: the editor.
     */
    private PreviewActivity openEditor() {
        MainActivity home = host.openPicker();
        View screen = home.getWindow().getDecorView();
        // Grid positions 1, 4 and 5 are three photo rows, selected in that order; position 0 and
        // position 2 hold date headers.
        tap(screen, R.id.rv_images, 1);
        tap(screen, R.id.rv_images, 4);
        tap(screen, R.id.rv_images, 5);
        home.findViewById(R.id.tv_next).performClick();
        // setup() takes the editor through create, start and resume, so its views exist before any
        // click.
        editor = Robolectric.buildActivity(PreviewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        return editor;
    }

    /**
     * The editor's Export: the intent of the screen it opens.
     */
    private Intent export(PreviewActivity editor) {
        // The Export button saves the draft and starts the next screen.
        editor.findViewById(R.id.btn_export).performClick();
        // getNextStartedActivity removes the intent it returns, so each call hands back only the
        // intent from this click.
        return shadowOf(editor).getNextStartedActivity();
    }

    private Intent exportFromEditor() {
        return export(openEditor());
    }

    /**
     * The export service, started with what SaveActivity asked for.
     */
    private ExportSlideshowService startService(SaveActivity save) {
        // create() and then startCommand with flags 0 and start id 1. The intent comes from
        // SaveActivity's recorded service start, which this call consumes.
        service = Robolectric.buildService(ExportSlideshowService.class, shadowOf(save).getNextStartedService()).create().startCommand(0, 1);
        return service.get();
    }

    private View openSettingsFromHome() {
        // The start_home extra makes MainActivity show Home straight away instead of the splash.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(host.app, MainActivity.class).putExtra("start_home", true)).setup().get();
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        // Commits the settings fragment now, so that its view can be read from main_layout on the
        // next line.
        home.getSupportFragmentManager().executePendingTransactions();
        // Returns the root view of whatever fragment fills main_layout, which after the toolbar
        // action is the settings screen.
        return home.getSupportFragmentManager().findFragmentById(R.id.main_layout).getView();
    }

    private static String text(SaveActivity save, int id) {
        // Reads the text of a view on the export screen, as the user would see it.
        return ((TextView) save.findViewById(id)).getText().toString();
    }

    @Test
    public void exportShowsProgressThenRecordsVideoMarksDraftAndReloadsDrafts() {
        // A sticker on the video, from the editor's sticker tool.
        PreviewActivity editor = openEditor();
        // Opens the sticker panel, taps row 3 of sticker_rview and the icon in row 1 of
        // sticker_list_rview, then applies the choice.
        editor.findViewById(R.id.btn_sticker).performClick();
        idle();
        tap(editor.getWindow().getDecorView(), R.id.sticker_rview, 3);
        row(editor.getWindow().getDecorView(), R.id.sticker_list_rview, 1).findViewById(R.id.img_icon).performClick();
        idle();
        editor.findViewById(R.id.btn_apply).performClick();
        // The test treats item 0 of the registry as the sticker it has just applied.
        TimedSticker sticker = MediaItemRegistry.getInstance().getItems().get(0);
        // A copy of the matrix, because the sticker's own matrix is checked twice: once after the
        // recording has changed it and once after the recording has restored it.
        Matrix before = new Matrix(sticker.sticker.getMatrix());
        Intent intent = export(editor);
        // The draft that the Export click saved is the first entry of the list, and its id must
        // travel in the intent.
        int draftId = db.getDrafts(false).get(0).id;
        assertEquals(SaveActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(draftId, intent.getIntExtra("draft_id", 0));
        // images[2] is photo c, the first one picked (grid position 1), so it becomes the
        // timeline's first clip and the preview.
        assertEquals(host.images[2], intent.getStringExtra("key_preview"));
        assertTrue(intent.getBooleanExtra("has_watermark", false));

        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
        ExportSlideshowService exporter = startService(save);
        // Every frame of the two 2 s transitions written, as the recorder reports it.
        waitFor(() -> "99%".equals(text(save, R.id.tv_progress)));
        // The service's progress notification carries the same percentage the screen shows.
        Notification notification = shadowOf(host.app.getSystemService(NotificationManager.class)).getNotification(121);
        assertEquals(99, shadowOf(notification).getProgress());
        // The recording has scaled the sticker to the video and drawn it.
        assertTrue(sticker.shown);
        assertNotEquals(before, sticker.sticker.getMatrix());

        // The output path that the service stored in settings when the recording began.
        String path = SettingsStore.getString(host.app, "pref_video_export_path");
        assertTrue(path.startsWith(SettingsStore.getExportDir(host.app)));
        // A report of 100 with true takes the completion path; idle() then runs what the service
        // posted to the screen.
        exporter.onProgress(100, true);
        idle();
        assertEquals(View.VISIBLE, save.findViewById(R.id.view_text_complete).getVisibility());
        assertEquals(host.app.getString(R.string.saved_to) + ": " + path, text(save, R.id.tv_export_path));
        // The finished video is written to the database as video 1, with the same path that the
        // screen shows.
        assertEquals(path, db.getVideo(1).path);
        assertTrue(db.getDraft(draftId).exported);
        // Other screens learn of the exported draft through a broadcast with the
        // action_reload_draft action.
        assertTrue(shadowOf(host.app).getBroadcastIntents().stream().anyMatch(i -> "action_reload_draft".equals(i.getAction())));
        // After completion the service stops itself; waitFor polls until it has done so.
        waitFor(() -> shadowOf(exporter).isStoppedBySelf());
        // Its end gives the editor back the sticker as it was, for the editor and the next export.
        assertEquals(before, sticker.sticker.getMatrix());
        assertFalse(sticker.shown);

        // Back leaves the result for the editor it came from.
        save.onBackPressed();
        assertTrue(save.isFinishing());
    }

    @Test
    public void videoFrameEntryIsNewUntilUsedAndItsFrameBlendsIntoPreviewAndExport() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(host.app, MainActivity.class).putExtra("start_home", true)).setup().get();
        // This "new" mark must show until the video-frame entry is used for the first time.
        View mark = home.findViewById(R.id.text_new_video_frame);
        assertEquals(View.VISIBLE, mark.getVisibility());
        home.findViewById(R.id.btn_video_frame).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        // Using the entry hides the mark and also clears the stored flag, so the mark stays hidden
        // on later launches.
        assertEquals(View.GONE, mark.getVisibility());
        assertFalse(SettingsStore.isNewFeatureVideoFrame(host.app));
        View screen = home.getWindow().getDecorView();
        // The picker fills its grid in the background, so the taps wait until the grid has rows.
        waitFor(() -> ((RecyclerView) home.findViewById(R.id.rv_images)).getAdapter().getItemCount() > 0);
        tap(screen, R.id.rv_images, 1);
        tap(screen, R.id.rv_images, 4);
        tap(screen, R.id.rv_images, 5);
        home.findViewById(R.id.tv_next).performClick();
        // Unlike openEditor, this also makes the editor visible before the renderer is inspected.
        editor = Robolectric.buildActivity(PreviewActivity.class, shadowOf(home).getNextStartedActivity()).setup().visible().get();

        // The picker copied the bundled frame; the preview's renderer plays it into its video texture.
        String frame = MediaUtils.getFrameDirPath() + File.separator + "Default Video Frame.mp4";
        assertTrue(new File(frame).exists());
        assertEquals(frame, editor.videoBlendPath);
        // renderer and mediaPath are private fields, read by reflection.
        assertEquals(frame, ReflectionHelpers.getField(ReflectionHelpers.getField(editor, "renderer"), "mediaPath"));
        Intent intent = export(editor);
        assertEquals(frame, intent.getStringExtra("video_blend_path"));

        // The host's player knows the clip, as a device's decoder would.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(frame), new ShadowMediaPlayer.MediaInfo(1000, 0));
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
        ExportSlideshowService exporter = startService(save);
        waitFor(() -> "99%".equals(text(save, R.id.tv_progress)));
        // The service's encoder holds the recorder in its private mediaEncoder field.
        Object recorder = ReflectionHelpers.getField(ReflectionHelpers.getField(exporter, "encoder"), "mediaEncoder");
        assertTrue(ReflectionHelpers.getField(recorder, "hasVideo"));
        MediaPlayer blend = ReflectionHelpers.getField(recorder, "blendPlayer");
        // The blend clip plays on the recorder's own MediaPlayer while frames are written, and it
        // loops so that it covers the whole video.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(blend).getState());
        assertTrue(blend.isLooping());
    }

    @Test
    public void notificationStopEndsExportDeletesFileAndTellsScreen() {
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, exportFromEditor()).setup().get();
        ExportSlideshowService exporter = startService(save);
        // The path stored when recording began; the file appears once the recorder starts writing
        // to it.
        File partial = new File(SettingsStore.getString(host.app, "pref_video_export_path"));
        waitFor(partial::exists);

        // The first action of the foreground notification is its Stop button.
        Notification notification = shadowOf(exporter).getLastForegroundNotification();
        assertEquals(host.app.getString(R.string.stop), notification.actions[0].title.toString());
        // Sends the broadcast saved in the action's PendingIntent, as a tap would. The receiver
        // answers it by starting the service with ACTION_STOP_ENCODE.
        host.app.sendBroadcast(shadowOf(notification.actions[0].actionIntent).getSavedIntent());
        idle();
        Intent stop = shadowOf(host.app).getNextStartedService();
        assertEquals(ExportSlideshowService.ACTION_STOP_ENCODE, stop.getAction());
        // The controller does not deliver recorded start intents by itself, so the stop is handed
        // to it here with start id 2.
        service.withIntent(stop).startCommand(0, 2);
        // Stopping deletes the partial file and makes the service stop itself.
        waitFor(() -> !partial.exists() && shadowOf(exporter).isStoppedBySelf());

        // SaveActivity heard MSG_STOPPED: its dialog goes back to the editor of the draft.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(host.app.getString(R.string.msg_stopped_video), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent back = shadowOf(save).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), back.getComponent().getClassName());
        // The editor is reopened on the same draft that the export came from.
        assertEquals(db.getDrafts(false).get(0).id, back.getIntExtra("draft_id", 0));
    }

    @Test
    public void stopOnExportScreenAsksThenStopsAndReturnsToEditor() {
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, exportFromEditor()).setup().get();
        startService(save);
        // Back while exporting asks for confirmation instead of finishing the screen.
        save.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(save.isFinishing());
        // Confirming sends the stop, clears the stored export path and reopens the editor.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(ExportSlideshowService.ACTION_STOP_ENCODE, shadowOf(save).getNextStartedService().getAction());
        assertNull(SettingsStore.getString(host.app, "pref_video_export_path"));
        assertEquals(PreviewActivity.class.getName(), shadowOf(save).getNextStartedActivity().getComponent().getClassName());
        assertTrue(save.isFinishing());
    }

    @Test
    public void appStartWhileExportingOpensHomeWithTheRunningExport() {
        ActivityController<SaveActivity> first = Robolectric.buildActivity(SaveActivity.class, exportFromEditor()).setup();
        ExportSlideshowService exporter = startService(first.get());
        // Waits until the recording is under way before the first screen goes away.
        waitFor(() -> "99%".equals(text(first.get(), R.id.tv_progress)));
        // The export screen is destroyed while the service keeps recording.
        first.pause().stop().destroy();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(host.app, ExportSlideshowService.class);
        // MainActivity learns of the export from this list of running services that the
        // ActivityManager shadow now returns.
        shadowOf(host.app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));

        // Launched without extras, as from the launcher.
        MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.main_layout) instanceof HomeFragment);
        // Besides showing Home, MainActivity starts SaveActivity for the running export.
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // It attaches: no second export starts, and the running one's end shows here.
        assertNull(shadowOf(save).getNextStartedService());
        // The running service's completion reaches the new screen, not the destroyed one.
        exporter.onProgress(100, true);
        idle();
        assertEquals(View.VISIBLE, save.findViewById(R.id.view_text_complete).getVisibility());
    }

    @Test
    public void afterSuccessPlayShareAndHome() throws Exception {
        ActivityController<SaveActivity> controller = Robolectric.buildActivity(SaveActivity.class, exportFromEditor()).setup();
        ExportSlideshowService exporter = startService(controller.get());
        String path = SettingsStore.getString(host.app, "pref_video_export_path");
        // The screen is paused and stopped before completion, so it is hidden when the export
        // finishes.
        controller.pause().stop();
        exporter.onProgress(100, true);
        idle();
        // Hidden, the screen posts the completion notice; its tap opens the finished screen.
        Notification done = shadowOf(host.app.getSystemService(NotificationManager.class)).getNotification(123);
        // The saved intent of the notification's contentIntent reopens SaveActivity, now in its
        // finished state.
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, shadowOf(done.contentIntent).getSavedIntent()).setup().get();
        assertEquals(View.VISIBLE, save.findViewById(R.id.iv_play).getVisibility());

        save.findViewById(R.id.iv_play).performClick();
        Intent play = shadowOf(save).getNextStartedActivity();
        assertEquals(ExoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player is given the same path that the service stored.
        assertEquals(path, play.getStringExtra("video_path"));
        // FileProvider keeps the roots of the first test that shared; this test's storage is new.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        save.findViewById(R.id.iv_whatapps).performClick();
        // The share button starts a chooser; the intent it wraps is aimed at one app's package,
        // and a setting records that a share happened.
        Intent share = shadowOf(save).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue(SettingsStore.getBoolean(host.app, "pref_had_share_app", false));

        ((Toolbar) save.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.item_home, 0);
        Intent home = shadowOf(save).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("start_home", false));
    }

    @Test
    public void settingsFromHomeSaveFrameRateChosenInList() {
        View settings = openSettingsFromHome();
        // The frame rate starts at its default of 30 FPS.
        assertEquals("30 FPS", ((TextView) settings.findViewById(R.id.text_video_frame_rate)).getText().toString());

        settings.findViewById(R.id.video_frame_rate).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 4 of the frame-rate list gives 60; it is taken and then confirmed with OK.
        tap(dialog.getWindow().getDecorView(), R.id.rv_items, 4);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(60, SettingsStore.getFrameRate(host.app));
        assertEquals("60 FPS", ((TextView) settings.findViewById(R.id.text_video_frame_rate)).getText().toString());
    }

    @Test
    public void settingsX264EncoderKeepsItsFiveMbpsThroughTheBitrateDialog() {
        View settings = openSettingsFromHome();
        settings.findViewById(R.id.video_encoder).performClick();
        AlertDialog encoders = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing x264 stores encoder type 1 and changes the bitrate shown to 5 Mbps.
        encoders.findViewById(R.id.encoder_x264).performClick();
        encoders.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, SettingsStore.getEncoderType(host.app));
        assertEquals("5 Mbps", ((TextView) settings.findViewById(R.id.text_video_bitrate)).getText().toString());

        // OK with no other choice keeps x264's 50 (tenths of a Mbps).
        settings.findViewById(R.id.video_bitrate).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(50, SettingsStore.getVideoBitrate(host.app));
        assertEquals("5 Mbps", ((TextView) settings.findViewById(R.id.text_video_bitrate)).getText().toString());
    }

    @Test
    public void exportScreenOpenedWithNoSlideshowStartsNoExport() {
        // As from the export notification once the app's process has gone: no clips in memory.
        TransitionTimeline.getInstance().clear();
        // An intent with no extras, opened with nothing in the timeline.
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, new Intent(host.app, SaveActivity.class)).setup().get();
        ExportSlideshowService exporter = startService(save);
        // The service stops itself without ever going foreground, so it posts no notification.
        assertTrue(shadowOf(exporter).isStoppedBySelf());
        assertNull(shadowOf(exporter).getLastForegroundNotification());
    }

    @Test
    public void failedRecordingDeletesFileAndTellsScreenOnce() {
        // The editor's Quality dialog picks the x264 recorder, which has no error callback.
        PreviewActivity editor = openEditor();
        editor.findViewById(R.id.btn_export_settings).performClick();
        idle();
        Dialog quality = ShadowDialog.getLatestDialog();
        quality.findViewById(R.id.video_encoder).performClick();
        PopupMenu encoders = ShadowPopupMenu.getLatestPopupMenu();
        // A popup choice is made by calling the popup's listener directly with the menu item, as a
        // tap would.
        shadowOf(encoders).getOnMenuItemClickListener().onMenuItemClick(encoders.getMenu().findItem(R.id.video_encoder_x264));
        assertEquals("5 Mbps", ((TextView) quality.findViewById(R.id.text_video_bitrate)).getText().toString());
        // The highest resolution is locked until the test unlocks it.
        quality.findViewById(R.id.video_resolution).performClick();
        // The 1080 item is disabled until pref_unlock_video_resolution is true.
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.video_resolution_1080).isEnabled());
        SettingsStore.putBoolean(host.app, "pref_unlock_video_resolution", true);
        quality.findViewById(R.id.video_resolution).performClick();
        PopupMenu resolutions = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(resolutions.getMenu().findItem(R.id.video_resolution_1080).isEnabled());
        // The popup is opened again after the unlock, so the new menu reflects the setting.
        shadowOf(resolutions).getOnMenuItemClickListener().onMenuItemClick(resolutions.getMenu().findItem(R.id.video_resolution_480));
        assertEquals("480p", ((TextView) quality.findViewById(R.id.text_video_resolution)).getText().toString());
        quality.findViewById(R.id.tv_ok).performClick();
        // OK stores both choices: encoder type 1 and a bitrate of 50.
        assertEquals(1, SettingsStore.getEncoderType(host.app));
        assertEquals(50, SettingsStore.getVideoBitrate(host.app));
        // The photos can no longer be read.
        Intent intent = export(editor);
        // The resolution chosen in the dialog travels in the export intent.
        assertEquals(480, intent.getIntExtra("video_resolution", 0));
        // Deleted after the draft is saved but before the recorder opens the photos.
        for (String image : host.images) new File(image).delete();
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
        // peekNextStartedService reads the intent without removing it, so startService still gets
        // it.
        assertEquals(852, shadowOf(save).peekNextStartedService().getIntExtra("video_width", 0));
        // Read before the recorder starts: its failure clears the setting.
        File partial = new File(SettingsStore.getString(host.app, "pref_video_export_path"));
        ExportSlideshowService exporter = startService(save);

        // The failure finishes the screen, removes the partial file and stops the service.
        waitFor(() -> save.isFinishing() && !partial.exists() && shadowOf(exporter).isStoppedBySelf());
        // Exactly one toast shows, so the user is told of the failure only once.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(host.app.getString(R.string.msg_cannot_export_video) + ". " + host.app.getString(R.string.msg_export_error),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lowStorageWhileExportingStopsAndReturnsToEditor() {
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, exportFromEditor()).setup().get();
        startService(save);
        // 4 KB left: the next progress report stops the export.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 1, 1);
        // The next progress check sees the low space and finishes the screen.
        waitFor(save::isFinishing);
        assertEquals(host.app.getString(R.string.msg_not_enough_memory), ShadowToast.getTextOfLatestToast());
        // The stop goes out as an ACTION_STOP_ENCODE service start, and the editor reopens on the
        // draft that was being exported.
        assertEquals(ExportSlideshowService.ACTION_STOP_ENCODE, shadowOf(save).getNextStartedService().getAction());
        Intent back = shadowOf(save).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(db.getDrafts(false).get(0).id, back.getIntExtra("draft_id", 0));
    }
}
