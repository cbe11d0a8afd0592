/*
 * Shows an export settings dialog where the user picks the video encoder, video bitrate, frame
 * rate, audio bitrate and resolution from popup menus, and saves the choices through
 * SettingsStore. onCreateDialog loads the saved values into fields and labels, then registers the
 * fragment as click listener for each row and both buttons. onClick either opens the matching
 * popup menu or closes the dialog. Each menu's selection handler changes only its pending field
 * and label, so nothing is saved until OK writes all five fields at once. The video bitrate label
 * and menu depend on encoderType, and for the hardware encoder the menu is cut down using a device
 * maximum read from the settings.
 */
package com.media.soltara.slideshow.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.fragment.app.DialogFragment;

import com.videoeffect.slideshow.videomaker.love.R;

import app.media.Logger;
import app.media.MediaUtils;
import app.media.SettingsStore;

/**
 * Holds the pending choices in fields between onCreateDialog and the OK click; the popups and
 * onClick all read and write these same fields.
 */
public class VideoSettingsDialog extends DialogFragment implements View.OnClickListener {
    private static final String logTag = VideoSettingsDialog.class
            .getSimpleName();

    /**
     * Selects which frame rate menu is inflated.
     */
    private boolean isPremium;
    /**
     * Starts true; when false, the hardware bitrate menu skips the device-maximum check and always
     * shows the full menu.
     */
    private boolean bitrateLimitEnabled = true;

    /**
     * Pending video bitrate as displayed: whole Mbps for the hardware encoder, tenths of Mbps for
     * x264, so 50 means 5 Mbps there.
     */
    private int videoBitrate;

    private int frameRate;
    private int audioBitrate;
    /**
     * 0 is the hardware encoder and 1 is x264, as both the label code and the bitrate formatting
     * test it.
     */
    private int encoderType;
    private int resolution;

    /**
     * Scales the Mbps menu values to the units of the stored device maximum, e.g. 50 * unit =
     * 50,000,000.
     */
    private int unit = 1_000_000;
    /**
     * Device maxima at or below this take a fixed cut at index 4; only larger maxima are searched
     * in bitrateOptions.
     */
    private final int bitrateThreshold = 50 * unit;
    /**
     * Must keep the same order and length as the bitrateMenu item array in showVideoBitrateMenu,
     * because an index found in one is applied to the other.
     */
    private int[] bitrateOptions = new int[]{
            5 * unit, 10 * unit, 15 * unit, 20 * unit, 30 * unit, 40 * unit, 50 * unit,
            60 * unit, 70 * unit, 80 * unit, 90 * unit, 100 * unit
    };

    /**
     * Bound in onCreateDialog, so the menus and their handlers depend on that having run first.
     */
    private TextView videoEncoderText, videoBitrateText, videoFrameRateText, audioBitrateText, videoResolutionText;
    private View videoBitrateArrow, audioBitrateArrow, videoFrameRateArrow, videoEncoderArrow, videoResolutionArrow;

