package com.media.soltara.slideshow.ui;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.media.soltara.slideshow.MusicPlayer;
import com.media.soltara.slideshow.MusicPlaylist;
import com.media.soltara.slideshow.TransitionRegistry;
import com.media.soltara.slideshow.ui.editimage.EditImageMvActivity;
import com.mivitro.core.FrameSpec;
import com.mivitro.core.ImageSlideshow;
import com.mivitro.core.MediaItemRegistry;
import com.mivitro.core.TimedSticker;
import com.mivitro.core.TimelineItem;
import com.mivitro.core.TransitionInfo;
import com.mivitro.core.TransitionTimeline;
import com.mivitro.core.VideoSlideshowRenderer;
import com.soltara.editimage.activity.EditImageActivity;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;
import com.videoeffect.slideshow.videomaker.love.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.media.AudioCapture;
import app.media.ColorPickerFragment;
import app.media.Draft;
import app.media.Effect;
import app.media.FontManager;
import app.media.FrameAdapter;
import app.media.ImageItem;
import app.media.ImageOutputKeys;
import app.media.ImagePickerFragment;
import app.media.MediaUtils;
import app.media.MusicItem;
import app.media.MusicSlideAdapter;
import app.media.MusicTrack;
import app.media.PreviewAdapter;
import app.media.ServerConfig;
import app.media.SettingsStore;
import app.media.StickerFragment;
import app.media.StickerItem;
import app.media.StickerListFragment;
import app.media.TextInputFragment;
import app.media.TextInputHost;
import app.media.VideoDraftDatabase;
import app.media.VideoSize;

/**
 * The slideshow editor: the preview of the slideshow in TransitionTimeline, played with its
 * transitions on a GLSurfaceView, and the strip of its clips. A clip can be chosen (the preview
 * goes to it), deleted, and photos can be added after the chosen clip through the picker.
 * Extras: video_ratio (VideoSize ratio code, 16:9 when absent) sizes the preview; auto_play=false
 * keeps the preview still when it opens. draft_id (with frame_res_id, background_image_path,
 * radius_blur) opens a saved draft: its row, clips and music rebuild the editor, and saving writes
 * that draft again.
 */
