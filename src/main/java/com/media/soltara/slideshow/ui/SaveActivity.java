/*
 * Shows the progress and result of a slideshow video export run by ExportSlideshowService.
 * startExport passes the editor's settings to the service with a start action. Progress, stop,
 * memory and error events come back as messages on the static handler, which drives
 * onExportProgress, showExportStopped and stopExport. The output and preview paths are kept in
 * SettingsStore and in the saved instance state, so a recreated screen, or one reopened while the
 * service runs, shows the same export instead of starting another. When the export finishes off
 * screen, a notification reopens this activity with an open_video extra, which goes straight to
 * the finished view with play and share buttons.
 */
package com.media.soltara.slideshow.ui;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;

import com.bsoft.core.AdManager;
import com.bsoft.core.NativeAd;
import com.bumptech.glide.Glide;
import com.media.soltara.slideshow.MyApplication;
import com.media.bstech.slideshow.exoplayer.ExoPlayerActivity;
import com.media.soltara.slideshow.service.ExportSlideshowService;
import com.videoeffect.slideshow.videomaker.love.R;

import java.io.File;

import app.media.FileUriHelper;
import app.media.ImageOptions;
import app.media.Logger;
import app.media.MediaUtils;
import app.media.SettingsStore;
import app.media.VideoSize;