    @SuppressLint("RestrictedApi")
    private void showFrameRateMenu() {
        // MenuBuilder with MenuPopupHelper is used instead of PopupMenu so setForceShowIcon can
        // show item icons; these are restricted AppCompat classes, hence the lint suppression.
        MenuBuilder popupMenu = new MenuBuilder(requireContext());
        MenuInflater menuInflater = new MenuInflater(requireContext());
        if (isPremium){
            menuInflater.inflate(R.menu.menu_video_frame_rate_premium,popupMenu);
        } else {
            menuInflater.inflate(R.menu.menu_video_frame_rate,popupMenu);
        }
        MenuPopupHelper menuPopupHelper = new MenuPopupHelper(requireContext(),popupMenu,videoFrameRateArrow);
        menuPopupHelper.setForceShowIcon(true);
        // Aligns the popup to the end edge of the arrow.
        menuPopupHelper.setGravity(Gravity.END);
        popupMenu.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                // Starts from the current rate, so an unmatched item id leaves the rate unchanged
                // but still refreshes the label.
                int fps = frameRate;
                switch (item.getItemId()){
                    case R.id.video_frame_rate_24:
                        fps = 24;
                        break;
                    case R.id.video_frame_rate_30:
                        fps = 30;
                        break;
                    case R.id.video_frame_rate_40:
                        fps = 40;
                        break;
                    case R.id.video_frame_rate_50:
                        fps = 50;
                        break;
                    case R.id.video_frame_rate_60:
                        fps = 60;
                        break;
                }
                frameRate = fps;
                videoFrameRateText.setText(frameRate + " FPS");
                return false;
            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {

            }
        });
        menuPopupHelper.show();
    }

    public static VideoSettingsDialog newInstance() {
        return new VideoSettingsDialog();
    }

    private void showEncoderMenu() {
        PopupMenu popupMenu = new PopupMenu(getContext(), videoEncoderArrow);
        popupMenu.inflate(R.menu.menu_video_encoder);
        // PopupMenu.setGravity exists only from API 23, so older devices keep the default
        // alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            popupMenu.setGravity(Gravity.END);
        }
        // Choosing either encoder resets the pending bitrate to 50. The label shows that as 50
        // Mbps for hardware and, since 50 is a whole multiple of ten, as 5 Mbps for x264. The
        // other fields are left as they were.
        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()){
                case R.id.video_encoder_hardware:
                    videoBitrate = 50;
                    encoderType = 0;
                    videoEncoderText.setText("Hardware");
                    videoBitrateText.setText(videoBitrate + " Mbps");
                    break;
                case R.id.video_encoder_x264:
                    encoderType = 1;
                    videoBitrate = 50;
                    videoEncoderText.setText("x264");
                    // x264 bitrate is shown in tenths of Mbps
                    if (videoBitrate%10 == 0){
                        videoBitrateText.setText(videoBitrate/10 + " Mbps");
                    } else {
                        videoBitrateText.setText(String.format("%.01f Mbps",videoBitrate/10f));
                    }
                    break;
            }
            return false;
        });
        popupMenu.show();
    }

    /**
     * The export's resolution (short side); the highest stays locked unless it was unlocked.
     */
    private void showResolutionMenu() {
        PopupMenu popupMenu = new PopupMenu(getContext(), videoResolutionArrow);
        popupMenu.inflate(R.menu.menu_video_resolution);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            popupMenu.setGravity(Gravity.END);
        }
        // The check runs each time the menu opens; when locked, the 1080 item is disabled and gets
        // the locked suffix, so the handler below cannot receive it.
        if (!MediaUtils.isResolutionUnlocked(requireContext())){
            MenuItem highest = popupMenu.getMenu().findItem(R.id.video_resolution_1080);
            highest.setEnabled(false);
            highest.setTitle(highest.getTitle() + " - " + getString(R.string.locked));
        }
        // An unmatched id keeps the previous resolution; the label is rewritten either way.
        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()){
                case R.id.video_resolution_480:
                    resolution = 480;
                    break;
                case R.id.video_resolution_720:
                    resolution = 720;
                    break;
                case R.id.video_resolution_1080:
                    resolution = 1080;
                    break;
            }
            videoResolutionText.setText(resolution + "p");
            return false;
        });
        popupMenu.show();
    }

    /**
     * Follows the resolution menu's pattern: the chosen kbps value becomes the pending
     * audioBitrate and the label is rewritten. The value is saved only when OK is clicked.
     */
    private void showAudioBitrateMenu() {
        PopupMenu popupMenu = new PopupMenu(getContext(), audioBitrateArrow);
        popupMenu.inflate(R.menu.menu_audio_bitrate);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            popupMenu.setGravity(Gravity.END);
        }
        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()){
                case R.id.audio_bitrate_96:
                    audioBitrate = 96;
                    break;
                case R.id.audio_bitrate_128:
                    audioBitrate = 128;
                    break;
                case R.id.audio_bitrate_256:
                    audioBitrate = 256;
                    break;
                case R.id.audio_bitrate_320:
                    audioBitrate = 320;
                    break;
                case R.id.audio_bitrate_512:
                    audioBitrate = 512;
                    break;
            }
            audioBitrateText.setText(audioBitrate + " kbps");
            return false;
        });
        popupMenu.show();
    }

    @SuppressLint("RestrictedApi")
    private void showVideoBitrateMenu() {
        MenuBuilder popupMenu = new MenuBuilder(requireContext());
        MenuInflater menuInflater = new MenuInflater(requireContext());
        // The x264 menu is inflated as it stands, with no device limit applied.
        if (encoderType == 1){ // x264
            menuInflater.inflate(R.menu.menu_video_bitrate_x264,popupMenu);
        } else {
            if (bitrateLimitEnabled){
                // Reads the device maximum from settings. 0 is the default when nothing is stored,
                // and the check below treats it as no limit.
                int max = SettingsStore.getInt(requireContext(), "key_max_bitrate_supported",0);
                Logger.log("xxx max video bitrate: " + max);
                // Shows the full menu when the maximum is unknown or reaches the second-highest
                // option, 90 * unit; e.g. max = 95,000,000 shows every option up to 100 Mbps.
                if (max == 0
                        || max >= bitrateOptions[bitrateOptions.length - 1]
                        || max >= bitrateOptions[bitrateOptions.length - 2]){
                    menuInflater.inflate(R.menu.menu_video_bitrate,popupMenu);
                } else {
                    // Only offer the bitrates up to the device's supported maximum
                    int startIndex = 0;
                    // Example: max = 70,000,000 is above the threshold, and the loop stops at the
                    // first option greater than max, 80 * unit at i = 9, so startIndex = 9.
                    if (max > bitrateThreshold){
                        for (int i = 0; i < bitrateOptions.length; i++){
                            if (max < bitrateOptions[i]){
                                startIndex = i;
                                Logger.log(logTag,"index: " + i + " bitrate: " + bitrateOptions[i] + " max: " + max);
                                break;
                            }
                        }
                    } else {
                        // Any maximum up to 50 * unit, e.g. 40,000,000, gives startIndex 4, the 30
                        // Mbps slot.
                        startIndex = 4;
                    }
                    menuInflater.inflate(R.menu.menu_video_bitrate_custom,popupMenu);
                    // Listed in the same order as bitrateOptions, so position i here matches
                    // bitrateOptions[i].
                    MenuItem[] bitrateMenu = new MenuItem[]{
                            popupMenu.findItem(R.id.video_bitrate_5),
                            popupMenu.findItem(R.id.video_bitrate_10),
                            popupMenu.findItem(R.id.video_bitrate_15),
                            popupMenu.findItem(R.id.video_bitrate_20),
                            popupMenu.findItem(R.id.video_bitrate_30),
                            popupMenu.findItem(R.id.video_bitrate_40),
                            popupMenu.findItem(R.id.video_bitrate_50),
                            popupMenu.findItem(R.id.video_bitrate_60),
                            popupMenu.findItem(R.id.video_bitrate_70),
                            popupMenu.findItem(R.id.video_bitrate_80),
                            popupMenu.findItem(R.id.video_bitrate_90),
                            popupMenu.findItem(R.id.video_bitrate_100)
                    };
                    // Items below index = startIndex + 1 stay visible, capped at the last slot.
                    // startIndex 9 shows the ten items from 5 to 80 Mbps, and startIndex 4 shows
                    // the five items from 5 to 30 Mbps.
                    int index = startIndex < bitrateMenu.length - 1 ? startIndex + 1 : startIndex;
                    for (int i = 0; i < bitrateMenu.length; i++){
                        if (i < index){
                            bitrateMenu[i].setVisible(true);
                        } else {
                            bitrateMenu[i].setVisible(false);
                        }
                    }
                }
            } else {
                // With the limit off, the full hardware menu is shown regardless of the stored
                // maximum.
                menuInflater.inflate(R.menu.menu_video_bitrate,popupMenu);
            }
        }
        // Anchored at the bitrate arrow with end gravity, in the same way as the frame rate popup.
        MenuPopupHelper menuPopupHelper = new MenuPopupHelper(requireContext(),popupMenu,videoBitrateArrow);
        menuPopupHelper.setForceShowIcon(true);
        menuPopupHelper.setGravity(Gravity.END);
        popupMenu.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                // This one id-to-number mapping serves every bitrate menu. An unmatched id keeps
                // the current value.
                int bit = videoBitrate;
                switch (item.getItemId()){
                    case R.id.video_bitrate_5:
                        bit = 5;
                        break;
                    case R.id.video_bitrate_10:
                        bit = 10;
                        break;
                    case R.id.video_bitrate_15:
                        bit = 15;
                        break;
                    case R.id.video_bitrate_20:
                        bit = 20;
                        break;
                    case R.id.video_bitrate_30:
                        bit = 30;
                        break;
                    case R.id.video_bitrate_40:
                        bit = 40;
                        break;
                    case R.id.video_bitrate_50:
                        bit = 50;
                        break;
                    case R.id.video_bitrate_60:
                        bit = 60;
                        break;
                    case R.id.video_bitrate_70:
                        bit = 70;
                        break;
                    case R.id.video_bitrate_80:
                        bit = 80;
                        break;
                    case R.id.video_bitrate_90:
                        bit = 90;
                        break;
                    case R.id.video_bitrate_100:
                        bit = 100;
                        break;
                }
                videoBitrate = bit;
                // With x264 the number is read as tenths: 15 shows as 1.5 Mbps through %.01f,
                // while 20 shows as 2 Mbps through the integer branch.
                if (encoderType == 1){
                    if (videoBitrate%10 == 0){
                        videoBitrateText.setText(videoBitrate/10 + " Mbps");
                    } else {
                        videoBitrateText.setText(String.format("%.01f Mbps",videoBitrate/10f));
                    }
                } else {
                    videoBitrateText.setText(videoBitrate + " Mbps");
                }

                return false;
            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {

            }
        });
        menuPopupHelper.show();
    }

    @Override
    public void onClick(View v) {
        // Row clicks only open menus. Cancel dismisses and drops any pending edits, because only
        // the OK branch writes to SettingsStore.
        switch (v.getId()){
            case R.id.audio_bitrate:
                showAudioBitrateMenu();
                break;
            case R.id.video_bitrate:
                showVideoBitrateMenu();
                break;
            case R.id.video_encoder:
                showEncoderMenu();
                break;
            case R.id.video_resolution:
                showResolutionMenu();
                break;
            case R.id.video_frame_rate:
                showFrameRateMenu();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_ok:
                Logger.log("xxx video bitrate: " + videoBitrate + "___"
                        + encoderType);
                // All five pending values are written together, including untouched ones, so what
                // onCreateDialog loaded is saved back. That includes an audio value already raised
                // to 128.
                SettingsStore.setEncoderType(requireContext(),encoderType);
                SettingsStore.setVideoBitrate(requireContext(),videoBitrate);
                SettingsStore.setAudioBitrate(requireContext(),audioBitrate);
                SettingsStore.setFrameRate(requireContext(),frameRate);
                SettingsStore.setLastSelectedResolution(requireContext(),resolution);
                dismiss();
                break;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        // Set to true here, before any click can open the frame rate menu, so the premium frame
        // rate menu is the one that gets inflated.
        isPremium = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Inflated without a parent; AlertDialog.Builder.setView attaches it to the dialog below.
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_setting, null);

        videoEncoderText = view.findViewById(R.id.text_video_encoder);
        videoBitrateText = view.findViewById(R.id.text_video_bitrate);
        videoFrameRateText = view.findViewById(R.id.text_video_frame_rate);
        audioBitrateText = view.findViewById(R.id.text_audio_bitrate);
        videoBitrateArrow = view.findViewById(R.id.arrow_video_bitrate);
        audioBitrateArrow = view.findViewById(R.id.arrow_audio_bitrate);
        videoFrameRateArrow = view.findViewById(R.id.arrow_video_frame_rate);
        videoEncoderArrow = view.findViewById(R.id.arrow_video_encode);
        videoResolutionText = view.findViewById(R.id.text_video_resolution);
        videoResolutionArrow = view.findViewById(R.id.arrow_video_resolution);
        resolution = SettingsStore.getLastSelectedResolution(context);
        videoResolutionText.setText(resolution + "p");

        videoBitrate = SettingsStore.getVideoBitrate(context);
        Logger.log("xxx video bitrate: start " + videoBitrate);
        // The bitrate label format depends on the stored encoder type. It is read straight from
        // settings because the encoderType field is assigned only further down; e.g. stored 15
        // with x264 shows 1.5 Mbps.
        if (SettingsStore.getEncoderType(requireContext()) == 1){
            if (videoBitrate%10 == 0){
                videoBitrateText.setText(videoBitrate/10 + " Mbps");
            } else {
                videoBitrateText.setText(String.format("%.01f Mbps",videoBitrate/10f));
            }
        } else {
            videoBitrateText.setText(videoBitrate + " Mbps");
        }

        frameRate = SettingsStore.getFrameRate(context);
        videoFrameRateText.setText(frameRate + " FPS");
        audioBitrate = SettingsStore.getAudioBitrate(context);
        // Stored values under 96, such as 0, become 128 before display and are saved that way on
        // OK.
        if (audioBitrate < 96) audioBitrate = 128;
        audioBitrateText.setText(audioBitrate + " kbps");
        encoderType = SettingsStore.getEncoderType(context);
        // Any type other than 0 is labeled x264.
        if (encoderType == 0){
            videoEncoderText.setText("Hardware");
        } else {
            videoEncoderText.setText("x264");
        }


        // Each row and both buttons go to onClick, which dispatches on the view id.
        view.findViewById(R.id.video_bitrate).setOnClickListener(this);
        view.findViewById(R.id.video_frame_rate).setOnClickListener(this);
        view.findViewById(R.id.audio_bitrate).setOnClickListener(this);
        view.findViewById(R.id.video_encoder).setOnClickListener(this);
        view.findViewById(R.id.video_resolution).setOnClickListener(this);

        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_ok).setOnClickListener(this);

        builder.setView(view);
        return builder.create();
    }
}
