/*
 * Drives the slideshow editor's per-clip effect panel under Robolectric, starting from Home. setUp
 * picks three photos and builds the editor from the intent that Next records. openEffect then taps
 * a clip's Effect button and calls the renderer's surface callback by hand, because no GL thread
 * runs. Each change of effect, duration or filter restarts the panel's preview, which disables the
 * duration bar until drawUntilReady draws a frame, so each choose helper ends there before the
 * next change can be accepted. The tests apply, cancel or hit the premium lock, then read the
 * outcome from the shared TransitionTimeline and from the strip's rows.
 */
package com.media.soltara.slideshow.ui;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.media.soltara.slideshow.TransitionRegistry;
import com.media.soltara.slideshow.host.SlideshowHost;
import com.mivitro.core.SlideshowRenderer;
import com.mivitro.core.TimelineItem;
import com.mivitro.core.TransitionInfo;
import com.mivitro.core.TransitionTimeline;
import com.videoeffect.slideshow.videomaker.love.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.media.SettingsStore;

import static com.media.soltara.slideshow.host.SlideshowHost.row;
import static com.media.soltara.slideshow.host.SlideshowHost.tap;
import static com.media.soltara.slideshow.host.SlideshowHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A clip's transition, duration and filter, from Home through the editor's Effect button. The
 * test plays the GL thread's part: it creates the preview's surface and draws its frames.
 */
@RunWith(RobolectricTestRunner.class)
public class TransitionEditorTest {
    /** A premium transition (ids 37 to 67 are locked until unlocked). */
    private static final int PREMIUM = 40;
    private SlideshowHost host;
    private PreviewActivity editor;
    private View screen;
    /**
     * Set by openEffect, so every helper that reads the panel's views needs openEffect to have run
     * first.
     */
    private PreviewTransitionFragment fragment;

    @Before
    public void setUp() throws Exception {
        host = new SlideshowHost();
        // The set is static and outlives a test; clearing it keeps an unlock from one test out of
        // the contains check in another.
        PreviewActivity.pendingDraftIds.clear();
        // Home → create → pick c, d, a → Next → the editor.
        MainActivity home = host.openPicker();
        View picker = home.getWindow().getDecorView();
        // Three photos give three clips, which clip(0) to clip(2) read and the loop in the
        // apply-to-all test counts on.
        for (int i : new int[]{1, 4, 5}) tap(picker, R.id.rv_images, i);
        home.findViewById(R.id.tv_next).performClick();
        // Robolectric records the started activity instead of launching it, so the test builds
        // PreviewActivity from that intent itself.
        Intent intent = shadowOf(home).getNextStartedActivity();
        editor = Robolectric.buildActivity(PreviewActivity.class, intent).setup().visible().get();
        screen = editor.getWindow().getDecorView();
    }

    /**
     * Reads the shared timeline that Apply writes into, so the assertions see the editor's real
     * state.
     */
    private static TimelineItem clip(int index) {
        return TransitionTimeline.getInstance().getItem(index);
    }

    /** Taps the Effect button of clip index in the strip and waits for the preview's first frames. */
    private void openEffect(int index) {
        // The strip's first two rows are not clips, so clip index sits at row index + 2 (clip 0 is
        // row 2).
        row(screen, R.id.rv_preview, index + 2).findViewById(R.id.btn_effect).performClick();
        // The click only schedules the fragment transaction; running it now makes the fragment
        // findable at once.
        editor.getSupportFragmentManager().executePendingTransactions();
        fragment = (PreviewTransitionFragment) editor.getSupportFragmentManager().findFragmentById(R.id.main_layout);
        // Idling lets the panel lay out, which is when its renderer is made (see the last part of
        // the cancel test).
        shadowOf(Looper.getMainLooper()).idle();
        // The renderer is a private field, so it is read by reflection.
        SlideshowRenderer renderer = ReflectionHelpers.getField(fragment, "renderer");
        // With no GL thread, the test makes the surface itself; the GL and config arguments are
        // null.
        renderer.onSurfaceCreated(null, null);
        // An enabled duration bar is the sign that the preview is ready and playing.
        waitFor(() -> seekBar().isEnabled());
    }

    /** Draws the next frame, which restarts a changed preview, and waits until it plays again. */
    private void drawUntilReady() {
        // The change restarted the preview: it is preparing until its first frames are ready.
        assertFalse(seekBar().isEnabled());
        // One drawn frame lets the restarted preview prepare again; the bar coming back on shows
        // that it is playing.
        SlideshowRenderer renderer = ReflectionHelpers.getField(fragment, "renderer");
        renderer.onDrawFrame(null);
        waitFor(() -> seekBar().isEnabled());
    }

    private SeekBar seekBar() {
        return fragment.requireView().findViewById(R.id.seek_bar_duration);
    }

