/*
 * Runs the export settings screen: encoder, video bitrate, frame rate, transition duration and
 * audio bitrate, plus the output folder, feedback and app sharing. setupViews loads the option
 * value arrays and the saved settings from SettingsStore, fills the labels, and routes row clicks
 * through onClick to one dialog per setting. Each list dialog copies the current value into a
 * pending field, lets row taps change only that pending value, and on OK commits it to the current
 * field, its label and SettingsStore. Which video bitrate choices appear depends on the encoder
 * type and on the stored maximum supported bitrate that loadBitrateValues reads before
 * supportsHighBitrates is consulted.
 */
package com.media.soltara.slideshow.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.bsoft.core.AdBannerHelper;
import com.bsoft.core.AppUtils;
import com.videoeffect.slideshow.videomaker.love.R;

import java.util.ArrayList;
import java.util.List;

import app.media.BitrateOption;
import app.media.Logger;
import app.media.MediaUtils;
import app.media.SettingsStore;

/**
 * Cho phép cài đặt các giá trị khi export video
 */
public class VideoExportSettingsFragment extends BackAwareFragment implements View.OnClickListener {

    /**
     * Label views are assigned in setupViews, and the dialogs' OK handlers write to them, so no
     * dialog may open before setupViews has run.
     */
    private TextView encoderText;
    private TextView videoBitrateText;
    private TextView frameRateText;
    private TextView transitionDurationText;
    private TextView audioBitrateText;

    // Current values when export video
    private int videoBitrate;
    private int frameRate;
    private int transitionDuration;
    private int audioBitrate;

    // Logic tier start
    private int maxSupportedBitrate = 0;
    /**
     * Starts as true; when false, the bitrate dialog offers the full value list whatever the
     * device maximum.
     */
    private boolean bitrateLimitEnabled = true;
    private int bitrateBase = 1_000_000;
    /**
     * 50,000,000; a stored maximum above this gets a trimmed tier list, while a nonzero maximum at
     * or below it gets only the first five choices.
     */
    private final int bitrateThreshold = bitrateBase * 50; //50Mbps
    /**
     * Twelve ascending tiers from 5,000,000 to 100,000,000; in the trimmed branch tier i is paired
     * with title i and bitrateValues[i].
     */
    private  int[] bitrateTiers = {
            //5M
            bitrateBase * 5,
            bitrateBase * 10,
            bitrateBase * 15,
            bitrateBase * 20,
            bitrateBase * 30,
            bitrateBase * 40,
            bitrateBase * 50,
            bitrateBase * 60,
            bitrateBase * 70,
            bitrateBase * 80,
            bitrateBase * 90,
            bitrateBase * 100,
    };
    // Logic tier end

    private int[] bitrateValues;
    /**
     * Filled from resources in setupViews; value i is shown with title i of the matching string
     * array.
     */
    private int[] transitionDurationValues;
    private int[] frameRateValues;
    private int[] audioBitrateValues;

