/*
 * Drives the real Home and editor screens under Robolectric to check drafts end to end, then reads
 * the results back through the VideoDraftDatabase singleton. Most tests make a draft the way a
 * user would: they pick three photos on Home, press Next, and choose Save and exit in the editor.
 * Other tests insert drafts straight into the database. The timeline, playlist and database are
 * shared singletons, so each test builds on state reset in setUp. AsyncTask work runs inline by
 * default, so idling the main looper is what delivers load results to the lists.
 */
package com.media.soltara.slideshow.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.media.soltara.slideshow.MusicPlaylist;
import com.media.soltara.slideshow.host.SlideshowHost;
import com.mivitro.core.TimelineItem;
import com.mivitro.core.TransitionTimeline;
import com.videoeffect.slideshow.videomaker.love.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.media.Draft;
import app.media.Effect;
import app.media.MediaUtils;
import app.media.MusicTrack;
import app.media.StickerItem;
import app.media.VideoDraftDatabase;

import static com.media.soltara.slideshow.host.SlideshowHost.row;
import static com.media.soltara.slideshow.host.SlideshowHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drafts from Home: save from the editor, list, reopen, delete, and the move to "completed".
 */
@RunWith(RobolectricTestRunner.class)
public class DraftsTest {
    /**
     * Gives each test its application context; host.images holds the photo paths that the clip and
     * draft assertions compare against.
     */
    private SlideshowHost host;
    /**
     * Reopened in every setUp; the upgrade test replaces it again each time it rebuilds the
     * database file.
     */
    private VideoDraftDatabase db;
    /**
     * Set by openEditor or by a test; openDrafts and the recent-strip checks read it, so it must
     * be assigned before they run.
     */
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        // Background parts of AsyncTasks run at once on the calling thread, leaving only their
        // posted results for idle(); pagesFillOnTheMainThreadAndLoadsMayOutliveThem swaps this for
        // a queue.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Drops the database singleton from the previous test so getInstance below opens one for
        // this test's application.
        VideoDraftDatabase.releaseInstance();
        host = new SlideshowHost();
        db = VideoDraftDatabase.getInstance(host.app);
    }

    private static void idle() {
        // Runs every task waiting on the paused main looper, including results posted by the
        // inline loads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Home → create → picks c, d, a → Next, then the editor that Next starts.
     */
    private PreviewActivity openEditor() {
        // openPicker shows the photo grid. The taps at adapter positions 1, 4 and 5 select the
        // photos that the reopened timeline later holds as images[2], images[3] and images[0], in
        // that order.
        home = host.openPicker();
        View screen = home.getWindow().getDecorView();
        tap(screen, R.id.rv_images, 1);
        tap(screen, R.id.rv_images, 4);
        tap(screen, R.id.rv_images, 5);
        home.findViewById(R.id.tv_next).performClick();
        // Next only records an intent on the shadow, so the editor is built from that intent and
        // taken through its lifecycle here.
        return Robolectric.buildActivity(PreviewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /**
     * Back in the editor, then "Save and exit" in the sheet.
     */
    private static void saveAndExit(PreviewActivity editor) {
        // Back does not leave the editor directly: it opens a sheet whose Save and exit button
        // writes the draft and finishes the editor. The idle lets the save's posted work complete.
        editor.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_save_exit).performClick();
        idle();
    }

    private int saveOne() {
        saveAndExit(openEditor());
        // Called first in a test, so the single draft at index 0 is the one just saved.
        return db.getDrafts(false).get(0).id;
    }

    private Fragment openDrafts() {
        // After openEditor the picker may still fill main_layout; one pop brings back
        // HomeFragment, which holds btn_drafts.
        if (!(home.getSupportFragmentManager().findFragmentById(R.id.main_layout) instanceof HomeFragment)) {
            home.getSupportFragmentManager().popBackStackImmediate();
        }
        home.findViewById(R.id.btn_drafts).performClick();
        // The click commits the drafts fragment asynchronously; running the transaction now and
        // idling lets both pages load before the fragment is returned.
        home.getSupportFragmentManager().executePendingTransactions();
        idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.main_layout);
    }

    private static View page(Fragment drafts, int position) {
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>. Position 0
        // is the Drafting tab and 1 the Completed tab.
        return drafts.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position).getView();
    }

    private static int count(View root, int listId) {
        return ((RecyclerView) root.findViewById(listId)).getAdapter().getItemCount();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void saveAndExitWritesDraftClipsAndMusic() throws Exception {
        PreviewActivity editor = openEditor();
        File song = new File(host.app.getFilesDir(), "song.mp3");
        // Writes a real one-byte file so the added track points at an existing path.
        Files.write(song.toPath(), new byte[]{1});
        MusicPlaylist.getInstance().addTrack(new MusicTrack(0, "Song", song.getPath(), 1000, 5000, 0));
        List<TimelineItem> items = TransitionTimeline.getInstance().getItems();
        // The second clip gets filter 4, which must come back on effects.get(1) after the save.
        items.get(1).filterIndex = 4;

        saveAndExit(editor);

        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        List<Draft> drafts = db.getDrafts(false);
        assertEquals(1, drafts.size());
        Draft draft = drafts.get(0);
        // The draft's preview path is the first clip's photo, images[2].
        assertEquals(host.images[2], draft.path);
        assertEquals(6000, draft.duration);
        assertEquals(-1, draft.framePosition);
        List<Effect> effects = db.getEffects(draft.id);
        assertEquals(3, effects.size());
        // Effects keep timeline order: each row's image, transition index and duration match the
        // clip at the same position.
        for (int i = 0; i < 3; i++) {
            assertEquals(items.get(i).path, effects.get(i).imagePath);
            assertEquals(items.get(i).transition.index, effects.get(i).transitionId);
            assertEquals(3, effects.get(i).duration);
        }
        assertEquals(4, effects.get(1).filter);
        List<MusicTrack> musics = db.getMusics(draft.id);
        assertEquals(1, musics.size());
        // The track's trim points of 1000 and 5000 are stored unchanged.
        assertEquals(1000, musics.get(0).startPosition);
        assertEquals(5000, musics.get(0).endPosition);
    }

    @Test
    public void homeListsRecentDraftsAndOpensDraftScreenWithTwoTabs() {
        saveOne();
        // Saving leaves the picker on top of Home; popping shows HomeFragment so its recent strip
        // can be counted.
        home.getSupportFragmentManager().popBackStackImmediate();
        idle();
        assertEquals(1, count(home.getWindow().getDecorView(), R.id.rv_recent_drafts));
        // A draft saved elsewhere reaches the strip by the reload broadcast.
        saveAndExit(Robolectric.buildActivity(PreviewActivity.class).setup().get());
        // No extra idle is needed here because saveAndExit already idled after the second save.
        assertEquals(2, count(home.getWindow().getDecorView(), R.id.rv_recent_drafts));

        Fragment drafts = openDrafts();
        assertTrue(drafts instanceof DraftFragment);
        TabLayout tabs = drafts.getView().findViewById(R.id.tab_layout);
        assertEquals("Drafting", tabs.getTabAt(0).getText().toString());
        assertEquals("Completed", tabs.getTabAt(1).getText().toString());
        // Both drafts are unexported, so Drafting lists two while Completed lists none and shows
        // its empty view.
        assertEquals(2, count(page(drafts, 0), R.id.rv_drafts));
        assertEquals(0, count(page(drafts, 1), R.id.rv_drafts));
        assertEquals(View.VISIBLE, page(drafts, 1).findViewById(R.id.view_no_draft).getVisibility());
        // The default music and video frame are copied to their folders.
        assertTrue(new File(MediaUtils.getMusicDirPath(), "Default music.mp3").exists());
        assertTrue(new File(MediaUtils.getFrameDirPath(), "Default Video Frame.mp4").exists());
    }

    @Test
    public void tappingDraftReopensEditorWithItsTimelineAndMusic() throws Exception {
        PreviewActivity editor = openEditor();
        File song = new File(host.app.getFilesDir(), "song.mp3");
        Files.write(song.toPath(), new byte[]{1});
        MusicPlaylist.getInstance().addTrack(new MusicTrack(0, "Song", song.getPath(), 0, 3000, 0));
        // The third clip's duration becomes 5 instead of 3, so the reopened timeline shows that
        // durations come from the saved draft.
        TransitionTimeline.getInstance().getItem(2).duration = 5;
        saveAndExit(editor);
        // Clears what MediaUtils cached during the save, so the reopen has to work without it.
        MediaUtils.clearCaches();

        Fragment drafts = openDrafts();
        // Tapping row 0 of the Drafting page records an intent for PreviewActivity, which the test
        // then builds by hand.
        tap(page(drafts, 0), R.id.rv_drafts, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(PreviewActivity.class, intent).setup();

        // Reopening refills the shared TransitionTimeline and MusicPlaylist from the draft's rows,
        // with clips in their saved order.
        List<TimelineItem> items = TransitionTimeline.getInstance().getItems();
        assertEquals(3, items.size());
        assertEquals(host.images[2], items.get(0).path);
        assertEquals(host.images[3], items.get(1).path);
        assertEquals(host.images[0], items.get(2).path);
        assertEquals(5, items.get(2).duration);
        assertNotNull(items.get(0).transition);
        assertEquals(1, MusicPlaylist.getInstance().getTrackCount());
        assertEquals("Song", MusicPlaylist.getInstance().getTrack(0).title);
    }

    @Test
    public void resavingAnOpenedDraftUpdatesItInsteadOfAddingOne() {
        int id = saveOne();
        // The draft_id extra makes the editor load this draft and keep its id for the next save.
        Intent intent = new Intent(host.app, PreviewActivity.class).putExtra("draft_id", id);
        PreviewActivity editor = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        // Removing clip 0 (images[2]) leaves images[3] first. The updated row's preview path must
        // follow it, and only two effects may remain.
        editor.onDeleteClick(0);
        saveAndExit(editor);

        List<Draft> drafts = db.getDrafts(false);
        assertEquals(1, drafts.size());
        // The same id with a count of one shows the row was updated in place.
        assertEquals(id, drafts.get(0).id);
        assertEquals(host.images[3], drafts.get(0).path);
        assertEquals(2, db.getEffects(id).size());
    }

    @Test
    public void deleteOneRemovesRowsChildrenAndAppMadeImages() throws Exception {
        PreviewActivity editor = openEditor();
        // The first clip was edited: its image is one the app made in its data folder.
        File made = new File(MediaUtils.getAppDataDirPath(), "edited.jpg");
        made.getParentFile().mkdirs();
        Files.write(made.toPath(), new byte[]{1});
        // The first clip now points at the app-made file. Deleting the draft must remove that file
        // while keeping the photos and the song picked from elsewhere.
        TransitionTimeline.getInstance().getItem(0).path = made.getPath();
        File song = new File(host.app.getFilesDir(), "song.mp3");
        Files.write(song.toPath(), new byte[]{1});
        MusicPlaylist.getInstance().addTrack(new MusicTrack(0, "Song", song.getPath(), 0, 3000, 0));
        saveAndExit(editor);
        int id = db.getDrafts(false).get(0).id;

        Fragment drafts = openDrafts();
        View list = page(drafts, 0);
        // row brings row 0 into view; its delete button asks for confirmation, and confirm accepts
        // it.
        row(list, R.id.rv_drafts, 0).findViewById(R.id.btn_delete).performClick();
        confirm();

        assertEquals(0, count(list, R.id.rv_drafts));
        assertEquals(View.VISIBLE, list.findViewById(R.id.view_no_draft).getVisibility());
        assertEquals(0, db.getDrafts(false).size());
        // The deleted draft's effect and music rows go with it.
        assertEquals(0, db.getEffects(id).size());
        assertEquals(0, db.getMusics(id).size());
        assertFalse(made.exists());
        // images[3] is still a clip of the deleted draft, yet its file stays because the app did
        // not make it.
        assertTrue(new File(host.images[3]).exists());
        assertTrue(song.exists());
    }

    @Test
    public void longPressSelectsSeveralAndDeleteRemovesThem() {
        saveOne();
        // Editors started without extras add the second and third drafts.
        saveAndExit(Robolectric.buildActivity(PreviewActivity.class).setup().get());
        saveAndExit(Robolectric.buildActivity(PreviewActivity.class).setup().get());
        Fragment drafts = openDrafts();
        View list = page(drafts, 0);
        Toolbar toolbar = drafts.getView().findViewById(R.id.toolbar);

        // A long press starts selection mode with row 0 chosen. A plain tap on row 2 then adds to
        // the selection instead of opening the draft, and the toolbar title shows the count.
        row(list, R.id.rv_drafts, 0).performLongClick();
        idle();
        row(list, R.id.rv_drafts, 2).performClick();
        idle();
        assertEquals("2", toolbar.getTitle().toString());
        // Fires the toolbar's delete action directly; after confirm, only the unselected middle
        // draft remains and the title reverts.
        toolbar.getMenu().performIdentifierAction(R.id.action_delete_all, 0);
        confirm();

        assertEquals(1, count(list, R.id.rv_drafts));
        assertEquals(1, db.getDrafts(false).size());
        assertEquals("My drafts", toolbar.getTitle().toString());
        // Back out of a new selection first leaves the selection, then the screen.
        row(list, R.id.rv_drafts, 0).performLongClick();
        idle();
        ((DraftFragment) drafts).handleBackPress();
        assertEquals("My drafts", toolbar.getTitle().toString());
        // The drafts screen is still showing, because this press only cleared the selection.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.main_layout) instanceof DraftFragment);
    }

    @Test
    public void exportedDraftMovesToCompletedAndLeavesRecentStrip() {
        int id = saveOne();
        Fragment drafts = openDrafts();

        // What the export does when it has written the video.
        db.markDraftExported(id);
        // The reload broadcast makes the open pages reread the database; the idle delivers it and
        // the new lists.
        host.app.sendBroadcast(new Intent("action_reload_draft"));
        idle();

        assertEquals(0, count(page(drafts, 0), R.id.rv_drafts));
        assertEquals(1, count(page(drafts, 1), R.id.rv_drafts));
        assertEquals(1, db.getDrafts(true).size());
        home.getSupportFragmentManager().popBackStackImmediate();
        idle();
        // With its only draft exported, the strip has nothing to show and is hidden rather than
        // left empty.
        assertEquals(View.GONE, home.findViewById(R.id.rv_recent_drafts).getVisibility());
    }

    @Test
    public void bothTabsKeepTheirDraftsAfterRotation() {
        for (int i = 1; i <= 3; i++) {
            // Paths p1 to p3 are inserted directly; the third is marked exported, giving two
            // drafting drafts and one completed.
            long id = db.insertDraft(new Draft(0, 0, 3000, -1, null, 25, "p" + i, i, false, null));
            if (i == 3) db.markDraftExported((int) id);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(host.app, MainActivity.class).putExtra("start_home", true)).setup();
        home = controller.get();
        openDrafts();

        // recreate destroys and rebuilds the activity as a configuration change does, so the
        // restored DraftFragment and its pages must reload both lists.
        controller.recreate();
        home = controller.get();
        idle();
        Fragment drafts = home.getSupportFragmentManager().findFragmentById(R.id.main_layout);
        assertEquals(2, count(page(drafts, 0), R.id.rv_drafts));
        assertEquals(1, count(page(drafts, 1), R.id.rv_drafts));
    }

    @Test
    public void pagesFillOnTheMainThreadAndLoadsMayOutliveThem() {
        saveOne();
        List<Runnable> loads = new ArrayList<>();
        // From here AsyncTask work is queued in loads instead of run, so the test decides when
        // background parts execute.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        Fragment drafts = openDrafts();
        // The list is copied so that any load queued while running does not change it mid-loop.
        // Running the loads still fills nothing, since their results reach the page only at idle.
        for (Runnable load : new ArrayList<>(loads)) load.run();
        assertEquals(0, count(page(drafts, 0), R.id.rv_drafts));
        idle();
        assertEquals(1, count(page(drafts, 0), R.id.rv_drafts));

        // My drafts closed before its loads have run.
        home.getSupportFragmentManager().popBackStackImmediate();
        loads.clear();
        // The screen opens and closes before any load runs. Its loads then run against a fragment
        // already gone, and the test passes only if this throws nothing.
        openDrafts();
        home.getSupportFragmentManager().popBackStackImmediate();
        idle();
        for (Runnable load : new ArrayList<>(loads)) load.run();
        idle();
    }

    @Test
    public void recentStripShowsAtMostSixNewestDrafts() {
        for (int i = 1; i <= 7; i++) {
            // Seven drafts go in, from p1 first to p7 last.
            db.insertDraft(new Draft(0, 0, 3000, -1, null, 25, "p" + i, i, false, null));
        }
        home = host.openPicker();
        home.getSupportFragmentManager().popBackStackImmediate();
        idle();
        RecyclerView strip = home.findViewById(R.id.rv_recent_drafts);
        // Of seven unexported drafts, the strip shows six.
        assertEquals(6, strip.getAdapter().getItemCount());
        row(home.getWindow().getDecorView(), R.id.rv_recent_drafts, 0).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Row 0 holds the newest draft, p7, which is also first in getDrafts(false).
        assertEquals(db.getDrafts(false).get(0).id, intent.getIntExtra("draft_id", 0));
        assertEquals("p7", db.getDraft(intent.getIntExtra("draft_id", 0)).path);
    }

    /**
     * A version 1 file (videos only) and a version 4 file (stickers without type, colour and font)
     * keep drafts with clips and stickers after the upgrade.
     */
    @Test
    public void version1And4DatabasesUpgradeToKeepDraftsClipsAndStickers() {
        String videos = "CREATE TABLE videos(id INTEGER PRIMARY KEY, title TEXT, path TEXT, duration LONG, resolution TEXT, createdAt LONG)";
        String[][] schemas = {{videos}, {videos,
                "CREATE TABLE drafts(id INTEGER PRIMARY KEY, video_ratio INTEGER, duration LONG, frame_position INTEGER, background TEXT, radius_blur INTEGER, image_preview TEXT, createdAt LONG)",
                "CREATE TABLE effects(id INTEGER PRIMARY KEY, draft_id INTEGER, transition_id INTEGER, image_path TEXT, duration LONG, filter INTEGER)",
                "CREATE TABLE musics(id INTEGER PRIMARY KEY, draft_id INTEGER, title TEXT, path TEXT, start_time LONG, end_time LONG)",
                "CREATE TABLE stickers(id INTEGER PRIMARY KEY, draft_id INTEGER, file_name TEXT, matrix TEXT, start_time LONG, end_time LONG)"}};
        int[] versions = {1, 4};
        // For each version: close and release the current database, delete its file, write the old
        // schema under that version number, then reopen through getInstance so the newer schema is
        // applied to the old file.
        for (int i = 0; i < versions.length; i++) {
            // The path is read before close because the file is deleted and rebuilt under the same
            // name.
            File file = new File(db.getDatabaseName());
            db.close();
            VideoDraftDatabase.releaseInstance();
            SQLiteDatabase.deleteDatabase(file);
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
            for (String sql : schemas[i]) old.execSQL(sql);
            old.setVersion(versions[i]);
            old.close();
            db = VideoDraftDatabase.getInstance(host.app);

            // These writes and reads use data the old tables lack, such as a sticker type. They
            // succeed only after the upgrade, and the version 1 file has no draft tables at all.
            int id = (int) db.insertDraft(new Draft(0, 0, 3000, -1, null, 25, host.images[0], 1, false, null));
            db.insertEffect(new Effect(0, id, 7, host.images[0], 3, 4));
            db.insertSticker(new StickerItem(id, "s.png", "m", 0, 1000, 1));
            db.markDraftExported(id);
            assertEquals(4, db.getEffects(id).get(0).filter);
            assertEquals(1, db.getStickers(id).get(0).type);
            assertEquals(id, db.getDrafts(true).get(0).id);
        }
    }
}