public class PreviewActivity extends AppCompatActivity implements PreviewAdapter.OnPreviewActionListener,
        ImagePickerFragment.OnImagesSelectedListener, ImageSlideshow.Listener, ExitPreviewDialog.ExitListener,
        PreviewTransitionFragment.TransitionActionListener, MusicSelectFragment.MusicSelectListener,
        EditTextStickerFragment.TextEditListener, StickerDurationFragment.StickerEditListener,
        TextInputHost.TextInputListener, TextInputFragment.TextInputListener {
    /**
     * Set when a reward unlocked the clip duration (PreviewTransitionFragment.unlockDuration); an
     * export clears it.
     */
    public static boolean sDraftDiscarded = false;
    /**
     * Ids of the premium transitions a reward unlocked in this session; an export clears them.
     */
    public static final Set<Integer> pendingDraftIds = new HashSet<>();

    /**
     * A VideoSize ratio code; only the width-to-height proportion is used, to size the preview.
     */
    private int videoRatio;
    /**
     * Read once in onFrameReady and set true there, so later frames never pause the preview again.
     */
    private boolean autoPlay;
    private GLSurfaceView glView;
    private VideoSlideshowRenderer renderer;
    /**
     * Set once the renderer has buffered its first slides; until then it cannot play or seek.
     */
    private boolean ready = false;
    private PreviewAdapter previewAdapter;
    private SeekBar seekBar;
    private TextView playPauseButton;
    private TextView currentTimeText;
    private TextView totalTimeText;
    /**
     * An index into the timeline. Strip positions are two higher because of the placeholder rows.
     */
    private int selectedIndex = 0;
    /**
     * Taken when the picker opens, so onImagesSelected inserts where the chosen clip was at that
     * time.
     */
    private int insertPosition = 0;
    /**
     * The clip whose transition, duration and filter PreviewTransitionFragment edits.
     */
    private int effectIndex = 0;
    /**
     * 0 until saveDraft inserts a row; after that it is the row's id.
     */
    private int draftId;
    /**
     * The frame decoration drawn over the video: an index into FrameSpec.getFrames(), -1 for none.
     */
    int framePosition;
    /**
     * The blurred background behind the photos (null: each photo over a blurred copy of itself)
     * and its blur radius (1 to 25), for the renderer, the draft and the export.
     */
    String backgroundPath;
    int radiusBlur;
    /**
     * The video frame blended into the slideshow (has_video_frame), null for none.
     */
    String videoBlendPath;
    static final int REQUEST_BACKGROUND = 1;
    static final int REQUEST_EDIT_IMAGE = 2;
    /**
     * The clip whose photo the photo editor edits.
     */
    private int editIndex = 0;
    private FrameAdapter frameAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        videoRatio = getIntent().getIntExtra("video_ratio", VideoSize.RATIO_16_9);
        autoPlay = getIntent().getBooleanExtra("auto_play", true);
        draftId = getIntent().getIntExtra("draft_id", 0);
        framePosition = getIntent().getIntExtra("frame_res_id", -1);
        backgroundPath = getIntent().getStringExtra("background_image_path");
        radiusBlur = getIntent().getIntExtra("radius_blur", 25);
        // Runs before the views and before setupStickers. The draft's values then override the
        // extras, and MediaItemRegistry already holds its stickers when setupStickers places them.
        if (draftId > 0) loadDraft();

        glView = findViewById(R.id.gl_view);
        seekBar = findViewById(R.id.seek_bar);
        playPauseButton = findViewById(R.id.btn_play_pause);
        currentTimeText = findViewById(R.id.text_current_time);
        totalTimeText = findViewById(R.id.text_total_time);

        previewAdapter = new PreviewAdapter(this, this);
        RecyclerView strip = findViewById(R.id.rv_preview);
        strip.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        strip.setAdapter(previewAdapter);

        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        playPauseButton.setOnClickListener(v -> togglePlayback());
        findViewById(R.id.btn_add_photos).setOnClickListener(v -> openPickerForAdding());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) currentTimeText.setText(MediaUtils.formatTimeShort(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (ready) renderer.seekToTime(bar.getProgress());
            }
        });
        updateTotalTime();
        updatePlayButton();

        // The GLES version must be set before setRenderer, which startPreview calls later.
        glView.setEGLContextClientVersion(2);
        glView.setPreserveEGLContextOnPause(true);
        // The renderer draws its frames at the preview's size, which is known after layout.
        View previewArea = findViewById(R.id.layout_preview);
        previewArea.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout passes with a zero size are skipped. The listener is removed only after a
                // real size, so startPreview runs exactly once.
                if (previewArea.getWidth() == 0 || previewArea.getHeight() == 0) return;
                previewArea.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                startPreview(previewArea.getWidth(), previewArea.getHeight());
            }
        });

        // This is set in onCreate, before any layout pass, so startPreview sees it. It overrides a
        // draft's blend path.
        if (getIntent().getBooleanExtra("has_video_frame", false)) {
            // The picker copies the bundled video frame there before it opens the editor.
            videoBlendPath = MediaUtils.getFrameDirPath() + File.separator + "Default Video Frame.mp4";
        }
        findViewById(R.id.btn_background).setOnClickListener(v -> openBackgroundTool());
        findViewById(R.id.btn_frame).setOnClickListener(v -> openFrameTool());
        setupMusic();
        // stickerView is assigned here, before the first layout, because startPreview resizes it.
        setupStickers();
        findViewById(R.id.btn_export_settings).setOnClickListener(v -> VideoSettingsDialog.newInstance().show(getSupportFragmentManager(), "video_settings"));
        findViewById(R.id.btn_export).setOnClickListener(v -> exportVideo());
    }

    /**
     * Saves the draft first (the export marks it exported, and the result screen comes back to
     * it), then opens SaveActivity, which exports the timeline with the editor's settings.
     */
    private void exportVideo() {
        List<TimelineItem> items = TransitionTimeline.getInstance().getItems();
        Intent intent = new Intent(this, SaveActivity.class);
        // The draft is saved first; the extra is -1 when the row could not be inserted.
        intent.putExtra("draft_id", saveDraft());
        intent.putExtra("key_preview", items.isEmpty() ? null : items.get(0).path);
        intent.putExtra("video_ratio", videoRatio);
        intent.putExtra("video_resolution", SettingsStore.getLastSelectedResolution(this));
        intent.putExtra("frame_res_id", framePosition);
        intent.putExtra("has_watermark", !SettingsStore.getBoolean(this, "pref_remove_watermark", false));
        intent.putExtra("background_image_path", backgroundPath);
        intent.putExtra("radius_blur", radiusBlur);
        intent.putExtra("preview_video_width", glView.getWidth());
        intent.putExtra("video_blend_path", videoBlendPath);
        startActivity(intent);
    }

    /**
     * Sizes the preview to the video's ratio, as large as fits in areaWidth x areaHeight, and
     * starts the renderer at that size.
     */
    private void startPreview(int areaWidth, int areaHeight) {
        // Only the proportion counts. For 16:9 in a 1080x1200 area: height 1080*9/16 = 607, which
        // fits. In a 1080x500 area the height is 500 and the width 500*16/9 = 888, truncated by
        // integer division.
        VideoSize ratio = new VideoSize(videoRatio, 720);
        int width = areaWidth;
        int height = areaWidth * ratio.height / ratio.width;
        if (height > areaHeight) {
            height = areaHeight;
            width = areaHeight * ratio.width / ratio.height;
        }
        ViewGroup.LayoutParams params = glView.getLayoutParams();
        params.width = width;
        params.height = height;
        glView.setLayoutParams(params);
        // Stickers are placed over the video frame itself, in its coordinates.
        stickerView.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        renderer = new VideoSlideshowRenderer(this, width, height);
        renderer.setListener(this);
        renderer.setImageFolder(backgroundPath, radiusBlur);
        renderer.setEffectIndex(framePosition);
        // The blend video must be known before the surface exists, so that its texture is made.
        if (videoBlendPath != null) renderer.setAudioPath(videoBlendPath);
        // Starts the GL thread. It is called only once, because the listener that calls
        // startPreview removes itself.
        glView.setRenderer(renderer);
    }

    private void togglePlayback() {
        if (!ready) return;
        // The renderer's isPaused() tells whether it is playing.
        if (renderer.isPaused()) {
            renderer.pause();
        } else {
            renderer.pauseOrReplay();
        }
        updatePlayButton();
    }

    private void updatePlayButton() {
        // isPaused() is true while playing, so this reads "playing"; the music follows it.
        boolean playing = ready && renderer.isPaused();
        playPauseButton.setText(playing ? R.string.pause : R.string.play);
        playPauseButton.setBackgroundColor(ContextCompat.getColor(this, playing ? R.color.button_pause : R.color.button_play));
        syncMusic(playing);
    }

    private void updateTotalTime() {
        long total = TransitionTimeline.getInstance().getTotalDuration();
        // The total duration is in milliseconds, cast to int for the seek bar.
        seekBar.setMax((int) total);
        totalTimeText.setText(MediaUtils.formatTimeShort(total));
    }

    /**
     * Plays the timeline again from the clip at index. The last clip only ever shows as the end of
     * the transition before it, so the preview goes to that transition.
     */
    private void reloadFrom(int index) {
        if (!ready) return;
        // For example, with 5 clips, index 4 becomes 3, the last transition. With one clip, size -
        // 2 is -1 and the clamp gives 0.
        renderer.seekToSlide(Math.max(0, Math.min(index, TransitionTimeline.getInstance().size() - 2)));
    }

    /**
     * Opens the picker over the editor; the photos chosen go in after the chosen clip.
     */
    private void openPickerForAdding() {
        if (ready && renderer.isPaused()) {
            renderer.pause();
            updatePlayButton();
        }
        insertPosition = selectedIndex + 1;
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .add(R.id.main_layout, ImagePickerFragment.newInstance(ImagePickerFragment.MODE_MULTI_SELECT, insertPosition, false))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onImagesSelected(List<ImageItem> images) {
        // New clips take the saved clip duration and a random transition, premium only once
        // transitions are unlocked.
        int duration = SettingsStore.getTransitionDuration(this);
        boolean transitionUnlocked = MediaUtils.isTransitionUnlocked(this);
        List<TimelineItem> items = TransitionTimeline.getInstance().getItems();
        for (int i = 0; i < images.size(); i++) {
            // Inserted in selection order. insertPosition never exceeds the list size, because
            // selectedIndex stays below it.
            items.add(insertPosition + i, new TimelineItem(images.get(i).path, duration,
                    TransitionRegistry.pickRandomTransition(transitionUnlocked)));
        }
        previewAdapter.refreshItems();
        updateTotalTime();
        if (!images.isEmpty()) reloadFrom(insertPosition);
    }

    @Override
    public void onItemClick(int position) {
        selectedIndex = position;
        // Strip rows are two higher than timeline indices.
        previewAdapter.setSelectedPosition(position + 2);
        reloadFrom(position);
    }

    @Override
    public void onDeleteClick(int position) {
        List<TimelineItem> items = TransitionTimeline.getInstance().getItems();
        // At least two clips stay, since the preview plays transitions between pairs.
        if (items.size() <= 2) {
            Toast.makeText(this, R.string.msg_keep_two_photos, Toast.LENGTH_SHORT).show();
            return;
        }
        items.remove(position);
        // The strip has two leading placeholder rows.
        previewAdapter.removeItem(position + 2);
        // For example, deleting clip 1 with clip 3 selected makes the selection 2; deleting the
        // last clip while it is selected moves the selection to the new last clip.
        if (position < selectedIndex) selectedIndex--;
        if (selectedIndex >= items.size()) selectedIndex = items.size() - 1;
        updateTotalTime();
        reloadFrom(position);
    }

    @Override
    public void onEffectClick(View anchor, int position) {
        if (ready && renderer.isPaused()) {
            renderer.pause();
            updatePlayButton();
        }
        effectIndex = position;
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_layout, PreviewTransitionFragment.newInstance(videoRatio, position, backgroundPath, radiusBlur))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onEditClick(int position) {
        if (ready && renderer.isPaused()) {
            renderer.pause();
            updatePlayButton();
        }
        editIndex = position;
        // The edited photo goes with the app's own slideshow images.
        EditImageMvActivity.start(this, TransitionTimeline.getInstance().getItem(position).path,
                MediaUtils.getAppDataDirPath(), REQUEST_EDIT_IMAGE);
    }

    @Override
    public void onAddImageClick(int position) {
        // The strip's add button is always hidden; photos are added with btn_add_photos.
    }

    @Override
    public void onFrameReady() {
        // Renderer callbacks may come from the GL thread, so view and state changes are posted to
        // the UI thread.
        runOnUiThread(() -> {
            ready = true;
            if (!autoPlay) {
                autoPlay = true;
                renderer.pause();
            }
            updatePlayButton();
        });
    }

    @Override
    public void onPositionChanged(long position) {
        runOnUiThread(() -> {
            seekBar.setProgress((int) position);
            currentTimeText.setText(MediaUtils.formatTimeShort(position));
            syncMusic(ready && renderer.isPaused());
        });
    }

    @Override
    public void onFinished() {
        runOnUiThread(this::updatePlayButton);
    }

    @Override
    public void onPlaybackChanged() {
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_layout);
        // With nothing open in main_layout, Back first closes a sticker panel or the packs.
        if (fragment == null && closeStickerPanel()) return;
        if (fragment instanceof BackAwareFragment) {
            ((BackAwareFragment) fragment).handleBackPress();
        } else {
            new ExitPreviewDialog(this, this).show();
        }
    }

    @Override
    public void onExit() {
        finish();
    }

    @Override
    public void onSaveAndExit() {
        saveDraft();
        Toast.makeText(this, R.string.msg_draft_saved, Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Rebuilds the editor from the draft: its settings, its clips in order and its music. Clips and
     * tracks whose files are gone are left out by the database.
     */
    private void loadDraft() {
        VideoDraftDatabase db = VideoDraftDatabase.getInstance(this);
        Draft draft = db.getDraft(draftId);
        // An unknown id leaves the extras and the current shared timeline as they were.
        if (draft == null) return;
        videoRatio = draft.videoRatio;
        framePosition = draft.framePosition;
        backgroundPath = draft.background;
        radiusBlur = draft.radiusBlur;
        videoBlendPath = draft.videoBlendPath;
        TransitionTimeline timeline = TransitionTimeline.getInstance();
        // The timeline, playlist and sticker store are shared instances, so they are emptied
        // before the draft fills them.
        timeline.clear();
        for (Effect effect : db.getEffects(draftId)) {
            TimelineItem item = new TimelineItem(effect.imagePath, (int) effect.duration,
                    TransitionRegistry.getTransition(effect.transitionId));
            item.filterIndex = effect.filter;
            timeline.add(item);
        }
        MusicPlaylist.getInstance().clearTracks();
        for (MusicTrack track : db.getMusics(draftId)) {
            MusicPlaylist.getInstance().addTrack(track);
        }
        MediaItemRegistry.getInstance().clear();
        for (StickerItem item : db.getStickers(draftId)) {
            MediaItemRegistry.getInstance().getItems().add(restoreSticker(item));
        }
    }

    /**
     * Writes the slideshow as a draft: a new row the first time, else the same row again with its
     * clips, music and stickers written anew. Returns the draft's id (-1 when it cannot be written).
     */
    int saveDraft() {
        VideoDraftDatabase db = VideoDraftDatabase.getInstance(this);
        List<TimelineItem> items = TransitionTimeline.getInstance().getItems();
        Draft draft = new Draft(draftId, videoRatio, TransitionTimeline.getInstance().getTotalDuration(), framePosition,
                backgroundPath, radiusBlur, items.isEmpty() ? null : items.get(0).path, System.currentTimeMillis(), false, videoBlendPath);
        if (draftId > 0) {
            // The row is updated, then its clips, music and stickers are deleted and rewritten, so
            // removed ones do not remain.
            db.updateDraft(draft);
            db.deleteEffects(draftId);
            db.deleteMusics(draftId);
            db.deleteStickers(draftId);
        } else {
            long id = db.insertDraft(draft);
            // draftId stays 0, so the next save tries to insert again.
            if (id == -1) return -1;
            draftId = (int) id;
        }
        for (TimelineItem item : items) {
            // The transition is stored by its index; loadDraft maps it back with
            // TransitionRegistry.getTransition.
            db.insertEffect(new Effect(0, draftId, item.transition.index, item.path, item.duration, item.filterIndex));
        }
        for (MusicTrack track : MusicPlaylist.getInstance().getTracks()) {
            // The shared playlist's track objects are tagged with the id in place.
            track.draftId = draftId;
            db.insertMusic(track);
        }
        for (TimedSticker sticker : MediaItemRegistry.getInstance().getItems()) {
            // Its matrix is kept as its 9 values.
            float[] values = new float[9];
            sticker.sticker.getMatrix().getValues(values);
            StringBuilder matrix = new StringBuilder();
            for (float value : values) {
                // For example, "1.0,0.0,120.0,0.0,1.0,80.0,0.0,0.0,1.0"; restoreSticker splits on
                // commas and reads all nine values.
                matrix.append(matrix.length() == 0 ? "" : ",").append(value);
            }
            StickerItem item = new StickerItem(draftId, sticker.fileName, matrix.toString(), sticker.startTime, sticker.endTime, sticker.type);
            item.textColor = sticker.textColor;
            item.textFont = sticker.textFont;
            db.insertSticker(item);
        }
        // Tells the recent-drafts screen to reload.
        sendBroadcast(new Intent("key_reload_draft_recent"));
        return draftId;
    }

    /**
     * Opens the background screen with the current background; its result comes back in
     * onActivityResult.
     */
    private void openBackgroundTool() {
        if (ready && renderer.isPaused()) {
            renderer.pause();
            updatePlayButton();
        }
        Intent intent = new Intent(this, SelectBackgroundActivity.class);
        intent.putExtra("key_image_path", backgroundPath);
        intent.putExtra("key_radius_background", radiusBlur);
        startActivityForResult(intent, REQUEST_BACKGROUND);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BACKGROUND && resultCode == RESULT_OK && data != null) {
            backgroundPath = data.getStringExtra("background_image_path");
            radiusBlur = data.getIntExtra("radius_blur", 25);
            // Before the first layout there is no renderer; startPreview then picks up the new
            // background itself.
            if (renderer != null) {
                renderer.setImageFolder(backgroundPath, radiusBlur);
                // The loader composes the slides with the background, so they are loaded again.
                reloadFrom(selectedIndex);
            }
        } else if (requestCode == REQUEST_EDIT_IMAGE && resultCode == RESULT_OK && data != null) {
            // The clip shows the edited photo from now on.
            TransitionTimeline.getInstance().getItem(editIndex).path = data.getStringExtra(ImageOutputKeys.outputPathKey);
            previewAdapter.refreshItem(editIndex + 2);
            reloadFrom(editIndex);
        }
    }

    /**
     * Shows or hides the strip of frame decorations; the first tile is "no frame".
     */
    private void openFrameTool() {
        RecyclerView strip = findViewById(R.id.rv_frames);
        if (frameAdapter == null) {
            List<ServerConfig> frames = new ArrayList<>();
            List<FrameSpec> specs = FrameSpec.getFrames();
            for (int i = 0; i < specs.size(); i++) {
                FrameSpec spec = specs.get(i);
                // Every frame is bundled: its key names the overlay drawn, so none needs a download.
                String key = spec.overlayResId == 0 ? "" : getResources().getResourceEntryName(spec.overlayResId);
                frames.add(new ServerConfig(getResources().getResourceEntryName(spec.frameResId), key,
                        spec.frameResId, i == Math.max(framePosition, 0)));
            }
            frameAdapter = new FrameAdapter(this, frames, new FrameAdapter.OnFrameActionListener() {
                @Override
                public void onDownloadClick(int position) {
                    // Bundled frames show no download button.
                }

                @Override
                public void onFrameClick(int position) {
                    frameAdapter.selectPosition(position);
                    // Tile 0 is "no frame" and maps to -1; any other tile's position is used
                    // directly as the frame index.
                    framePosition = position == 0 ? -1 : position;
                    if (renderer != null) renderer.setEffectIndex(framePosition);
                }
            });
            strip.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            strip.setAdapter(frameAdapter);
        }
        strip.setVisibility(strip.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // GLSurfaceView's onResume and onPause need setRenderer to have run, which is the case
        // exactly when renderer is set.
        if (renderer != null) glView.onResume();
    }

    @Override
    protected void onPause() {
        // The preview pauses first, so the button and the music stop with it.
        if (ready && renderer.isPaused()) {
            renderer.pause();
            updatePlayButton();
        }
        if (renderer != null) glView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (renderer != null) renderer.release();
        if (musicPlayer != null) musicPlayer.release();
        super.onDestroy();
    }

    /**
     * Hidden while PreviewTransitionFragment plays its own preview over the editor.
     */
    public void setGlViewVisible(boolean visible) {
        glView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Shows a rewarded ad; when the user earns the reward, the transition editor gets what the
     * reward unlocks: the premium transition for type 3, the clip duration otherwise.
     */
    public void requestRewardAd(int type) {
        // A new ad is loaded on each request and shown as soon as it loads.
        RewardedAd rewardedAd = new RewardedAd(this, getString(R.string.ad_reward_id));
        rewardedAd.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                rewardedAd.show(PreviewActivity.this, new RewardedAdCallback() {
                    @Override
                    public void onUserEarnedReward(RewardItem reward) {
                        onRewarded(type);
                    }
                });
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                Toast.makeText(PreviewActivity.this, R.string.msg_no_reward_ad, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void onRewarded(int type) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_layout);
        // If the transition editor was closed while the ad showed, the reward is dropped.
        if (!(fragment instanceof PreviewTransitionFragment)) return;
        PreviewTransitionFragment transitionFragment = (PreviewTransitionFragment) fragment;
        if (type == 3) {
            transitionFragment.markUnlockPending();
            transitionFragment.applyPendingChanges();
        } else {
            transitionFragment.unlockDuration();
        }
    }

    /**
     * The strip, the total time and the preview take the clips' new transitions, durations and
     * filters.
     */
    private void onClipsEdited() {
        previewAdapter.refreshItems();
        updateTotalTime();
        reloadFrom(effectIndex);
    }

    @Override
    public void onCancel() {
        // The transition editor wrote nothing into the timeline.
    }

    @Override
    public void applyNone() {
        onClipsEdited();
    }

    @Override
    public void applyTransitionOnly() {
        TransitionInfo transition = TransitionTimeline.getInstance().getItem(effectIndex).transition;
        for (TimelineItem item : TransitionTimeline.getInstance().getItems()) {
            // Each clip gets its own copy, so editing one clip later leaves the others unchanged.
            item.transition = new TransitionInfo();
            item.transition.copyFrom(transition);
        }
        onClipsEdited();
    }

    @Override
    public void applyTransitionAndDuration() {
        // Durations first, then transitions; each step refreshes the preview, so it reloads twice.
        applyDurationOnly();
        applyTransitionOnly();
    }

    @Override
    public void applyDurationOnly() {
        int duration = TransitionTimeline.getInstance().getItem(effectIndex).duration;
        for (TimelineItem item : TransitionTimeline.getInstance().getItems()) {
            item.duration = duration;
        }
        onClipsEdited();
    }

    @Override
    public void applyFilterToAll() {
        int filterIndex = TransitionTimeline.getInstance().getItem(effectIndex).filterIndex;
        for (TimelineItem item : TransitionTimeline.getInstance().getItems()) {
            item.filterIndex = filterIndex;
        }
        onClipsEdited();
    }

    private MusicSlideAdapter musicAdapter;
    private MusicPlayer musicPlayer;
    /**
     * The playlist track that musicPlayer holds, -1 for none.
     */
    private int musicIndex = -1;

    /**
     * The music tool: its button opens the music picker over the editor, and the tracks chosen
     * are listed under the strip, each with a delete button.
     */
    private void setupMusic() {
        musicAdapter = new MusicSlideAdapter(position -> {
            MusicPlaylist.getInstance().removeTrack(position);
            musicAdapter.notifyItemRemoved(position);
            loadMusic();
        });
        RecyclerView musicList = findViewById(R.id.rv_music);
        musicList.setLayoutManager(new LinearLayoutManager(this));
        musicList.setAdapter(musicAdapter);
        findViewById(R.id.btn_music).setOnClickListener(v -> openMusicPicker());
        musicPlayer = new MusicPlayer(this);
    }

    private void openMusicPicker() {
        if (ready && renderer.isPaused()) {
            renderer.pause();
            updatePlayButton();
        }
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .add(R.id.main_layout, MusicSelectFragment.newInstance())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onMusicSelected(MusicItem musicItem, long startTime, long endTime) {
        // Id 0 for a new track; saveDraft sets its draftId.
        MusicPlaylist.getInstance().addTrack(new MusicTrack(0, musicItem.title, musicItem.path, startTime, endTime, 0));
        musicAdapter.notifyItemInserted(MusicPlaylist.getInstance().getTrackCount() - 1);
        loadMusic();
    }

    /**
     * The tracks changed: the soundtrack is loaded again the next time the preview plays.
     */
    private void loadMusic() {
        // musicIndex -1 forces syncMusic to load the track again.
        musicPlayer.release();
        musicIndex = -1;
    }

    /**
     * The soundtrack follows the preview: while the preview plays, the export's music segment
     * (MusicPlaylist.getTrimmedSegments, one a track) under the preview's position plays from the
     * same place, looping within its trim as the export does. It is checked at each position the
     * preview reports, so it follows the segments, a seek and a jump to a clip.
     */
    private void syncMusic(boolean playing) {
        if (musicPlayer == null) return;
        List<AudioCapture.ClipSegment> segments = MusicPlaylist.getInstance().getTrimmedSegments();
        // For example, segments of 10000 and 8000 ms at preview position 13000 give index 1 and
        // offset 3000. With a trim of 2000 the offset becomes 1000.
        long offset = playing ? renderer.getPosition() : 0;
        int index = 0;
        while (index < segments.size() && offset >= segments.get(index).duration) {
            offset -= segments.get(index++).duration;
        }
        // Paused, or past the end of all the music: silence.
        if (!playing || index == segments.size()) {
            musicPlayer.pause();
            return;
        }
        AudioCapture.ClipSegment segment = segments.get(index);
        long trim = segment.endPosition - segment.startPosition;
        if (trim > 0) offset %= trim;
        if (index != musicIndex) {
            loadMusic();
            musicPlayer.load(MusicPlaylist.getInstance().getTrack(index));
            musicIndex = index;
            musicPlayer.seekTo(offset);
        } else if (Math.abs(musicPlayer.getCurrentPosition() - segment.startPosition - offset) > 300) {
            // Off by more than a little (a seek, a jump, the trim's end): back in step.
            musicPlayer.seekTo(offset);
        }
        musicPlayer.play();
    }

    // Stickers and text over the video. Each is a TimedSticker in MediaItemRegistry (shown from
    // startTime to endTime in the export) and a sticker on the preview's sticker view.

    private static final String STICKER_PICKER = "sticker_picker";
    private static final String STICKER_PANEL = "sticker_panel";
    private StickerView stickerView;
    /**
     * The sticker or text whose panel is open, null when none; and what Cancel gives back to a
     * sticker that was already there: its window and its image.
     */
    private TimedSticker editingSticker;
    private long savedStartTime;
    private long savedEndTime;
    private Sticker savedSticker;
    private String savedFileName;
    /**
     * The matrix each sticker takes once the sticker view has added it (a draft's stickers keep
     * their saved place, a changed image the place of the one it replaces).
     */
    private final Map<Sticker, Matrix> placements = new HashMap<>();

    private void setupStickers() {
        stickerView = findViewById(R.id.sticker_view);
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_delete), BitmapStickerIcon.LEFT_TOP);
        deleteIcon.setIconEvent(new DeleteIconEvent());
        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_resize), BitmapStickerIcon.RIGHT_BOTOM);
        zoomIcon.setIconEvent(new ZoomIconEvent());
        BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_flip), BitmapStickerIcon.RIGHT_TOP);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());
        stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon));
        // Handles appear only while a panel is open.
        stickerView.setShowIcons(false);
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker, int index) {
                Matrix matrix = placements.remove(sticker);
                if (matrix != null) sticker.setMatrix(matrix);
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                TimedSticker timed = findTimedSticker(sticker);
                // Clicks are ignored while a panel is open, so only one sticker is edited at a
                // time.
                if (editingSticker == null && timed != null) openStickerPanel(timed, false);
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker, int index) {
                TimedSticker timed = findTimedSticker(sticker);
                if (timed == null) return;
                MediaItemRegistry.getInstance().getItems().remove(timed);
                // Deleting the sticker being edited also closes its panel.
                if (timed == editingSticker) {
                    showDurationLayout();
                    getSupportFragmentManager().popBackStack(STICKER_PANEL, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                if (!(sticker instanceof TextSticker)) return;
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.main_layout, TextInputFragment.newInstance(((TextSticker) sticker).getText(), true, PreviewActivity.this))
                        .addToBackStack(null)
                        .commit();
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
            }
        });
        // A reopened draft's stickers go back where they were.
        for (TimedSticker timed : MediaItemRegistry.getInstance().getItems()) {
            // restoreSticker wrote the saved values into each sticker's matrix; the copy is
            // applied again once the view has added it.
            placeSticker(timed.sticker, new Matrix(timed.sticker.getMatrix()));
        }
        findViewById(R.id.btn_sticker).setOnClickListener(v -> openStickerTool());
        findViewById(R.id.btn_text).setOnClickListener(v -> openTextTool());
    }

    private void pausePreview() {
        if (ready && renderer.isPaused()) {
            renderer.pause();
            updatePlayButton();
        }
    }

    private void placeSticker(Sticker sticker, Matrix matrix) {
        placements.put(sticker, matrix);
        stickerView.addSticker(sticker);
    }

    private TimedSticker findTimedSticker(Sticker sticker) {
        for (TimedSticker timed : MediaItemRegistry.getInstance().getItems()) {
            if (timed.sticker == sticker) return timed;
        }
        return null;
    }

    /**
     * The sticker tool: the packs (StickerFragment) open over the bottom of the editor; the
     * sticker picked comes back in onAssetSelected.
     */
    private void openStickerTool() {
        // Ignored while a panel is open; the packs then change the edited sticker through
        // addStickerFromAsset.
        if (editingSticker != null) return;
        pausePreview();
        // Loads the sticker packs before StickerFragment opens.
        EditImageActivity.loadStickers();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.menu_up, R.anim.menu_down, R.anim.menu_pop_enter, R.anim.menu_pop_exit)
                .add(R.id.layout_edit_preview, StickerFragment.newInstance(null, this, R.id.layout_edit_preview))
                .addToBackStack(STICKER_PICKER)
                .commit();
    }

    /**
     * The text tool: the words are typed in TextInputFragment and come back in onTextSaved.
     */
    private void openTextTool() {
        if (editingSticker != null) return;
        pausePreview();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_layout, TextInputFragment.newInstance("", false, this))
                .addToBackStack(null)
                .commit();
    }

    /**
     * Opens the panel of a sticker (StickerDurationFragment) or a text (EditTextStickerFragment)
     * over the bottom of the editor, in place of the play bar; the sticker shows its controls.
     */
    private void openStickerPanel(TimedSticker timed, boolean isNew) {
        pausePreview();
        editingSticker = timed;
        savedStartTime = timed.startTime;
        savedEndTime = timed.endTime;
        savedSticker = timed.sticker;
        savedFileName = timed.fileName;
        stickerView.setShowIcons(true);
        findViewById(R.id.layout_duration).setVisibility(View.GONE);
        long total = TransitionTimeline.getInstance().getTotalDuration();
        // TYPE_OVERLAY marks a text; it gets the text panel.
        Fragment panel = timed.type == TimedSticker.TYPE_OVERLAY
                ? EditTextStickerFragment.newInstance(total, timed.startTime, timed.endTime, timed.textColor, timed.textFont, !isNew, this)
                : StickerDurationFragment.newInstance(total, timed.startTime, timed.endTime, isNew, this);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.layout_edit_preview, panel)
                .addToBackStack(STICKER_PANEL)
                .commit();
    }

    /**
     * Back with a sticker panel or the packs open closes that, a panel as its Cancel does.
     */
    private boolean closeStickerPanel() {
        Fragment panel = getSupportFragmentManager().findFragmentById(R.id.layout_edit_preview);
        if (panel instanceof BackAwareFragment) {
            ((BackAwareFragment) panel).handleBackPress();
        } else if (panel != null) {
            getSupportFragmentManager().popBackStack();
        }
        // True when a panel or the packs were open, so Back goes no further.
        return panel != null;
    }

    private void closeStickerPicker() {
        FragmentManager manager = getSupportFragmentManager();
        Fragment top = manager.findFragmentById(R.id.layout_edit_preview);
        // Pops until neither pack screen is on top, or until the back stack is empty.
        while ((top instanceof StickerFragment || top instanceof StickerListFragment) && manager.popBackStackImmediate()) {
            top = manager.findFragmentById(R.id.layout_edit_preview);
        }
    }

    private Drawable loadAssetDrawable(String assetPath) {
        try {
            // A missing asset gives a null drawable.
            return Drawable.createFromResourceStream(getResources(), new TypedValue(), getAssets().open(assetPath), null);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The sticker picked in the packs.
     */
    @Override
    public void onAssetSelected(String assetPath) {
        // A new sticker covers the whole slideshow until its window is edited.
        addStickerFromAsset(assetPath, 0, TransitionTimeline.getInstance().getTotalDuration(), true);
    }

    /**
     * A sticker picked in the packs, which then close. With no panel open it goes on the preview,
     * into the sticker store for startTime..endTime, and its panel opens; with a panel open
     * ("change") it takes the place of the edited sticker's image.
     */
    public void addStickerFromAsset(String assetPath, long startTime, long endTime, boolean isNewSticker) {
        closeStickerPicker();
        DrawableSticker sticker = new DrawableSticker(loadAssetDrawable(assetPath));
        if (editingSticker == null) {
            TimedSticker timed = new TimedSticker(sticker, startTime, endTime);
            timed.fileName = assetPath;
            MediaItemRegistry.getInstance().getItems().add(timed);
            stickerView.addSticker(sticker);
            openStickerPanel(timed, isNewSticker);
        } else {
            swapSticker(editingSticker, sticker, assetPath);
        }
    }

    /**
     * The timed sticker takes another image in the same place.
     */
    private void swapSticker(TimedSticker timed, Sticker sticker, String fileName) {
        Sticker old = timed.sticker;
        timed.sticker = sticker;
        timed.fileName = fileName;
        // The old matrix is copied before the old sticker is removed.
        placeSticker(sticker, new Matrix(old.getMatrix()));
        stickerView.remove(old);
    }

    private void removeEditedSticker() {
        TimedSticker timed = editingSticker;
        // Cleared first, so the panel's state no longer points at a removed sticker.
        editingSticker = null;
        MediaItemRegistry.getInstance().getItems().remove(timed);
        stickerView.remove(timed.sticker);
    }

    /**
     * A sticker or text panel has closed: the play bar comes back and the stickers hide their
     * controls.
     */
    public void showDurationLayout() {
        editingSticker = null;
        savedSticker = null;
        stickerView.setShowIcons(false);
        findViewById(R.id.layout_duration).setVisibility(View.VISIBLE);
    }

    @Override
    public void onUpdateTimeRange(long startTime, long endTime, boolean isNewSticker) {
        if (editingSticker == null) return;
        editingSticker.startTime = startTime;
        editingSticker.endTime = endTime;
    }

    /**
     * Apply of either panel: the sticker keeps this window.
     */
    @Override
    public void onApply(long startTime, long endTime, boolean isNewSticker) {
        onUpdateTimeRange(startTime, endTime, isNewSticker);
    }

    /**
     * StickerDurationFragment passes true for a sticker that was already there: it gets its window
     * and image back; a new sticker goes.
     */
    @Override
    public void onCancel(boolean isEdited) {
        if (editingSticker == null) return;
        if (!isEdited) {
            removeEditedSticker();
            return;
        }
        editingSticker.startTime = savedStartTime;
        editingSticker.endTime = savedEndTime;
        // The image is swapped back only if it was changed.
        if (editingSticker.sticker != savedSticker) swapSticker(editingSticker, savedSticker, savedFileName);
    }

    @Override
    public void onEditText(int startTime, int endTime) {
        // Only the text panel's own duration page reports here; its window comes through
        // onTimeRangeChanged.
    }

    @Override
    public void onColorChanged(int colorIndex) {
        // Only the text panel reports colours, and it is open only for a TYPE_OVERLAY sticker, so
        // the cast holds.
        editingSticker.textColor = colorIndex;
        ((TextSticker) editingSticker.sticker).setTextColor(ColorPickerFragment.getColor(colorIndex));
        stickerView.invalidate();
    }

    @Override
    public void onFontChanged(Typeface typeface, int pos) {
        editingSticker.textFont = pos;
        ((TextSticker) editingSticker.sticker).setTypeface(typeface).resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onTimeRangeChanged(long startTime, long endTime, boolean isVideoEdited) {
        onUpdateTimeRange(startTime, endTime, isVideoEdited);
    }

    /**
     * EditTextStickerFragment sends this when a new text is given up.
     */
    @Override
    public void onEditModeChanged(boolean editMode) {
        if (editingSticker != null) removeEditedSticker();
    }

    /**
     * A new text: white, in the default font, over the whole slideshow; its panel opens.
     */
    @Override
    public void onTextSaved(String text) {
        TextSticker sticker = new TextSticker(this).setText(text).setTextColor(ColorPickerFragment.getColor(0)).resizeText();
        TimedSticker timed = new TimedSticker(sticker, 0, TransitionTimeline.getInstance().getTotalDuration());
        timed.fileName = text;
        timed.type = TimedSticker.TYPE_OVERLAY;
        MediaItemRegistry.getInstance().getItems().add(timed);
        stickerView.addSticker(sticker);
        openStickerPanel(timed, true);
    }

    /**
     * New words for the text that was double-tapped.
     */
    @Override
    public void onTextEdited(String text) {
        // The current sticker is the one that was double-tapped to open the input.
        TimedSticker timed = findTimedSticker(stickerView.getCurrentSticker());
        if (timed == null || timed.type != TimedSticker.TYPE_OVERLAY) return;
        ((TextSticker) timed.sticker).setText(text).resizeText();
        timed.fileName = text;
        stickerView.invalidate();
    }

    /**
     * A draft's sticker made again: its image, or its words with their colour and font; its
     * window and its matrix.
     */
    private TimedSticker restoreSticker(StickerItem item) {
        Sticker sticker = item.type == TimedSticker.TYPE_OVERLAY
                ? new TextSticker(this).setText(item.fileName).setTextColor(ColorPickerFragment.getColor(item.textColor))
                        .setTypeface(fontAt(item.textFont)).resizeText()
                : new DrawableSticker(loadAssetDrawable(item.fileName));
        // Needs at least nine comma-separated floats, as saveDraft writes them.
        String[] values = item.getMatrix().split(",");
        float[] matrix = new float[9];
        for (int i = 0; i < matrix.length; i++) {
            matrix[i] = Float.parseFloat(values[i]);
        }
        sticker.getMatrix().setValues(matrix);
        TimedSticker timed = new TimedSticker(sticker, item.startTime, item.endTime);
        timed.fileName = item.fileName;
        timed.type = item.type;
        timed.textColor = item.textColor;
        timed.textFont = item.textFont;
        return timed;
    }

    /**
     * The font at pos in the font page's list (TextFontFragment): the default font, the downloaded
     * fonts whose files exist (leaving out the sixth and seventh, as the page does), then the
     * bundled text/font/f01.ttf on.
     */
    private Typeface fontAt(int pos) {
        if (pos == 0) return Typeface.DEFAULT;
        List<String> downloaded = new ArrayList<>();
        List<FontManager.FontEntry> fonts = FontManager.getFonts();
        for (int i = 0; i < fonts.size(); i++) {
            // Font list indices 5 and 6 never count as downloaded.
            if (i != 5 && i != 6 && new File(fonts.get(i).path).exists()) downloaded.add(fonts.get(i).path);
        }
        // For example, with 3 downloaded fonts: positions 1 to 3 are those files, 4 is f01.ttf,
        // and 13 is f10.ttf.
        if (pos <= downloaded.size()) return Typeface.createFromFile(downloaded.get(pos - 1));
        int number = pos - downloaded.size();
        return Typeface.createFromAsset(getAssets(), "text/font/f" + (number < 10 ? "0" : "") + number + ".ttf");
    }
}