    // Pending values
    private int pendingVideoBitrate;
    /**
     * Each holds the last tapped choice until OK; Cancel or dismissal leaves the current value and
     * stored setting unchanged.
     */
    private int pendingFrameRate;
    private int pendingTransitionDuration;
    private int pendingAudioBitrate;


    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    private void showVideoBitrateDialog() {

        Logger.log("xxx choossssssssssssssss ffffffffffffffffffffffff");

        List<BitrateOption> options = new ArrayList<>();
        String[] titles;
        // Encoder type 1 is x264, whose bitrate titles and values are separate resources from the
        // hardware ones.
        int encoderType = SettingsStore.getEncoderType(requireContext());

        if (encoderType == 1) {
            titles = getResources().getStringArray(R.array.video_bitrates_x264);
        } else {
            // With the limit on, a hardware encoder gets the custom titles only when
            // supportsHighBitrates is false, which matches when loadBitrateValues picks the custom
            // values.
            if (this.bitrateLimitEnabled) {
                if (supportsHighBitrates()) {
                    titles = getResources().getStringArray(R.array.video_bitrates);
                } else {
                    titles = getResources().getStringArray(R.array.video_birates_custom);
                }
            } else {
                titles = getResources().getStringArray(R.array.video_bitrates);
            }
        }

        // The branch order matters: no limit shows everything, then high-capable devices or x264
        // show everything, and only a limited hardware device gets a reduced list.
        if (!this.bitrateLimitEnabled) {

            for (int i = 0; i < this.bitrateValues.length; i++) {
                options.add(new BitrateOption(titles[i], bitrateValues[i], videoBitrate == bitrateValues[i]));
            }
        } else if (supportsHighBitrates() || encoderType == 1) {

            for (int i = 0; i < bitrateValues.length; i++) {
                Logger.log("xxxx aaaaaaaaaaaaaaaa: " + bitrateValues[i]);
                options.add(new BitrateOption(titles[i], bitrateValues[i], videoBitrate == bitrateValues[i]));
            }

        } else if (maxSupportedBitrate > bitrateThreshold) {

            // Adds each tier up to the stored maximum, plus the first tier above it. Example: a
            // maximum of 65,000,000 adds the tiers from 5 to 60 Mbps (eight rows), then 70 Mbps is
            // above it, is added as the ninth row, and the loop stops.
            for (int i = 0; i < bitrateTiers.length; i++) {
                if (maxSupportedBitrate < bitrateTiers[i]) {
                    options.add(new BitrateOption(titles[i], bitrateValues[i], videoBitrate == bitrateValues[i]));
                    break;
                }

                options.add(new BitrateOption(titles[i], bitrateValues[i], videoBitrate == bitrateValues[i]));
            }
        } else {
            // Reached only for a nonzero maximum of 50,000,000 or less, since zero counts as
            // supported; shows the first five choices.
            for (int i = 0; i < 5; i++) {
                options.add(new BitrateOption(titles[i], bitrateValues[i], videoBitrate == bitrateValues[i]));
            }
        }


        // Starting from the current value means pressing OK without tapping a row keeps the
        // current value.
        pendingVideoBitrate = videoBitrate;
        new ListChoiceDialog.Builder(requireContext())
                .setTitle(R.string.video_bitrate)
                .setItems(options, which -> pendingVideoBitrate = options.get(which).value)
                .setPositiveButton(getString(android.R.string.ok), (dialog, which) -> {
                    videoBitrate = pendingVideoBitrate;
                    // x264 values are stored in tenths of a Mbps
                    if (encoderType == 1) {
                        // Here the value is in tenths of a Mbps, so 75 becomes "7.5 Mbps" through
                        // the float branch, and 50 divides evenly to "5 Mbps".
                        if (videoBitrate % 10 != 0)
                            videoBitrateText.setText(String.format("%.01f Mbps", videoBitrate / 10f));
                        else
                            videoBitrateText.setText("" + videoBitrate / 10 + " Mbps");
                    } else {
                        videoBitrateText.setText(videoBitrate + " Mbps");
                    }
                    // The setting is persisted only here, after OK, so tapping rows alone never
                    // changes SettingsStore.
                    SettingsStore.setVideoBitrate(requireContext(), videoBitrate);
                })
                .build()
                .show();
    }

    private void showFeedbackDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        // The message joins three strings with single spaces; the positive button sends feedback
        // tagged with this app's package name.
        builder.setTitle(R.string.feedback)
                .setMessage(getString(R.string.msg_feedback_1) + " " + getString(R.string.msg_feedback_2) + " " + getString(R.string.msg_feedback_3))
                .setPositiveButton(R.string.feedback, (dialog, which) -> AppUtils.sendFeedback(requireContext(), requireContext().getPackageName()))
                .setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * Takes no arguments; all state comes from SettingsStore when the views are set up.
     */
    public static VideoExportSettingsFragment newInstance() {
        return new VideoExportSettingsFragment();
    }

    @SuppressLint("SetTextI18n")
    private void showAudioBitrateDialog() {
        // Rows are paired by index with audio_bitrates titles, and the row equal to the current
        // value is marked selected.
        List<BitrateOption> options = new ArrayList<>();
        String[] titles = getResources().getStringArray(R.array.audio_bitrates);
        for (int i = 0; i < audioBitrateValues.length; i++) {
            options.add(new BitrateOption(titles[i], audioBitrateValues[i], audioBitrate == audioBitrateValues[i]));
        }
        pendingAudioBitrate = audioBitrate;
        new ListChoiceDialog.Builder(requireContext())
                .setTitle(R.string.audio_bitrate)
                .setItems(options, which -> pendingAudioBitrate = options.get(which).value)
                .setPositiveButton(getString(android.R.string.ok), (dialog, which) -> {
                    audioBitrate = pendingAudioBitrate;
                    // Audio values are shown in kbps.
                    audioBitrateText.setText(audioBitrate + " kbps");
                    SettingsStore.setAudioBitrate(requireContext(), audioBitrate);
                })
                .build()
                .show();
    }

