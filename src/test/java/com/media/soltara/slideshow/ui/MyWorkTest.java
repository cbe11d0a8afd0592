/*
 * Robolectric tests of the home screen's video and photo lists and the studio screen, driven
 * through MainActivity: listing, opening, renaming, sharing, deleting, searching, sorting,
 * multi-selection and reloads after an export or a saved photo. Rows are seeded straight into
 * VideoDraftDatabase with one-byte files in the video folder. An in-memory MediaStoreProvider
 * under the media authority records what the app writes to MediaStore. AsyncTask work runs at once
 * unless a test collects it, and the helpers idle the main looper so posted list updates land
 * before assertions.
 */
package com.media.soltara.slideshow.ui;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.material.tabs.TabLayout;
import com.media.bstech.slideshow.exoplayer.ExoPlayerActivity;
import com.soltara.editimage.activity.EditImageActivity;
import com.videoeffect.slideshow.videomaker.love.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.media.ImageInfo;
import app.media.MediaUtils;
import app.media.SettingsStore;
import app.media.Video;
import app.media.VideoDraftDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My videos, my photos and the studio, driven from Home as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class MyWorkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Registered in setUp; tests read titles back from it.
     */
    private MediaStoreProvider mediaStore;
    private File dir;
    private MainActivity activity;
    private HomeFragment home;

    /**
     * The device's MediaStore on the host's side: it keeps the rows the app writes, by "_data".
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Rows in insertion order; the id returned for a row is its 1-based place at insert time.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Stores a copy, so later changes to the caller's values do not alter the stored row.
            rows.add(new ContentValues(values));
            // The id is the new row count: the first insert returns the uri with 1 appended.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only _data and title come back, whatever projection was asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "title"});
            for (ContentValues row : rows) {
                if (args[0].equals(row.getAsString("_data"))) cursor.addRow(new Object[]{row.get("_data"), row.get("title")});
            }
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            int count = 0;
            for (ContentValues row : rows) {
                if (args[0].equals(row.getAsString("_data"))) {
                    // Merges the new values into the row, keeping columns not given.
                    row.putAll(values);
                    count++;
                }
            }
            return count;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int before = rows.size();
            rows.removeIf(row -> args[0].equals(row.getAsString("_data")));
            return before - rows.size();
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Title of the first row whose _data is path, or null when none matches, as after a
         * delete.
         */
        String title(String path) {
            for (ContentValues row : rows) {
                if (path.equals(row.getAsString("_data"))) return row.getAsString("title");
            }
            return null;
        }
    }

    @Before
    public void setUp() {
        // AsyncTask background work runs at once on the calling thread, so loads finish inside the
        // test step that starts them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        VideoDraftDatabase.releaseInstance();
        // Registers the provider under the authority media, the one MediaStore URIs use, so the
        // app's MediaStore calls reach it.
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        dir = new File(MediaUtils.getVideoDirPath());
        // Made before the seeding helpers write files there.
        dir.mkdirs();
    }

    /**
     * Writes a one-byte title.mp4 and a database row with a 65_000 ms duration, 1280x720 and the
     * given creation time, which sets the newest-first order.
     */
    private Video addVideo(String title, long createdAt) throws Exception {
        File file = new File(dir, title + ".mp4");
        Files.write(file.toPath(), new byte[]{1});
        Video video = new Video(0, title, file.getPath(), 65000, "1280x720", createdAt);
        VideoDraftDatabase.getInstance(app).insertVideo(app, video);
        return video;
    }

    /**
     * Same for a photo: a one-byte title.jpg plus a photo row.
     */
    private File addPhoto(String title, long createdAt) throws Exception {
        File file = new File(dir, title + ".jpg");
        Files.write(file.toPath(), new byte[]{1});
        VideoDraftDatabase.getInstance(app).insertPhoto(app, new ImageInfo(0, title, file.getPath(), createdAt));
        return file;
    }

    /**
     * Runs the tasks queued on the main looper; list updates posted there land only after this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * start_home is set in the launch intent; setup takes the activity through create, start and
     * resume, and the fragment then at main_layout is kept as home.
     */
    private void launchHome() {
        Intent intent = new Intent(app, MainActivity.class).putExtra("start_home", true);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        home = (HomeFragment) screen();
    }

    private Fragment screen() {
        // Commits pending fragment transactions so a screen just opened or closed is the one
        // found.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_layout);
    }

    /**
     * Child fragments of home by tag, videos or photos.
     */
    private Fragment page(String tag) {
        return home.getChildFragmentManager().findFragmentByTag(tag);
    }

    private void showPhotos() {
        ((TabLayout) home.requireView().findViewById(R.id.tab_layout)).getTabAt(1).select();
        idle();
    }

    /**
     * Idles, then measures and lays the list out at 1080x1920 so view holders exist; a position
     * not laid out within that height gives null and a NullPointerException.
     */
    private static View row(Fragment list, int position) {
        idle();
        RecyclerView recyclerView = list.requireView().findViewById(R.id.recycler_view);
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 1080, 1920);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Titles of all rows in adapter order, read from the view with titleId.
     */
    private static List<String> titles(Fragment list, int titleId) {
        idle();
        RecyclerView recyclerView = list.requireView().findViewById(R.id.recycler_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < recyclerView.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(list, i).findViewById(titleId)).getText().toString());
        }
        return titles;
    }

    private Toolbar toolbar() {
        return home.requireView().findViewById(R.id.toolbar);
    }

    private void homeMenu(int id) {
        toolbar().getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /**
     * Opens the row's overflow popup and picks actionId from it.
     */
    private static void itemMenu(Fragment list, int position, int actionId) {
        row(list, position).findViewById(R.id.btn_more).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(actionId, 0);
        idle();
    }

    /**
     * Types text into the latest dialog's edit_text and presses its positive button.
     */
    private static void answer(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homeListsVideosAndPhotosNewestFirstAndOpensTheStudio() throws Exception {
        addVideo("old", 1000);
        addVideo("new", 2000);
        // A video whose file is gone before launch is left out of the list and its row is removed
        // from the database, so the count is 2.
        new File(addVideo("gone", 3000).path).delete();
        addPhoto("p1", 1000);
        addPhoto("p2", 2000);
        launchHome();

        // Newest first by creation time: new (2000) before old (1000).
        assertEquals(Arrays.asList("new", "old"), titles(page("videos"), R.id.video_title));
        Cursor count = VideoDraftDatabase.getInstance(app).getReadableDatabase().rawQuery("SELECT COUNT(*) FROM videos", null);
        count.moveToFirst();
        assertEquals(2, count.getInt(0));
        count.close();
        showPhotos();
        assertEquals(Arrays.asList("p2", "p1"), titles(page("photos"), R.id.photo_title));

        // The studio screen lists the same videos; Back returns to home.
        homeMenu(R.id.action_studio);
        assertTrue(screen() instanceof VideoStudioFragment);
        assertEquals(Arrays.asList("new", "old"), titles(screen(), R.id.video_title));
        activity.onBackPressed();
        assertTrue(screen() instanceof HomeFragment);
    }

    @Test
    public void tapPlaysTheVideoAndShowsThePhoto() throws Exception {
        Video video = addVideo("clip", 1000);
        File photo = addPhoto("pic", 1000);
        launchHome();

        // A video tap starts ExoPlayerActivity with the title as an extra; building that activity
        // from the same intent checks that it plays the file's URI.
        row(page("videos"), 0).performClick();
        Intent play = nextStarted();
        assertEquals(ExoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("clip", play.getStringExtra("video_title"));
        ExoPlayerActivity player = Robolectric.buildActivity(ExoPlayerActivity.class, play).setup().get();
        assertEquals("clip", ((Toolbar) player.findViewById(R.id.toolbar)).getTitle());
        StyledPlayerView playerView = player.findViewById(R.id.player_view);
        assertEquals(Uri.fromFile(new File(video.path)), playerView.getPlayer().getCurrentMediaItem().localConfiguration.uri);

        showPhotos();
        // A photo tap passes the file path; the preview's image view has the transition name
        // profile and its title is the file name with extension.
        row(page("photos"), 0).performClick();
        Intent show = nextStarted();
        assertEquals(photo.getPath(), show.getStringExtra("photo_path"));
        PreviewPhotoActivity preview = Robolectric.buildActivity(PreviewPhotoActivity.class, show).setup().get();
        assertEquals("profile", preview.findViewById(R.id.image_view).getTransitionName());
        assertEquals("pic.jpg", ((Toolbar) preview.findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void renameMovesTheFileTheRowAndTheMediaStoreEntry() throws Exception {
        Video video = addVideo("a", 1000);
        launchHome();

        itemMenu(page("videos"), 0, R.id.action_rename);
        // The answer becomes the new file name, the database path and title, and the MediaStore
        // title.
        answer("holiday 2");

        File renamed = new File(dir, "holiday 2.mp4");
        assertTrue(renamed.exists());
        assertFalse(new File(video.path).exists());
        Video row = VideoDraftDatabase.getInstance(app).getVideos().get(0);
        assertEquals(renamed.getPath(), row.path);
        assertEquals("holiday 2", row.title);
        assertEquals("holiday 2", mediaStore.title(renamed.getPath()));
        assertEquals(app.getString(R.string.msg_rename_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("holiday 2"), titles(page("videos"), R.id.video_title));
    }

    @Test
    public void studioSheetSharesOpensWithShowsDetailsAndDeletes() throws Exception {
        Video video = addVideo("clip", 1000);
        launchHome();
        homeMenu(R.id.action_studio);
        Fragment studio = screen();

        // Each action starts from a fresh tap on the row's more button, which opens a dialog.
        row(studio, 0).findViewById(R.id.btn_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share).performClick();
        // Share is wrapped in a chooser: the started intent carries the ACTION_SEND one as
        // EXTRA_INTENT, which streams a content URI from the app's file provider rather than a
        // file path.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.videoeffect.slideshow.videomaker.love.provider/external_files/LoveVideoMaker/clip.mp4", uri.toString());

        row(studio, 0).findViewById(R.id.btn_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_open_with).performClick();
        // Open with sends ACTION_VIEW on the same URI with type video/mp4.
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uri, view.getData());
        assertEquals("video/mp4", view.getType());

        row(studio, 0).findViewById(R.id.btn_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_detail).performClick();
        idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The 65_000 ms duration is shown as 01:05.
        assertEquals("Title: clip\n\nPath:\n" + video.path + "\n\nDuration: 01:05", message.getText().toString());

        row(studio, 0).findViewById(R.id.btn_more).performClick();
        // Delete asks first; after confirming, the file, database row and MediaStore entry are
        // gone and the empty text shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        idle();
        confirm();
        assertFalse(new File(video.path).exists());
        assertTrue(VideoDraftDatabase.getInstance(app).getVideos().isEmpty());
        assertEquals(null, mediaStore.title(video.path));
        assertEquals(View.VISIBLE, studio.requireView().findViewById(R.id.text_no_item).getVisibility());
    }

    @Test
    public void searchSortAndSelectionFromHome() throws Exception {
        addVideo("beach", 1000);
        addVideo("city", 2000);
        addVideo("bike", 3000);
        launchHome();
        Fragment videos = page("videos");

        ((EditText) home.requireView().findViewById(R.id.edt_search)).setText("b");
        assertEquals(Arrays.asList("bike", "beach"), titles(videos, R.id.video_title));
        // The filter survives a visit to the studio and back.
        homeMenu(R.id.action_studio);
        screen();
        activity.onBackPressed();
        screen();
        idle();
        assertEquals(Arrays.asList("bike", "beach"), titles(videos, R.id.video_title));
        ((EditText) home.requireView().findViewById(R.id.edt_search)).setText("");
        // The A to Z title sort is stored as sort-by 0 and order 0.
        homeMenu(R.id.menu_sort_by_title_az);
        assertEquals(Arrays.asList("beach", "bike", "city"), titles(videos, R.id.video_title));
        assertEquals(0, SettingsStore.getSortBy(app));
        assertEquals(0, SettingsStore.getSortOrder(app));

        // A long press starts selection and the toolbar shows the count; taps then add rows.
        row(videos, 0).performLongClick();
        assertEquals("1", toolbar().getTitle());
        row(videos, 2).performClick();
        assertEquals("2", toolbar().getTitle());
        // The same menu object is checked again after selection ends.
        Menu menu = toolbar().getMenu();
        assertTrue(menu.findItem(R.id.action_delete_all).isVisible());
        assertFalse(menu.findItem(R.id.action_studio).isVisible());
        homeMenu(R.id.action_select_all);
        assertEquals("3", toolbar().getTitle());
        // Back ends selection instead of leaving the activity, bringing back the app name and the
        // studio item.
        activity.onBackPressed();
        assertEquals(app.getString(R.string.app_name), toolbar().getTitle());
        assertFalse(activity.isFinishing());
        assertTrue(menu.findItem(R.id.action_studio).isVisible());

        // Row 1 in A to Z order is bike; deleting the selection removes its file and ends
        // selection.
        row(videos, 1).performLongClick();
        homeMenu(R.id.action_delete_all);
        confirm();
        assertFalse(new File(dir, "bike.mp4").exists());
        assertEquals(Arrays.asList("beach", "city"), titles(videos, R.id.video_title));
        assertEquals(app.getString(R.string.app_name), toolbar().getTitle());
    }

    @Test
    public void anExportAndASavedPhotoReloadTheLists() throws Exception {
        launchHome();
        addVideo("exported", 1000);
        // action_reload_draft makes the videos page read the database again.
        app.sendBroadcast(new Intent("action_reload_draft"));
        idle();
        assertEquals(Arrays.asList("exported"), titles(page("videos"), R.id.video_title));

        showPhotos();
        // As the app does: the editor broadcasts while saving, then its result adds the row.
        app.sendBroadcast(new Intent("update_image"));
        idle();
        File photo = new File(dir, "edited.jpg");
        Files.write(photo.toPath(), new byte[]{1});
        // The editor's result gives the saved photo's path and title; the photos page then lists
        // it.
        activity.onActivityResult(MainActivity.REQUEST_CODE, Activity.RESULT_OK, new Intent()
                .putExtra(EditImageActivity.OUTPUT_PATH_KEY, photo.getPath()).putExtra(EditImageActivity.OUTPUT_TITLE_KEY, "edited"));
        idle();
        assertEquals(Arrays.asList("edited"), titles(page("photos"), R.id.photo_title));
    }

    @Test
    public void renameRefusesEmptyBadAndTakenNames() throws Exception {
        Video a = addVideo("a", 2000);
        addVideo("b", 1000);
        launchHome();

        itemMenu(page("videos"), 0, R.id.action_rename);
        // A blank name and one with a slash both give the empty-title message.
        answer("   ");
        assertEquals(app.getString(R.string.msg_title_empty), ShadowToast.getTextOfLatestToast());
        itemMenu(page("videos"), 0, R.id.action_rename);
        answer("x/y");
        assertEquals(app.getString(R.string.msg_title_empty), ShadowToast.getTextOfLatestToast());
        itemMenu(page("videos"), 0, R.id.action_rename);
        // B clashes with the existing b, so the name check ignores case.
        answer("B");
        assertEquals(app.getString(R.string.msg_title_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(a.path).exists());
        // Nothing was renamed: a, the newer, still first, then b.
        assertEquals(Arrays.asList("a", "b"), titles(page("videos"), R.id.video_title));
    }

    @Test
    public void photoRenameKeepsItsExtension() throws Exception {
        File photo = addPhoto("pic", 1000);
        launchHome();
        showPhotos();

        itemMenu(page("photos"), 0, R.id.action_rename);
        answer("sunset");
        // The photo keeps .jpg though the answer had none.
        File renamed = new File(dir, "sunset.jpg");
        assertTrue(renamed.exists());
        assertFalse(photo.exists());
        assertEquals("sunset", mediaStore.title(renamed.getPath()));
    }

    @Test
    public void theSavedVideoSortHoldsAfterThePhotoPageLoads() throws Exception {
        // Sort-by 0 and order 0, the A to Z title sort set by the menu in
        // searchSortAndSelectionFromHome, saved before launch.
        SettingsStore.setSortBy(app, 0);
        SettingsStore.setSortOrder(app, 0);
        addVideo("b", 1000);
        addVideo("c", 2000);
        launchHome();
        // Title order, not creation order: b before the newer c.
        assertEquals(Arrays.asList("b", "c"), titles(page("videos"), R.id.video_title));

        itemMenu(page("videos"), 1, R.id.action_rename);
        // Renaming c to a moves it to the top.
        answer("a");
        assertEquals(Arrays.asList("a", "b"), titles(page("videos"), R.id.video_title));
    }

    @Test
    public void aTapInASearchPlaysTheVideoShown() throws Exception {
        addVideo("city", 1000);
        addVideo("beach", 2000);
        launchHome();

        ((EditText) home.requireView().findViewById(R.id.edt_search)).setText("city");
        // Row 0 of the filtered list is city, though unfiltered the newer beach comes first; the
        // tap plays the one shown.
        row(page("videos"), 0).performClick();
        assertEquals("city", nextStarted().getStringExtra("video_title"));
    }

    private static RecyclerView.Adapter<?> adapter(Fragment list) {
        return ((RecyclerView) list.requireView().findViewById(R.id.recycler_view)).getAdapter();
    }

    @Test
    public void listsChangeOnTheMainThreadAndLoadsMayOutliveTheirScreens() throws Exception {
        addVideo("clip", 1000);
        addPhoto("pic", 1000);
        List<Runnable> loads = new ArrayList<>();
        // Collects AsyncTask work instead of running it, replacing setUp's direct executor.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        launchHome();
        List<RecyclerView.Adapter<?>> lists = new ArrayList<>(Arrays.asList(adapter(page("videos")), adapter(page("photos"))));
        homeMenu(R.id.action_studio);
        lists.add(adapter(screen()));
        // Background parts have run, but no list changes until the main looper idles.
        for (Runnable load : loads) load.run();
        for (RecyclerView.Adapter<?> list : lists) assertEquals(0, list.getItemCount());
        idle();
        // Each of the three lists, videos, photos and studio, now has its one row.
        for (RecyclerView.Adapter<?> list : lists) assertEquals(1, list.getItemCount());

        // Home closed before its loads have run.
        loads.clear();
        // A second MainActivity goes through its whole lifecycle before its collected loads run;
        // the test passes if the late results do not throw.
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("start_home", true))
                .setup().pause().stop().destroy();
        for (Runnable load : loads) load.run();
        idle();
    }

    @Test
    public void aFileThatCannotBeDeletedKeepsItsVideo() throws Exception {
        File stuck = new File(dir, "stuck.mp4");
        // A directory named stuck.mp4 with a file inside cannot be removed by a plain delete, so
        // the delete fails.
        stuck.mkdirs();
        Files.write(new File(stuck, "inside").toPath(), new byte[]{1});
        VideoDraftDatabase.getInstance(app).insertVideo(app, new Video(0, "stuck", stuck.getPath(), 0, "", 0));
        launchHome();

        itemMenu(page("videos"), 0, R.id.action_delete);
        confirm();
        // The failure is reported, and the video keeps both its database row and its list row.
        assertEquals(app.getString(R.string.msg_delete_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, VideoDraftDatabase.getInstance(app).getVideos().size());
        assertEquals(Arrays.asList("stuck"), titles(page("videos"), R.id.video_title));
    }
}
