/*
 * Lets the user edit one timeline clip's transition, filter and duration while watching an OpenGL
 * preview of that clip and the one after it. setupViews takes a private copy of the edited clip
 * plus the shared next item and builds the effect and filter lists. It waits for the preview
 * container's first layout, sizes the preview to the aspect ratio and only then creates the
 * renderer. Each selection changes the local copy and restarts the preview, and the renderer
 * callbacks toggle a preparing flag that blocks new selections. Apply writes the edits into the
 * shared TransitionTimeline and reports the checked "apply to all" options to the host, which must
 * implement TransitionActionListener and be a PreviewActivity.
 */
package com.media.soltara.slideshow.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bsoft.core.AdBannerHelper;
import com.media.soltara.slideshow.TransitionRegistry;
import com.videoeffect.slideshow.videomaker.love.R;
import com.mivitro.core.ImageSlideshow;
import com.mivitro.core.TransitionInfo;
import com.mivitro.core.SlideshowRenderer;
import com.mivitro.core.TimelineItem;
import com.mivitro.core.TransitionTimeline;

import app.EffectAdapter;
import app.media.FilterAdapter;
import app.media.Logger;
import app.media.MediaUtils;

import java.util.ArrayList;
import java.util.List;

public class PreviewTransitionFragment extends BackAwareFragment
        implements ImageSlideshow.Listener,
        EffectAdapter.OnEffectSelectedListener,
        View.OnClickListener, FilterAdapter.FilterListener {
    private static final String TAG = PreviewTransitionFragment.class.getSimpleName();
    /**
     * Tab positions index tabIcons, tabLayouts and tabPanels, which are all built in the order
     * effect, duration, filter.
     */
    private static final int TAB_EFFECT = 0;
    private static final int TAB_DURATION = 1;
    private static final int TAB_FILTER = 2;
    private GLSurfaceView glView;
    private SlideshowRenderer renderer;
    private int containerWidth;
    private int containerHeight;
    /**
     * Set by updatePreviewSize and passed to the renderer's constructor.
     */
    private int previewWidth, previewHeight;
    /**
     * Always two items: index 0 is a copy of the edited clip and index 1 is the timeline's own
     * next item, not a copy.
     */
    private List<TimelineItem> clips;
    private ProgressBar progressBar;
    private ImageView playPauseButton;
    private TextView durationText;
    private SeekBar durationSeekBar;
    private int sourceType;
    /**
     * Position in TransitionRegistry's list, found by matching the clip's transition index. It is
     * not the transition's own index value.
     */
    private int selectedEffectIndex;
    private EffectAdapter effectAdapter;
    private RadioButton applyAllTransitionRadio;
    private RadioButton applyAllDurationRadio;
    private RadioButton applyAllFilterRadio;
    /**
     * 0 means 16:9, 1 means 4:3 and 2 means 1:1. Any other value falls back to 16:9 in
     * updatePreviewSize.
     */
    private int aspectMode = 0;
    /**
     * Timeline position of the edited clip. applyChanges resets it to 0 when duration is applied
     * to all clips.
     */
    private int clipIndex;
    private String imageFolder;
    private boolean isPremium = false;
    private TransitionActionListener callback;
    private ImageView[] tabIcons;
    private View[] tabPanels;
    private View[] tabLayouts;
    /**
     * Set by onPlaybackChanged and cleared by onFrameReady. While it is true, effect and filter
     * picks are refused with a toast.
     */
    private boolean isPreparing = false;
    /**
     * Set by markUnlockPending and consumed by applyPendingChanges.
     */
    private boolean pendingUnlock = false;
    private int filterIndex = 0;
    private FrameLayout adContainer;
    private View unlockDurationButton;
    /**
     * When true, setupViews forces the square aspect ratio and makes a tap on the preview control
     * playback.
     */
    private boolean fromPreview = false;
    private TextView maxDurationText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preview_transition, container, false);
    }

    /**
     * renderer is only created by the global layout listener, so it is still null if the view never
     * laid out.
     */
    @Override
    public void onDestroy() {
        // Dừng animation khi dispose
        if (renderer != null) renderer.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The renderer exists only after the first layout, hence the null check. The play button
        // is shown again so the user can restart the preview.
        if (renderer != null) renderer.pause();
        playPauseButton.setVisibility(View.VISIBLE);
    }

    private void initAdBanner(View rootView) {
        adContainer = rootView.findViewById(R.id.layout_ad_banner);

        // Loads a banner into layout_ad_banner, using the unit id from string resources.
        AdBannerHelper adBanner = AdBannerHelper.create(requireActivity(), adContainer)
                .setAdUnitId(getString(R.string.ad_banner_id));
        adBanner.load();
    }

    private void updatePreviewSize(View glContainer) {
        // This default stays in place when aspectMode is not 0, 1 or 2.
        float targetRatio = 16f / 9f;

        switch (aspectMode) {
            case 0:
                targetRatio = 16f / 9f;
                break;
            case 1:
                targetRatio = 4f / 3f;
                break;
            case 2:
                targetRatio = 1f / 1f;
                break;
        }

        // Example: a 1080x1200 container has ratio 0.9, which is below 16/9. That takes the else
        // branch: width 1080 and height (int)(1080 / 1.777…) = 607. A 2000x900 container has ratio
        // 2.22, which gives height 900 and width 1600. A zero height makes this float division
        // infinite or NaN rather than throwing.
        float containerRatio = containerWidth * 1f / containerHeight;


        // Tức là width = height * targetRatio
        if (containerRatio >= targetRatio) {
            // trường hợp này sẽ bị pillarbox (2 bên trái/phải), videoWidth, videoHeight fit theo height
            previewHeight = containerHeight;
            // The int cast truncates, so the preview can be up to one pixel smaller than the exact
            // ratio would give.
            previewWidth = (int) (previewHeight * targetRatio);
        } else {
            // letterbox (trên dưới), videoWidth, videoHeight fit theo width
            previewWidth = containerWidth;
            previewHeight = (int) (previewWidth / targetRatio);
        }

        // The cast requires the preview's parent to be a ConstraintLayout; any other parent throws
        // ClassCastException.
        ConstraintLayout.LayoutParams glParams = (ConstraintLayout.LayoutParams) glContainer.getLayoutParams();
        glParams.width = previewWidth;
        glParams.height = previewHeight;
        glContainer.setLayoutParams(glParams);
    }

    @Override
    protected void handleBackPress() {
        // requireActivity throws once the fragment is detached, so the method returns early then.
        if (!isAdded())
            return;
        PreviewActivity activity = (PreviewActivity) requireActivity();
        // Shows the activity's own GL view again, which setupViews hid.
        activity.setGlViewVisible(true);
        // Quay lại trạng thái ẩn bottom sheet
        super.handleBackPress();
    }

    /**
     * clickIndex is the timeline position to edit. The item at clickIndex + 1 must also exist,
     * because setupViews reads it.
     */
    public static PreviewTransitionFragment newInstance(int aspectMode, int clickIndex, String imageFolder, int sourceType) {
        PreviewTransitionFragment fragment = new PreviewTransitionFragment();
        fragment.aspectMode = aspectMode;
        fragment.clipIndex = clickIndex;
        fragment.imageFolder = imageFolder;
        fragment.sourceType = sourceType;
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement TransitionActionListener, or attaching throws
        // ClassCastException.
        callback = (TransitionActionListener) requireActivity();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void setupViews(View view) {
        // Must run before the layout listener fires, so the preview is sized square.
        if (fromPreview) {
            aspectMode = 2;
        }

        clips = new ArrayList<>();
        // The edited clip is copied, so changes stay local until applyChanges writes them back.
        // Cancel therefore leaves the timeline unchanged.
        TimelineItem first = new TimelineItem();
        first.copyFrom(TransitionTimeline.getInstance().getItem(clipIndex));
        clips.add(first);
        clips.add(TransitionTimeline.getInstance().getItem(clipIndex + 1));
        filterIndex = TransitionTimeline.getInstance().getItem(clipIndex).filterIndex;
        // ⚙️ Chọn lại đúng index dựa trên item.transition.index
        int targetId = TransitionTimeline.getInstance().getItem(clipIndex).transition.index;
        List<TransitionInfo> list = TransitionRegistry.getTransitions();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).index == targetId) {
                selectedEffectIndex = i;
                break;
            }
        }

        Context context = requireContext();
        // Decides which effects the adapter shows as locked, and whether Apply may proceed without
        // an unlock.
        isPremium = MediaUtils.isTransitionUnlocked(context);

        effectAdapter = new EffectAdapter(context, selectedEffectIndex, isPremium, this);
        RecyclerView rvEffects = view.findViewById(R.id.rv_effects);
        rvEffects.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rvEffects.setAdapter(effectAdapter);
        rvEffects.scrollToPosition(selectedEffectIndex);

        // Setup RecyclerView
        FilterAdapter filterAdapter = new FilterAdapter(context, filterIndex, this);
        RecyclerView rvFilter = view.findViewById(R.id.rv_filters);
        rvFilter.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rvFilter.setAdapter(filterAdapter);
        rvFilter.scrollToPosition(filterIndex);

        initAdBanner(view);

        unlockDurationButton = view.findViewById(R.id.btn_unlock_duration);

        progressBar = view.findViewById(R.id.progress_bar);
        playPauseButton = view.findViewById(R.id.btn_play_pause);
        playPauseButton.setOnClickListener(this);
        glView = view.findViewById(R.id.gl_view);
        // The GLES 2 context version has to be set before setRenderer is called.
        glView.setEGLContextClientVersion(2);
        View previewContainer = view.findViewById(R.id.preview);
        previewContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the renderer is created only once even
                // though later layout passes happen.
                previewContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                containerWidth = previewContainer.getWidth();
                containerHeight = previewContainer.getHeight();

                updatePreviewSize(previewContainer);

                // Handlers that use renderer assume this code has already run. Until then the
                // field is null.
                renderer = new SlideshowRenderer(context, clips, previewWidth, previewHeight);
                renderer.setImageFolder(imageFolder, sourceType);
                renderer.setListener(PreviewTransitionFragment.this);
                glView.setRenderer(renderer);
            }
        });
        if (fromPreview) {
            previewContainer.setOnClickListener(v -> {
                if (renderer.isPaused())
                    renderer.pause();
                else
                    renderer.togglePlayback();
            });
        }

        // Durations are floored at 3 to match the seek bar's 3-second offset. Example: a 5 s clip
        // maps to progress 2 and shows "5s".
        long currentDuration = TransitionTimeline.getInstance().getItem(clipIndex).duration;
        if (currentDuration < 3)
            currentDuration = 3;


        durationText = view.findViewById(R.id.text_duration);
        durationText.setText(currentDuration + "s");
        maxDurationText = view.findViewById(R.id.text_max_duration);
        durationSeekBar = view.findViewById(R.id.seek_bar_duration);
        // This sets max to 7 before setProgress, so a stored duration above 10 s clamps to
        // progress 7, which is 10 s.
        setupDurationUi();
        durationSeekBar.setProgress((int) (currentDuration - 3));
        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows the drag live. The clip's duration changes only when the touch
                // is released.
                durationText.setText((progress + 3) + "s");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Writes the new duration to the local copy and restarts the preview so the change
                // can be seen.
                clips.get(0).duration = seekBar.getProgress() + 3;
                renderer.advanceSlide();
            }
        });
        // Stays disabled until onFrameReady reports that the first frame has rendered.
        durationSeekBar.setEnabled(false);

        applyAllTransitionRadio = view.findViewById(R.id.radio_apply_all_transition);
        applyAllDurationRadio = view.findViewById(R.id.radio_apply_all_duration);
        applyAllFilterRadio = view.findViewById(R.id.radio_apply_all_filter);
        // Filter "apply to all" starts checked. The transition and duration options start
        // unchecked.
        applyAllFilterRadio.setChecked(true);
        unlockDurationButton.setOnClickListener(this);

        // Tapping a row flips its radio by hand, so each option can be switched off as well as on.
        view.findViewById(R.id.apply_all_transition).setOnClickListener(this);
        view.findViewById(R.id.apply_all_duration).setOnClickListener(this);
        view.findViewById(R.id.apply_all_filter).setOnClickListener(this);

        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_apply).setOnClickListener(this);

        PreviewActivity activity = (PreviewActivity) requireActivity();
        // Hides the activity's GL view while this preview is showing. handleBackPress shows it
        // again.
        activity.setGlViewVisible(false);

        ImageView btnEffect = view.findViewById(R.id.btn_effect);
        ImageView btnDuration = view.findViewById(R.id.btn_duration);
        ImageView btnFilter = view.findViewById(R.id.btn_filter);
        tabIcons = new ImageView[]{btnEffect, btnDuration, btnFilter};
        tabLayouts = new View[]{view.findViewById(R.id.layout_btn_transition),
                view.findViewById(R.id.layout_btn_duration),
                view.findViewById(R.id.layout_btn_filter)};

        btnEffect.setOnClickListener(this);
        btnDuration.setOnClickListener(this);
        btnFilter.setOnClickListener(this);

        tabPanels = new View[]{
                view.findViewById(R.id.layout_effect),
                view.findViewById(R.id.layout_duration),
                view.findViewById(R.id.layout_filter)
        };
        selectTab(TAB_EFFECT);
    }

    @SuppressLint("SetTextI18n")
    private void setupDurationUi() {
        unlockDurationButton.setVisibility(View.GONE);
        // Progress 0 to 7 plus the 3-second offset gives a range of 3 to 10 seconds, which matches
        // the "10s" label.
        durationSeekBar.setMax(7);
        maxDurationText.setText("10s");
    }

    // Hàm chọn tab
    private void selectTab(int index) {
        // Highlights the chosen tab and shows only its panel. An index outside 0 to 2 hides all
        // three panels.
        for (int i = 0; i < tabIcons.length; i++) {
            if (i == index) {
                tabLayouts[i].setBackgroundColor(getResources().getColor(R.color.whiteBackground));
                tabIcons[i].setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorAccent));
                tabPanels[i].setVisibility(View.VISIBLE);
            } else {
                tabLayouts[i].setBackgroundColor(getResources().getColor(R.color.white));
                tabIcons[i].setColorFilter(ContextCompat.getColor(requireContext(), R.color.black));
                tabPanels[i].setVisibility(View.GONE);
            }
        }
    }

    private void applyChanges() {
        boolean applyAllTransition = applyAllTransitionRadio.isChecked();
        boolean applyAllDuration = applyAllDurationRadio.isChecked();
        boolean applyAllFilter = applyAllFilterRadio.isChecked();
        // The transition object is assigned by reference from the local copy, not duplicated.
        TransitionTimeline.getInstance().getItem(clipIndex).transition = clips.get(0).transition;
        TransitionTimeline.getInstance().getItem(clipIndex).filterIndex = clips.get(0).filterIndex;
        // The seek bar value is written even if the user never moved it. Its start value was the
        // stored duration, floored to 3 and clamped to 10.
        TransitionTimeline.getInstance().getItem(clipIndex).duration = durationSeekBar.getProgress() + 3;
        if (applyAllDuration) {
            // Resetting clipIndex makes recalculation start from the first item. The field keeps
            // this value for any later call.
            clipIndex = 0;
        }
        TransitionTimeline.getInstance().recalculateFrom(clipIndex);
        // Exactly one of these four callbacks runs. The filter choice is reported on its own
        // afterwards.
        if (applyAllDuration && applyAllTransition) {
            callback.applyTransitionAndDuration();
        } else if (applyAllTransition) {
            callback.applyTransitionOnly();
        } else if (applyAllDuration) {
            callback.applyDurationOnly();
        } else {
            callback.applyNone();
        }
        if (applyAllFilter) {
            callback.applyFilterToAll();
        }
        handleBackPress();
    }

    private void showUnlockDialog() {
        if (!isAdded())
            return;
        View view = LayoutInflater.from(requireContext())
                .inflate(R.layout.dialog_unlock_transition, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setView(view);
        // Not cancelable, so only the cancel and watch-ads buttons close the dialog.
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(R.style.DialogSlideAnimation);
        }

        view.findViewById(R.id.btn_cancel)
                .setOnClickListener(v -> dialog.dismiss());

        view.findViewById(R.id.btn_watch_ads)
                .setOnClickListener(v -> {
                    PreviewActivity activity = (PreviewActivity) requireActivity();
                    activity.requestRewardAd(3);
                    dialog.dismiss();
                });

        dialog.show();
    }

    @Override
    public void onEffectSelected(int index) {
        if (isPreparing) {
            Toast.makeText(requireContext(), R.string.msg_video_preparing, Toast.LENGTH_SHORT).show();
            return;
        }
        // Pauses the renderer before it changes clip data the renderer reads, then advanceSlide
        // restarts playback.
        renderer.pause();
        // A new TransitionInfo filled by copyFrom, so later changes such as markUnlockPending's
        // selected flag touch only this copy.
        clips.get(0).transition = new TransitionInfo();
        clips.get(0).transition.copyFrom(TransitionRegistry.getTransitions().get(index));
        // Keeps the current filter choice on the clip when the transition changes.
        clips.get(0).filterIndex = filterIndex;
        renderer.advanceSlide();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_effect) {
            selectTab(TAB_EFFECT);
        } else if (id == R.id.btn_duration) {
            selectTab(TAB_DURATION);
        } else if (id == R.id.btn_filter) {
            selectTab(TAB_FILTER);
        } else if (id == R.id.btn_play_pause) {
            playPauseButton.setVisibility(View.GONE);
            // A finished preview restarts through advanceSlide; otherwise the tap toggles play and
            // pause.
            if (renderer.isFinished())
                renderer.advanceSlide();
            else
                renderer.togglePlayback();
        } else if (id == R.id.btn_cancel) {
            // Only applyChanges writes to the timeline, so cancelling drops all local edits.
            callback.onCancel();
            handleBackPress();
        } else if (id == R.id.btn_apply) {
            // Apply changes
            TransitionInfo media = clips.get(0).transition;
            // Apply goes ahead when the user is premium, or when the transition's selected flag is
            // off. It also goes ahead when the transition's index is in the activity's static
            // pendingDraftIds set; otherwise the unlock dialog is shown.
            boolean allowApply = isPremium
                    || !media.selected
                    || PreviewActivity.pendingDraftIds.contains(media.index);
            if (allowApply) {
                applyChanges();
            } else {
                showUnlockDialog();
            }
        } else if (id == R.id.apply_all_transition) {
            boolean checked = applyAllTransitionRadio.isChecked();
            applyAllTransitionRadio.setChecked(!checked);
        } else if (id == R.id.apply_all_duration) {
            boolean checked = applyAllDurationRadio.isChecked();
            applyAllDurationRadio.setChecked(!checked);
        } else if (id == R.id.apply_all_filter) {
            boolean checked = applyAllFilterRadio.isChecked();
            applyAllFilterRadio.setChecked(!checked);
        }
    }

    /**
     * Runs the duration UI setup again and sets a static flag on PreviewActivity.
     */
    void unlockDuration() {
        setupDurationUi();
        PreviewActivity.sDraftDiscarded = true;
    }

    /**
     * Clears selected on the local transition copy and records its index in pendingDraftIds, so
     * the Apply check then lets it through.
     */
    void markUnlockPending() {
        pendingUnlock = true;

        clips.get(0).transition.selected = false;
        PreviewActivity.pendingDraftIds.add(clips.get(0).transition.index);
    }

    /**
     * Applies after 200 ms, but only when an unlock is pending and the transition is still
     * unflagged. The pending flag is reset either way. new Handler() binds to the calling thread's
     * Looper.
     */
    void applyPendingChanges() {
        if (pendingUnlock) {
            if (!clips.get(0).transition.selected) {
                new Handler().postDelayed(this::applyChanges, 200);
            }
            pendingUnlock = false;
        }
    }

    @Override
    public void onPositionChanged(long positionMs) {
    }

    @Override
    public void onPlaybackChanged() {
        // The flag is set at once. UI changes are posted to the main thread and skipped if the
        // fragment is detached.
        isPreparing = true;
        if (isAdded()) {
            requireActivity().runOnUiThread(() -> {
                progressBar.setVisibility(View.VISIBLE);
                durationSeekBar.setEnabled(false);
            });
        }
    }

    @Override
    public void onFrameReady() {
        Logger.d(TAG, "onRenderStart");
        isPreparing = false;
        // Playback resumes as soon as the first frame is ready, and the UI is unlocked on the main
        // thread.
        renderer.resume();
        if (isAdded()) {
            requireActivity().runOnUiThread(() -> {
                progressBar.setVisibility(View.GONE);
                durationSeekBar.setEnabled(true);
                playPauseButton.setVisibility(View.GONE);
            });
        }
    }

    @Override
    public void onFinished() {
        Logger.d(TAG, "onRenderCompleted");
        if (isAdded()) {
            // Shows the play button at the end, so the user can start the preview again.
            requireActivity().runOnUiThread(() -> playPauseButton.setVisibility(View.VISIBLE));
        }
    }

    @Override
    public void onFilterSelected(int index, String ignoredPath) {
        if (isPreparing) {
            Toast.makeText(requireContext(), R.string.msg_video_preparing, Toast.LENGTH_SHORT).show();
            return;
        }
        // Follows the same pause, update, advanceSlide order as onEffectSelected, and stores the
        // filter both in the field and on the local clip.
        renderer.pause();
        filterIndex = index;
        clips.get(0).filterIndex = filterIndex;
        renderer.advanceSlide();
    }

    /**
     * Implemented by the host activity. onCancel or one apply variant is called first, then
     * applyFilterToAll when filter "apply to all" is checked.
     */
    public interface TransitionActionListener {
        void onCancel();

        void applyNone();

        void applyTransitionOnly(); // Chỉ apply transition

        void applyTransitionAndDuration(); // Vừa transition vừa duration

        void applyDurationOnly(); // Chỉ apply duration

        void applyFilterToAll();
    }

    private class PlaceholderLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void bitmap) {
            super.onPostExecute(bitmap);
        }
    }
}