    @SuppressLint("SetTextI18n")
    private void showFrameRateDialog() {
        List<BitrateOption> options = new ArrayList<>();
        // Same pending-then-commit pattern as the audio dialog, using the frame rate arrays.
        String[] titles = getResources().getStringArray(R.array.video_framerates);
        for (int i = 0; i < frameRateValues.length; i++) {
            options.add(new BitrateOption(titles[i], frameRateValues[i], frameRate == frameRateValues[i]));
        }
        pendingFrameRate = frameRate;
        new ListChoiceDialog.Builder(requireContext())
                .setTitle(R.string.video_frame_rate)
                .setItems(options, which -> pendingFrameRate = options.get(which).value)
                .setPositiveButton(getString(android.R.string.ok), (dialog, which) -> {
                    frameRate = pendingFrameRate;
                    frameRateText.setText(frameRate + " FPS");
                    SettingsStore.setFrameRate(requireContext(), frameRate);
                })
                .build()
                .show();
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    private void showEncoderDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle("Video encoder");
        // Unlike the list dialogs, this one builds its own radio layout and reads the encoder
        // straight from SettingsStore.
        int encoderType = SettingsStore.getEncoderType(requireContext());
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_video_encoder, null);
        RadioButton x264 = view.findViewById(R.id.radio_x264);
        RadioButton hardware = view.findViewById(R.id.radio_hardware);
        // Type 0 checks Hardware, and any other stored type checks x264.
        if (encoderType == 0) hardware.setChecked(true);
        else x264.setChecked(true);
        // Tapping either row checks its button and unchecks the other, so OK sees a single choice.
        view.findViewById(R.id.encoder_x264).setOnClickListener(v -> {
            x264.setChecked(true);
            hardware.setChecked(false);
        });
        view.findViewById(R.id.encoder_hardware).setOnClickListener(v -> {
            x264.setChecked(false);
            hardware.setChecked(true);
        });
        builder.setView(view);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            // Choosing an encoder resets the bitrate to 50: 50 Mbps for hardware, and for x264,
            // whose values are tenths of a Mbps, 5 Mbps.
            videoBitrate = 50;
            SettingsStore.setVideoBitrate(requireContext(), videoBitrate);
            if (hardware.isChecked()) {
                SettingsStore.setEncoderType(requireContext(), 0);
                encoderText.setText("Hardware");
                videoBitrateText.setText(videoBitrate + " Mbps");
                // Reloading after the type is saved lets isSoftwareEncoder pick the right value
                // list for the next bitrate dialog.
                loadBitrateValues();
            } else {
                SettingsStore.setEncoderType(requireContext(), 1);
                encoderText.setText("x264");
                loadBitrateValues();
                // 50 in tenths of a Mbps gives 50 / 10 = 5, shown as "5 Mbps".
                videoBitrateText.setText(videoBitrate / 10 + " Mbps");
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    @SuppressLint("SetTextI18n")
    private void showTransitionDurationDialog() {
        List<BitrateOption> options = new ArrayList<>();
        // Same pending-then-commit pattern, with durations shown in seconds.
        String[] titles = getResources().getStringArray(R.array.transition_durations);
        for (int i = 0; i < transitionDurationValues.length; i++) {
            options.add(new BitrateOption(titles[i], transitionDurationValues[i], transitionDuration == transitionDurationValues[i]));
        }

        pendingTransitionDuration = transitionDuration;
        new ListChoiceDialog.Builder(requireContext())
                .setTitle(R.string.transition_duration)
                .setItems(options, which -> pendingTransitionDuration = options.get(which).value)
                .setPositiveButton(getString(android.R.string.ok), (dialog, which) -> {
                    transitionDuration = pendingTransitionDuration;
                    transitionDurationText.setText(transitionDuration + "s");
                    SettingsStore.setTransitionDuration(requireContext(), transitionDuration);
                })
                .build()
                .show();
    }

    /**
     * Reads the stored type on each call, so it reflects changes just saved by the encoder dialog.
     */
    private boolean isSoftwareEncoder() {
        return SettingsStore.getEncoderType(requireContext()) == 1;
    }

    /**
     * Must run before supportsHighBitrates, which reads the maxSupportedBitrate loaded here; a
     * stored 0 keeps the full list for hardware.
     */
    public void loadBitrateValues() {
        if (bitrateLimitEnabled) {
            maxSupportedBitrate = SettingsStore.getInt(requireContext(), "key_max_bitrate_supported", 0);
            // The custom list is used only for a hardware encoder on a device whose known maximum
            // is below the top tiers.
            if (!supportsHighBitrates() && !isSoftwareEncoder()) {
                bitrateValues = getResources().getIntArray(R.array.video_bitrate_custom_values);
            } else {
                bitrateValues = getResources().getIntArray(R.array.video_bitrate_values);
            }
        } else {
            bitrateValues = getResources().getIntArray(R.array.video_bitrate_values);
        }
    }

    /**
     * True when the maximum is unset (0) or at least 90,000,000, since being under both of the
     * last two tiers reduces to being under 90,000,000. Example: 60,000,000 gives false, while
     * 95,000,000 and 0 give true.
     */
    public boolean supportsHighBitrates() {
        boolean supported = true;
        // zero mean chưa thiết lập
        if (maxSupportedBitrate!= 0 &&
                maxSupportedBitrate < bitrateTiers[bitrateTiers.length - 1] &&
                maxSupportedBitrate < bitrateTiers[bitrateTiers.length - 2])
        {
            supported= false;
        }
        return supported;
    }

    @Override
    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    protected void setupViews(View root) {
        // Runs first so bitrateValues and maxSupportedBitrate are ready before any dialog opens.
        loadBitrateValues();
        transitionDurationValues = getResources().getIntArray(R.array.transition_duration_values);
        frameRateValues = getResources().getIntArray(R.array.video_framerate_values);
        audioBitrateValues = getResources().getIntArray(R.array.audio_bitrates_value);

        // Load banner ad
        AdBannerHelper.create(requireActivity(), root.findViewById(R.id.layout_ad_banner))
                .setAdId(getString(R.string.ad_banner_id))
                .load();

        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_dark);
        // The toolbar's back arrow goes through the same back handling the fragment inherits.
        toolbar.setNavigationOnClickListener(v -> handleBackPress());
        encoderText = root.findViewById(R.id.text_video_encoder);
        videoBitrateText = root.findViewById(R.id.text_video_bitrate);
        frameRateText = root.findViewById(R.id.text_video_frame_rate);
        transitionDurationText = root.findViewById(R.id.text_transition_duration);
        audioBitrateText = root.findViewById(R.id.text_audio_bitrate);
        TextView pathText = root.findViewById(R.id.text_output_path);
        pathText.setText(MediaUtils.getVideoDirPath());
        // Uses the same tenths-of-a-Mbps formatting as the bitrate dialog when the encoder is
        // x264.
        videoBitrate = SettingsStore.getVideoBitrate(requireContext());
        if (SettingsStore.getEncoderType(requireContext()) == 1) {
            if (videoBitrate % 10 != 0)
                videoBitrateText.setText(String.format("%.01f Mbps", videoBitrate / 10f));
            else
                videoBitrateText.setText("" + videoBitrate / 10 + " Mbps");
        } else
            videoBitrateText.setText(videoBitrate + " Mbps");

        frameRate = SettingsStore.getFrameRate(requireContext());
        frameRateText.setText(frameRate + " FPS");
        transitionDuration = SettingsStore.getTransitionDuration(requireContext());
        transitionDurationText.setText(transitionDuration + "s");
        audioBitrate = SettingsStore.getAudioBitrate(requireContext());

        // Stored values below 96 are shown and matched in the dialog as 128, but 128 is saved only
        // if the user confirms a choice.
        if (audioBitrate < 96) audioBitrate = 128;

        audioBitrateText.setText(audioBitrate + " kbps");
        if (SettingsStore.getEncoderType(requireContext()) == 0)
            encoderText.setText("Hardware");
        else
            encoderText.setText("x264");

        // Each settings row shares the single onClick handler, which dispatches on the view id.
        root.findViewById(R.id.video_bitrate).setOnClickListener(this);
        root.findViewById(R.id.transition_duration).setOnClickListener(this);
        root.findViewById(R.id.video_frame_rate).setOnClickListener(this);
        root.findViewById(R.id.audio_bitrate).setOnClickListener(this);
        root.findViewById(R.id.video_encoder).setOnClickListener(this);
        root.findViewById(R.id.feedback).setOnClickListener(this);
        root.findViewById(R.id.share_app).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.video_bitrate:
                showVideoBitrateDialog();
                break;
            case R.id.feedback:
                showFeedbackDialog();
                break;
            case R.id.share_app:
                AppUtils.shareApp(requireContext(), getString(R.string.love_video_maker));
                break;
            case R.id.transition_duration:
                showTransitionDurationDialog();
                break;
            case R.id.video_frame_rate:
                showFrameRateDialog();
                break;
            case R.id.audio_bitrate:
                showAudioBitrateDialog();
                break;
            case R.id.video_encoder:
                showEncoderDialog();
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container, as the fragment manager adds the view
        // itself.
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }
}