public class SaveActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * These four values are the message.what codes that the handler below switches on; any sender
     * must use the same constants.
     */
    public static final int MSG_EXPORT_ERROR = 0xe;
    public static final int MSG_NOT_ENOUGH_MEMORY = 0xc;
    public static final int MSG_PROGRESS = 0xa;
    public static final int MSG_STOPPED = 0xb;
    /**
     * Public and static so that code outside this activity can post export events to the open
     * screen. It is assigned only in onCreate's exporting branch and set back to null in
     * onDestroy, so senders must check it for null.
     */
    public static Handler handler;
    private String videoPath;
    private String previewPath;
    private String videoTitle;
    private Toolbar toolbar;
    private TextView exportingText;
    private TextView progressText;
    private TextView exportPathText;
    private View completeView;
    /**
     * True between onStart and onStop. It decides whether progress updates the text and whether a
     * finished export shows an ad or a notification.
     */
    private boolean visible;
    /**
     * Once true, Back and the home menu item close the screen, and a non-forced stopExport only
     * shows a toast instead of stopping the service.
     */
    private boolean exportDone;
    private ImageView playButton;
    private AlertDialog stopDialog;
    private ScrollView scrollView;
    private int draftId = 0;
    private NotificationManager notificationManager;
    private static final int NOTIFICATION_ID = 123;
    private static final String KEY_DRAFT_ID = "key_draft_id";
    private static final String KEY_VIDEO_PATH = "key_video_path";
    private static final String KEY_IMAGE_PREVIEW_PATH = "key_image_preview_path";
    private static final String CHANNEL_ID = "LoveVideoMaker";
    private boolean hasWatermark;
    private int videoRatio;
    private String backgroundImagePath;
    private int radiusBlur;
    private ImageView blurProgress;
    private ImageView blurImage;
    private ImageView previewImage;
    private int frameResId;

    /**
     * Reads the editor's extras with fallbacks (resolution 720, frame -1, blur radius 25, preview
     * width 1080) and names the output file. It then starts the service with the start action and
     * every setting it needs.
     */
    public void startExport(Intent sourceIntent) {
        this.previewPath = sourceIntent.getStringExtra("key_preview");
        this.draftId = sourceIntent.getIntExtra("draft_id", 0);
        this.videoRatio = sourceIntent.getIntExtra("video_ratio", 0);
        int resolution = sourceIntent.getIntExtra("video_resolution", 720);
        this.frameResId = sourceIntent.getIntExtra("frame_res_id", -1);
        this.hasWatermark = sourceIntent.getBooleanExtra("has_watermark", false);
        this.backgroundImagePath = sourceIntent.getStringExtra("background_image_path");
        this.radiusBlur = sourceIntent.getIntExtra("radius_blur", 25);
        int previewWidth = sourceIntent.getIntExtra("preview_video_width", 1080);
        String blendPath = sourceIntent.getStringExtra("video_blend_path");
        Intent intent = new Intent(this, ExportSlideshowService.class);
        Glide.with(this).applyDefaultRequestOptions((new ImageOptions()).withDefaults()).load(this.previewPath).into(this.previewImage);

        // The pixel width and height sent to the service come from VideoSize's handling of the
        // ratio and resolution pair.
        VideoSize videoSize = new VideoSize(this.videoRatio, resolution);
        this.videoTitle = MediaUtils.generateVideoTitle();
        // For example, an export directory D and a generated title T give the path D/T.mp4.
        this.videoPath = SettingsStore.getExportDir(this) + File.separator + this.videoTitle + ".mp4";
        Logger.log("xxx ivplay: x3  " + this.videoPath + "___" + this.previewPath);
        // Persisted so that onCreate can adopt this export if the screen is rebuilt while the
        // service is still running; stopExport clears both values.
        SettingsStore.putString(this, "pref_video_export_path", this.videoPath);
        SettingsStore.putString(this, "key_preview_image_path", this.previewPath);
        intent.putExtra("key_preview", this.previewPath);
        intent.putExtra("draft_id", this.draftId);
        intent.putExtra("video_ratio", this.videoRatio);
        intent.putExtra("video_title", this.videoTitle);
        intent.putExtra("video_path", this.videoPath);
        intent.putExtra("video_width", videoSize.width);
        intent.putExtra("video_height", videoSize.height);
        intent.putExtra("frame_res_id", this.frameResId);
        intent.putExtra("has_watermark", this.hasWatermark);
        intent.putExtra("background_image_path", this.backgroundImagePath);
        intent.putExtra("radius_blur", this.radiusBlur);
        intent.putExtra("preview_video_width", previewWidth);
        intent.putExtra("video_blend_path", blendPath);
        intent.setAction("com.mivitro.ACTION_START_ENCODE");
        this.startService(intent);
    }

    /**
     * Non-cancelable confirmation shown when Back is pressed during an export. Stop calls
     * stopExport(false, true), so if the export has finished in the meantime only a success toast
     * appears; otherwise the service is stopped and the preview opens.
     */
    private void showStopExportDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.stop_export).setMessage(R.string.msg_stop_export).setCancelable(false).setPositiveButton(R.string.stop, (dialogInterface, which) -> {
            this.stopExport(false, true);
        }).setNegativeButton(android.R.string.cancel, null);
        this.stopDialog = builder.create();
        if (this.stopDialog.getWindow() != null) {
            this.stopDialog.getWindow().setWindowAnimations(R.style.DialogSlideAnimation);
        }

        this.stopDialog.show();
    }

    private void shareVideo() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("video/mp4");
        // The file is passed as a content URI from FileUriHelper, and the read-permission flag
        // lets the receiving app open it.
        intent.putExtra(Intent.EXTRA_STREAM, FileUriHelper.getUriForFile(this, new File(this.videoPath)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        this.startActivity(Intent.createChooser(intent, this.getString(R.string.share)));
    }

    /**
     * Called by the handler with the percent from message.arg1. For example, 57 only updates the
     * text to "57%", and only while the screen is visible. At 100 or more the export counts as
     * done, whether or not the screen is showing.
     */
    private void onExportProgress(int percent) {
        if (this.visible) {
            this.progressText.setText(percent + "%");
        }

        if (percent >= 100) {
            this.exportDone = true;
            // A pending stop confirmation no longer applies once the video is written.
            if (this.stopDialog != null && this.stopDialog.isShowing()) {
                this.stopDialog.dismiss();
            }

            if (this.visible) {
                this.showExportComplete();
            } else {
                // On API 26 and later a notification must belong to a channel, so the channel is
                // created here, with high importance. Older versions take priority and sound from
                // the builder instead, as done below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                            this.getString(R.string.love_video_maker), NotificationManager.IMPORTANCE_HIGH);
                    channel.enableLights(false);
                    channel.setLightColor(Color.BLUE);
                    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    this.notificationManager.createNotificationChannel(channel);
                }

                // The finished file's thumbnail serves as both the large icon and the expanded
                // picture of the notification.
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(this.videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this.getApplicationContext(), CHANNEL_ID);
                builder.setSmallIcon(R.mipmap.ic_launcher).setContentTitle(this.getString(R.string.love_video_maker)).setLargeIcon(bitmap).setContentText(this.getString(R.string.msg_export_video_success)).setStyle((new NotificationCompat.BigPictureStyle()).bigPicture(bitmap)).setAutoCancel(true);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                    builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                }

                // Tapping the notification reopens this activity with open_video set, which makes
                // onCreate take its completed-export branch.
                Intent intent = new Intent(this, SaveActivity.class);
                intent.putExtra("open_video", this.videoPath);
                intent.putExtra("key_preview", this.previewPath);
                // FLAG_UPDATE_CURRENT with request code 0 makes each new export replace the extras
                // of an earlier pending intent.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);
                // NOTIFICATION_ID is the id onStart cancels when the screen
                // becomes visible again.
                this.notificationManager.notify(NOTIFICATION_ID, builder.build());
                // The views are switched to the finished state now, so the result is already on
                // screen when the user returns.
                this.showExportComplete();
            }

            // Shows an ad for about half of the finished exports, picked by whether the current
            // time in milliseconds is even. maybeShowAd still requires the screen to be visible.
            if ((int) (System.currentTimeMillis() % 2L) == 0) {
                this.maybeShowAd();
            }
        }

    }

    /**
     * Returns to PreviewActivity for the same draft without auto-play and closes this screen, so
     * Back from the preview does not land on a stopped export.
     */
    private void openPreview() {
        Intent intent = new Intent(this, PreviewActivity.class);
        intent.putExtra("draft_id", this.draftId);
        intent.putExtra("has_watermark", this.hasWatermark);
        intent.putExtra("auto_play", false);
        // The editor this export came from is closed and opened again from the draft.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        this.finish();
    }

    private void maybeShowAd() {
        if (this.visible && MyApplication.adsEnabled) {
            AdManager.showAd();
        }

    }

    /**
     * Turns the screen into its finished state: home and back icons in the toolbar, the play
     * button and share area shown, progress and blur overlays hidden, the saved path shown and a
     * white background.
     */
    private void showExportComplete() {
        this.exportDone = true;
        MenuItem menuItem = this.toolbar.getMenu().findItem(R.id.item_home);
        menuItem.setIcon(R.drawable.ic_home);
        this.toolbar.setNavigationIcon(R.drawable.ic_back);
        this.playButton.setVisibility(View.VISIBLE);
        this.completeView.setVisibility(View.VISIBLE);
        this.exportingText.setVisibility(View.GONE);
        this.progressText.setVisibility(View.GONE);
        this.exportPathText.setText(this.getString(R.string.saved_to) + ": " + this.videoPath);
        this.blurProgress.setVisibility(View.GONE);
        this.blurImage.setVisibility(View.GONE);
        this.scrollView.setBackgroundColor(this.getResources().getColor(R.color.white));
    }

    /**
     * Modal with a single button, so the only way on after a stopped export is back to the
     * preview.
     */
    private void showExportStopped() {
        if (this.stopDialog != null && this.stopDialog.isShowing()) {
            this.stopDialog.dismiss();
        }

        (new AlertDialog.Builder(this)).setTitle(R.string.love_video_maker).setMessage(R.string.msg_stopped_video).setCancelable(false).setPositiveButton(R.string.go_back, (dialog, which) ->
        {
            this.openPreview();
        }).show();
    }

    /**
     * Has three paths. An open_video extra means a notification relaunch, which shows the finished
     * export at once. A fresh launch either adopts a running export or starts a new one. A
     * recreation restores the paths from the bundle.
     */
    @SuppressLint("HandlerLeak")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_save);
        this.toolbar = this.findViewById(R.id.toolbar);
        this.toolbar.setNavigationIcon(R.drawable.ic_cancel_light);
        this.toolbar.setNavigationOnClickListener((v) -> {
            this.onBackPressed();
        });
        this.exportingText = this.findViewById(R.id.tv_exporting);
        this.exportPathText = this.findViewById(R.id.tv_export_path);
        this.completeView = this.findViewById(R.id.view_text_complete);
        this.scrollView = this.findViewById(R.id.scroll_view1);
        this.previewImage = this.findViewById(R.id.iv_preview);
        this.playButton = this.findViewById(R.id.iv_play);
        this.progressText = this.findViewById(R.id.tv_progress);
        this.blurImage = this.findViewById(R.id.view_blur_image);
        this.blurProgress = this.findViewById(R.id.view_blur_progress);
        this.blurProgress.setOnClickListener(this);
        this.playButton.setOnClickListener(this);
        this.findViewById(R.id.iv_instagram).setOnClickListener(this);
        this.findViewById(R.id.iv_facebook).setOnClickListener(this);
        this.findViewById(R.id.iv_whatapps).setOnClickListener(this);
        this.findViewById(R.id.iv_twitter).setOnClickListener(this);
        this.findViewById(R.id.iv_more).setOnClickListener(this);
        // Keeps the display awake for as long as this screen is in front, so the export view stays
        // on screen.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        this.videoPath = this.getIntent().getStringExtra("open_video");
        if (!TextUtils.isEmpty(this.videoPath)) {
            this.exportDone = true;
            this.previewPath = this.getIntent().getStringExtra("key_preview");
            if (this.previewPath != null) {
                Glide.with(this).applyDefaultRequestOptions((new ImageOptions()).withDefaults()).load(this.previewPath).into(this.previewImage);
            }
            // The title is the text after the last slash, so "/a/b/x.mp4" gives "x.mp4".
            this.videoTitle = this.videoPath.substring(this.videoPath.lastIndexOf("/") + 1);
            this.playButton.setVisibility(View.VISIBLE);
            this.completeView.setVisibility(View.VISIBLE);
            this.exportingText.setVisibility(View.GONE);
            this.progressText.setVisibility(View.GONE);
            this.exportPathText.setText(this.getString(R.string.saved_to) + ": " + this.videoPath);

            blurProgress.setVisibility(View.GONE);
            this.blurImage.setVisibility(View.GONE);

            this.toolbar.getMenu().clear();
            this.toolbar.inflateMenu(R.menu.menu_exporting);
            this.toolbar.setOnMenuItemClickListener((item) -> {
                // The home item does nothing until the export is done. When it acts, it clears the
                // task and opens MainActivity on its home page. Returning false leaves the event
                // to other handlers.
                if (item.getItemId() == R.id.item_home && this.exportDone) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("start_home", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    this.startActivity(intent);
                    this.finish();
                }

                return false;
            });
            this.showExportComplete();
        } else {
            // Built without a Looper argument, so it is tied to the thread running onCreate, which
            // is the main thread, and its callbacks can touch views.
            handler = new Handler() {
                public void handleMessage(@NonNull Message message) {
                    switch (message.what) {
                        case SaveActivity.MSG_NOT_ENOUGH_MEMORY:
                            Toast.makeText(SaveActivity.this,
                                    R.string.msg_not_enough_memory, Toast.LENGTH_SHORT)
                                    .show();
                            // force is true, so the service is stopped even if exportDone is
                            // already set; preview is true, so the user is sent back to the
                            // preview.
                            SaveActivity.this.stopExport(true, true);
                            break;
                        case SaveActivity.MSG_PROGRESS:
                            int percent = message.arg1;
                            SaveActivity.this.onExportProgress(percent);
                            break;
                        case SaveActivity.MSG_STOPPED:
                            SaveActivity.this.showExportStopped();
                            break;
                        case SaveActivity.MSG_EXPORT_ERROR:
                            Toast.makeText(SaveActivity.this,
                                    SaveActivity.this.getString(R.string.msg_cannot_export_video) + ". "
                                            + SaveActivity.this.getString(R.string.msg_export_error),
                                    Toast.LENGTH_SHORT).show();
                            // After an error the screen simply closes instead of returning to the
                            // preview.
                            SaveActivity.this.stopExport(true, false);
                            break;

                    }

                }
            };
            // The native ad is requested only when ads are enabled app-wide; otherwise its
            // container is left as the layout defines it.
            if (MyApplication.adsEnabled) {
                NativeAd.NativeAdLoader adLoader = new NativeAd.NativeAdLoader(this);
                FrameLayout adContainer = this.findViewById(R.id.layout_ad_native);
                adLoader.setContainer(adContainer).setLayout(R.layout.layout_ad_native_home)
                        .setAdUnitId(this.getString(R.string.ad_native_id)).build().load();
            }

            this.toolbar.getMenu().clear();
            this.toolbar.inflateMenu(R.menu.menu_exporting);
            this.toolbar.setOnMenuItemClickListener((item) -> {
                if (item.getItemId() == R.id.item_home && this.exportDone) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("start_home", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    this.startActivity(intent);
                    this.finish();
                }

                return false;
            });
            // A null bundle means a fresh launch, not a rebuild after a configuration change or
            // process restore.
            if (savedInstanceState == null) {
                // If an export is already running, this screen attaches to it instead of starting
                // a second one. The draft id comes from the service's static field and the paths
                // from what startExport persisted.
                if (MediaUtils.isExportServiceRunning(this)) {
                    this.draftId = ExportSlideshowService.draftId;
                    this.videoPath = SettingsStore.getString(this, "pref_video_export_path");
                    this.previewPath = SettingsStore.getString(this, "key_preview_image_path");

                    if (this.videoPath != null) {
                        this.videoTitle = this.videoPath.substring(this.videoPath.lastIndexOf("/") + 1);
                    }
                    if (previewPath != null) {
                        Glide.with(this).applyDefaultRequestOptions((new ImageOptions()).withDefaults()).load(this.previewPath).into(this.previewImage);
                    }

                } else {
                    this.startExport(this.getIntent());
                }
            } else {
                // The draft id falls back to -1 when the bundle lacks it, unlike the 0 used by the
                // field and by startExport.
                this.draftId = savedInstanceState.getInt(KEY_DRAFT_ID, -1);
                this.videoPath = savedInstanceState.getString(KEY_VIDEO_PATH);
                this.previewPath = savedInstanceState.getString(KEY_IMAGE_PREVIEW_PATH);
                if (this.videoPath != null) {
                    this.videoTitle = this.videoPath.substring(this.videoPath.lastIndexOf("/") + 1);
                }
                Logger.log("xxx ivplay: x1      " + this.videoPath + " videoTitle: " + this.videoTitle + " previewImagePath: " + this.previewPath);

                if (this.previewPath != null) {
                    Glide.with(this).applyDefaultRequestOptions((new ImageOptions()).withDefaults()).load(this.previewPath).into(this.previewImage);
                }

                // If the service is no longer running after a rebuild, the export is treated as
                // over and the finished view is shown.
                if (!MediaUtils.isExportServiceRunning(this)) {
                    this.showExportComplete();
                }
            }
        }

    }

    protected void onDestroy() {
        // Clearing the shared handler means messages sent after this screen is gone find null
        // instead of a destroyed activity.
        handler = null;
        super.onDestroy();
    }

    /**
     * The literal keys equal KEY_VIDEO_PATH, KEY_IMAGE_PREVIEW_PATH and KEY_DRAFT_ID, which
     * onCreate reads back when the activity is recreated.
     */
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("key_video_path", this.videoPath);
        outState.putString("key_image_preview_path", this.previewPath);
        outState.putInt("key_draft_id", this.draftId);
    }

    /**
     * A visible screen already shows the result, so any completion notification posted while it
     * was hidden is removed.
     */
    public void onStart() {
        super.onStart();
        this.visible = true;
        this.notificationManager.cancel(NOTIFICATION_ID);
    }

    public void onStop() {
        this.visible = false;
        super.onStop();
    }

    /**
     * While exporting, Back asks for confirmation instead of leaving, since leaving would
     * otherwise let the export keep running without a screen.
     */
    public void onBackPressed() {
        if (this.exportDone) {
            this.finish();
            this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            this.showStopExportDialog();
        }

    }

    /**
     * setPackage limits the chooser to the one named app. NEW_TASK is set because startActivity is
     * called on the passed Context. A flag is then stored in SettingsStore recording that a share
     * to an app was made.
     */
    private void shareToApp(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(packageName);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, FileUriHelper.getUriForFile(context,
                new File(this.videoPath)));
        context.startActivity(Intent.createChooser(intent, this.getString(R.string.share))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        SettingsStore.putBoolean(this, "pref_had_share_app", true);
    }

    /**
     * Each share icon targets one app package, the more button opens the general share sheet, and
     * play opens the video in ExoPlayerActivity with its path and title.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_facebook:

                this.shareToApp(this, "com.facebook.katana");

                break;
            case R.id.iv_instagram:
                this.shareToApp(this, "com.instagram.android");

                break;
            case R.id.iv_more:
                this.shareVideo();
                break;
            case R.id.iv_play:
                Intent intent = new Intent(this, ExoPlayerActivity.class);
                intent.putExtra("video_path", this.videoPath);
                intent.putExtra("video_title", this.videoTitle);
                this.startActivity(intent);
                break;
            case R.id.iv_twitter:
                this.shareToApp(this, "com.twitter.android");

                break;
            case R.id.iv_whatapps:
                this.shareToApp(this, "com.whatsapp");

                break;
            default:
                break;
        }

    }

    /**
     * With force false and the export done, only a success toast appears. Otherwise the persisted
     * paths are cleared, so a later onCreate cannot adopt them, and the service is sent the stop
     * action. The screen then goes to the preview or simply closes, depending on preview.
     */
    public void stopExport(boolean force, boolean preview) {
        if (!force && this.exportDone) {
            Toast.makeText(this, R.string.msg_video_exported_success, Toast.LENGTH_SHORT).show();
        } else {
            SettingsStore.putString(this, "pref_video_export_path", null);
            SettingsStore.putString(this, "key_preview_image_path", null);
            Logger.log("xxx ivplay: stoppppppppppppppppppppppppppppp nullllllllll");
            Intent intent = new Intent(this, ExportSlideshowService.class);
            intent.setAction("com.mivitro.ACTION_STOP_ENCODE");
            this.startService(intent);
            if (preview) {
                this.openPreview();
            } else {

                this.finish();
            }
        }
    }


}