    /**
     * A RecyclerView binds only rows near the screen, so it scrolls first; a far row such as
     * position 40 would otherwise have no view.
     */
    private View effectRow(int position) {
        ((RecyclerView) fragment.requireView().findViewById(R.id.rv_effects)).scrollToPosition(position);
        return row(fragment.requireView(), R.id.rv_effects, position);
    }

    /**
     * Each choose helper waits for the restart because a second choice made while the preview
     * prepares is refused with a toast.
     */
    private void chooseEffect(int position) {
        effectRow(position).performClick();
        drawUntilReady();
    }

    private void chooseFilter(int position) {
        // The filter list is reached through the filter button before a row can be tapped.
        click(R.id.btn_filter);
        row(fragment.requireView(), R.id.rv_filters, position).findViewById(R.id.image_view).performClick();
        drawUntilReady();
    }

    /**
     * Progress maps to seconds as progress + 3: 0 gives 3 s, 2 gives 5 s and 4 gives 7 s, while 20
     * stops at 10 s.
     */
    private void chooseDuration(int progress) {
        seekBar().setProgress(progress);
        // setProgress fires only onProgressChanged; the fragment takes the new duration in
        // onStopTrackingTouch, so the test calls that itself.
        shadowOf(seekBar()).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar());
        drawUntilReady();
    }

    private void click(int id) {
        fragment.requireView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void effectButtonOpensThePreviewOfTheClipAndTheNextWithItsLists() {
        openEffect(0);
        View view = fragment.requireView();
        // The editor's own GL view is hidden while the panel's preview plays, and it comes back
        // once the panel closes.
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.gl_view).getVisibility());
        assertEquals(68, ((RecyclerView) view.findViewById(R.id.rv_effects)).getAdapter().getItemCount());
        assertEquals(30, ((RecyclerView) view.findViewById(R.id.rv_filters)).getAdapter().getItemCount());
        // 3 s is a clip's starting duration and the bottom of the range; 10 s is its top.
        assertEquals("3s", text(view, R.id.text_duration));
        assertEquals("10s", text(view, R.id.text_max_duration));
        assertEquals(View.GONE, view.findViewById(R.id.progress_bar).getVisibility());
        // The 16:9 preview fits the width of its area.
        View preview = view.findViewById(R.id.preview);
        // For example, a width of 320 gives a height of 180.
        assertEquals(preview.getLayoutParams().width * 9 / 16, preview.getLayoutParams().height);
        // Clip 0's transition is the one marked.
        int marked = TransitionRegistry.getTransitions().indexOf(clip(0).transition);
        assertEquals(View.VISIBLE, effectRow(marked).findViewById(R.id.iv_select).getVisibility());
    }

    @Test
    public void applyWritesTransitionDurationAndFilterAndTheStripShowsThem() {
        // Kept to prove that clip 1's transition object is left as it was.
        TransitionInfo second = clip(1).transition;
        openEffect(0);
        chooseEffect(5);
        chooseDuration(4);
        chooseFilter(6);
        click(R.id.btn_apply);

        // Row position 5 selects the transition whose index is 5.
        assertEquals(5, clip(0).transition.index);
        // Progress 4 gave 7 seconds.
        assertEquals(7, clip(0).duration);
        assertSame(second, clip(1).transition);
        assertEquals(3, clip(1).duration);
        // Apply to all filters is on by default.
        assertEquals(6, clip(1).filterIndex);
        assertEquals(6, clip(2).filterIndex);
        // Strip row 2 is clip 0, which shows its new 7 s.
        assertEquals("0:07", text(row(screen, R.id.rv_preview, 2), R.id.text_duration));
        assertEquals("0:10", text(screen, R.id.text_total_time));
        // Apply removes the panel from the editor's layout.
        assertNull(editor.getSupportFragmentManager().findFragmentById(R.id.main_layout));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.gl_view).getVisibility());
    }

    @Test
    public void premiumTransitionAsksForTheRewardAndStaysLocked() {
        TransitionInfo before = clip(0).transition;
        openEffect(0);
        // Row 40 is locked, which fits the 37 to 67 premium range.
        assertEquals(View.VISIBLE, effectRow(PREMIUM).findViewById(R.id.iv_lock).getVisibility());
        // A locked transition can still be previewed; the lock is only checked at Apply.
        chooseEffect(PREMIUM);
        click(R.id.btn_apply);

        // Apply on a locked transition opens the reward dialog instead of applying.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.btn_watch_ads);
        dialog.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // In the test environment no rewarded ad pays out, so the dialog ends with the no-reward
        // toast.
        assertEquals(host.app.getString(R.string.msg_no_reward_ad), ShadowToast.getTextOfLatestToast());
        assertSame(before, clip(0).transition);
        // The panel stays open, so the user can pick again.
        assertSame(fragment, editor.getSupportFragmentManager().findFragmentById(R.id.main_layout));

        // A free one applies.
        chooseEffect(2);
        click(R.id.btn_apply);
        assertEquals(2, clip(0).transition.index);
    }

    @Test
    public void rewardReturnUnlocksThePremiumTransitionForTheSession() {
        openEffect(0);
        chooseEffect(PREMIUM);
        // What the editor calls when a rewarded ad pays out (the stand-in never does).
        fragment.markUnlockPending();
        // Marking an unlock as pending and then applying runs the path that a paid-out reward
        // takes.
        fragment.applyPendingChanges();
        // The apply is posted with a delay, so the clock is moved 300 ms ahead.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));

        TransitionInfo premium = TransitionRegistry.getTransition(PREMIUM);
        assertEquals(premium.index, clip(0).transition.index);
        // The unlocked transition's index is recorded in the static pendingDraftIds.
        assertTrue(PreviewActivity.pendingDraftIds.contains(premium.index));
        // selected is set on the registry's shared TransitionInfo, which is why clip 1's panel
        // below applies without asking.
        assertTrue(premium.selected);

        // The next time it applies without asking.
        openEffect(1);
        chooseEffect(PREMIUM);
        click(R.id.btn_apply);
        assertEquals(premium.index, clip(1).transition.index);
    }

    @Test
    public void unlockedTransitionsApplyWithoutAsking() {
        // This preference unlocks every transition, so the lock icon is hidden and Apply goes
        // through.
        SettingsStore.putBoolean(host.app, "pref_unlock_all_transition", true);
        openEffect(0);
        assertEquals(View.GONE, effectRow(PREMIUM).findViewById(R.id.iv_lock).getVisibility());
        chooseEffect(PREMIUM);
        click(R.id.btn_apply);
        assertEquals(TransitionRegistry.getTransition(PREMIUM).index, clip(0).transition.index);
    }

    @Test
    public void durationStaysWithinThreeToTenSeconds() {
        // A duration under the minimum is shown as 3 s, with the bar at 0.
        clip(0).duration = 2;
        openEffect(0);
        assertEquals("3s", text(fragment.requireView(), R.id.text_duration));
        assertEquals(0, seekBar().getProgress());
        // Progress 20 lies past the range; the label stops at 10 s.
        chooseDuration(20);
        assertEquals("10s", text(fragment.requireView(), R.id.text_duration));
        click(R.id.btn_apply);
        assertEquals(10, clip(0).duration);
    }

    @Test
    public void applyToAllCopiesTransitionAndDurationButNotFilterWhenOff() {
        openEffect(1);
        chooseEffect(9);
        chooseDuration(2);
        chooseFilter(3);
        // Transition and duration copying start off and filter copying starts on, so these three
        // clicks turn the first two on and the last off.
        click(R.id.apply_all_transition);
        click(R.id.apply_all_duration);
        click(R.id.apply_all_filter);
        click(R.id.btn_apply);

        for (int i = 0; i < 3; i++) {
            assertEquals(9, clip(i).transition.index);
            // Progress 2 gave 5 seconds, copied to every clip.
            assertEquals(5, clip(i).duration);
        }
        // With filter copying off, only the edited clip 1 gets filter 3.
        assertEquals(0, clip(0).filterIndex);
        assertEquals(3, clip(1).filterIndex);
        assertEquals("0:10", text(screen, R.id.text_total_time));
    }

    @Test
    public void cancelLeavesTheClipAsItWas() {
        TransitionInfo before = clip(0).transition;
        openEffect(0);
        // This first choice starts the restart of the preview.
        effectRow(9).performClick();
        // Rejected while the preview prepares the first choice.
        effectRow(12).performClick();
        // The second tap came while the preview was preparing, so it was refused with this toast.
        assertEquals(host.app.getString(R.string.msg_video_preparing), ShadowToast.getTextOfLatestToast());
        drawUntilReady();
        chooseDuration(5);
        chooseFilter(3);
        click(R.id.btn_cancel);

        // Cancel drops the chosen effect, duration and filter and leaves the clip as it was.
        assertSame(before, clip(0).transition);
        assertEquals(3, clip(0).duration);
        assertEquals(0, clip(0).filterIndex);
        assertNull(editor.getSupportFragmentManager().findFragmentById(R.id.main_layout));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.gl_view).getVisibility());

        // Back at once, before the preview's first layout has made its renderer, closes it too.
        row(screen, R.id.rv_preview, 2).findViewById(R.id.btn_effect).performClick();
        editor.getSupportFragmentManager().executePendingTransactions();
        // Back comes before any idle, so the panel has no renderer yet; it still has to close.
        editor.onBackPressed();
        editor.getSupportFragmentManager().executePendingTransactions();
        assertNull(editor.getSupportFragmentManager().findFragmentById(R.id.main_layout));
    }
}
