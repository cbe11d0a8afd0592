/*
 * Edits the time window in which a sticker shows, held in whole seconds between 0 and the video's
 * total duration. The factory methods convert millisecond inputs to seconds and store them both in
 * fields and in the arguments bundle. When the listener is missing, setupViews restores those
 * values from the bundle, then wires the range bar, four step buttons, and the apply, cancel and
 * change buttons. Nonzero changes go to the listener in milliseconds, while a zero-length window
 * brings a toast and is neither sent as an update nor applied. The back, apply and asset paths
 * cast the host activity to PreviewActivity.
 */
package com.media.soltara.slideshow.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.media.bstech.slideshow.view.RangeSeekBar;
import com.videoeffect.slideshow.videomaker.love.R;

import app.media.Logger;
import app.media.StickerFragment;
import app.media.TextInputHost;

public class StickerDurationFragment extends BackAwareFragment implements View.OnClickListener, TextInputHost.TextInputListener {

    private RangeSeekBar<Integer> rangeSeekBar;
    private StickerEditListener listener;
    private TextView startTimeText, endTimeText, durationText;
    /**
     * Whole seconds; each step button keeps 0 <= startSeconds <= endSeconds <= totalDuration if it
     * held before the click.
     */
    private int startSeconds, endSeconds, totalDuration;
    private boolean isNewSticker;
    public interface StickerEditListener {
        void onApply(long startTime, long endTime, boolean isNewSticker);
        void onUpdateTimeRange(long startTime, long endTime, boolean isNewSticker);
        void onCancel(boolean isNewSticker);
        void onEditText(int startTime, int endTime);
    }

    // The type argument is ignored.
    public static StickerDurationFragment newInstance(long duration, long startTimeMillis, long endTimeMillis, StickerEditListener listener, int type) {
        // Forwards with isNewSticker false, and the five-argument overload then sets isTextSticker
        // false.
        return newInstance(duration, startTimeMillis, endTimeMillis, false, listener);
    }

    public static StickerDurationFragment newInstance(long duration, long startTimeMillis, long endTimeMillis, boolean isNewSticker, boolean isTextSticker, StickerEditListener listener) {
        StickerDurationFragment fragment = new StickerDurationFragment();
        // Integer division truncates: a 12500 ms duration gives 12 seconds, and the end is clamped
        // to the duration first, so an end of 15000 ms also gives 12.
        fragment.totalDuration = (int) (duration / 1000);
        fragment.startSeconds = (int) (startTimeMillis / 1000);
        fragment.endSeconds = (int) ((endTimeMillis > duration ? duration : endTimeMillis) / 1000);
        fragment.isNewSticker = isNewSticker;
        fragment.isTextSticker = isTextSticker;
        fragment.listener = listener;
        // The window and flags also go into the arguments, which a recreated fragment gets back.
        Bundle args = new Bundle();
        args.putIntArray("seconds", new int[]{fragment.totalDuration, fragment.startSeconds, fragment.endSeconds});
        args.putBooleanArray("flags", new boolean[]{isNewSticker, isTextSticker});
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Minutes wrap every hour and hours are not shown: 3725 seconds leaves 125 past the hour,
     * giving 2 minutes and 5 seconds, or 02:05.
     */
    private String formatTime(long seconds) {
        return String.format("%02d:%02d", (seconds % 3600) / 60, seconds % 60);
    }

    private boolean isTextSticker;

    public static StickerDurationFragment newInstance(long total, long startTime, long endTime, boolean isNewSticker, StickerEditListener listener) {
        return newInstance(total, startTime, endTime, isNewSticker, false, listener);
    }

    @Override
    protected void handleBackPress() {
        // Sends onCancel with the inverse of isNewSticker, then has PreviewActivity show its
        // duration layout before the base back step runs.
        listener.onCancel(!isNewSticker);
        ((PreviewActivity)requireActivity()).showDurationLayout();
        super.handleBackPress();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_sticker, container, false);
    }



    @Override
    protected void setupViews(View view) {
        // Recreated by its manager (after a rotation), the fragment has no listener: its window
        // comes back from the arguments and the editor, which implements the listener, takes it.
        if (listener == null) {
            int[] seconds = requireArguments().getIntArray("seconds");
            boolean[] flags = requireArguments().getBooleanArray("flags");
            totalDuration = seconds[0];
            startSeconds = seconds[1];
            endSeconds = seconds[2];
            isNewSticker = flags[0];
            isTextSticker = flags[1];
            // If the activity does not implement the interface, listener stays null, and the
            // seek-bar callback checks for that before calling it.
            if (requireActivity() instanceof StickerEditListener) listener = (StickerEditListener) requireActivity();
        }
        if (isTextSticker) {
            view.findViewById(R.id.layout_top).setVisibility(View.GONE);
            view.findViewById(R.id.layout_bottom).setVisibility(View.GONE);
        }

        rangeSeekBar = view.findViewById(R.id.ranger_seek_bar);
        rangeSeekBar.setNotifyWhileDragging(true);
        // Runs on each range change: copies the new bounds into the fields, refreshes all three
        // labels, then notifies the listener.
        rangeSeekBar.setOnRangeSeekBarChangeListener((bar, start, end) -> {
            startSeconds = start;
            endSeconds = end;
            Logger.log("setOnRangeSeekBarChangeListener xxxxxxxxxxxxxxxxxxx " + (endSeconds - startSeconds) + "___" + isTextSticker);
            startTimeText.setText(formatTime(startSeconds));
            endTimeText.setText(formatTime(endSeconds));
            durationText.setText(formatTime(endSeconds - startSeconds));
            // Text stickers get every change in seconds, zero-length ones included.
            if (isTextSticker && listener != null) {
                listener.onEditText(startSeconds, endSeconds);
            }
            if (end - start == 0) {
                // Show the zero-duration warning only once until the range changes again
                if (!toastShown) {
                    Logger.log("setOnRangeSeekBarChangeListener showToast " + (endSeconds - startSeconds));
                    toastShown = true;
                    // Text stickers get their own zero-duration message.
                    String msg = getString(isTextSticker ? R.string.msg_text_sticker_duration_equal_0 : R.string.msg_sticker_duration_equal_0);
                    Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show();
                }
            } else {
                // A nonzero range re-arms the warning and reports the window in milliseconds, so 3
                // to 8 seconds becomes 3000 to 8000.
                toastShown = false;
                if (listener != null) {
                    listener.onUpdateTimeRange(startSeconds*1000, endSeconds*1000, isNewSticker);
                }
            }
        });
        // The callback above writes to these labels, so they are assigned before the bar's values
        // are set below.
        startTimeText = view.findViewById(R.id.start_time);
        endTimeText = view.findViewById(R.id.end_time);
        durationText = view.findViewById(R.id.text_duration_sticker);

        // The bar spans 0 to totalDuration, and its selected bounds come from the factory or the
        // restored arguments.
        rangeSeekBar.setRangeValues(0, totalDuration);
        rangeSeekBar.setSelectedMinValue(startSeconds);
        rangeSeekBar.setSelectedMaxValue(endSeconds);
        startTimeText.setText(formatTime(startSeconds));
        endTimeText.setText(formatTime(endSeconds));
        durationText.setText(formatTime(endSeconds - startSeconds));

        view.findViewById(R.id.btn_apply).setOnClickListener(v -> {

            // Apply is blocked while the window is empty, with the non-text message even for text
            // stickers, and the editor stays open.
            if (endSeconds- startSeconds == 0) {
                Toast.makeText(requireContext(), R.string.msg_sticker_duration_equal_0, Toast.LENGTH_SHORT).show();
                return;
            }

            listener.onApply(startSeconds * 1000, endSeconds * 1000, isNewSticker);
            ((PreviewActivity)requireActivity()).showDurationLayout();
            // Calls the base back step directly rather than this class's override, so onCancel is
            // not sent after an apply.
            super.handleBackPress();
        });

        view.findViewById(R.id.btn_change).setOnClickListener(v -> {
            // Adds a StickerFragment over the edit preview and puts it on the back stack, passing
            // this fragment, which implements the text input listener.
            requireActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.layout_edit_preview, StickerFragment.newInstance(null, StickerDurationFragment.this, R.id.layout_edit_preview))
                    .addToBackStack(null)
                    .commit();
        });

        // The four step buttons share onClick, which moves one bound by one second.
        view.findViewById(R.id.btn_minus_start).setOnClickListener(this);
        view.findViewById(R.id.btn_minus_end).setOnClickListener(this);
        view.findViewById(R.id.btn_plus_start).setOnClickListener(this);
        view.findViewById(R.id.btn_plus_end).setOnClickListener(this);

        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            listener.onCancel(!isNewSticker);
            handleBackPress();
        });

    }

    /**
     * Only the seek-bar callback reads and resets this; the step buttons and apply show their
     * toast on every zero-length attempt.
     */
    private boolean toastShown = false;

    /**
     * Truncates milliseconds to seconds and moves the bar and labels without clamping to
     * totalDuration or notifying the listener; the views it uses exist only after setupViews has
     * run.
     */
    public void setRange(long startTime, long endTime) {
        startSeconds = (int)(startTime / 1000);
        endSeconds = (int)(endTime / 1000);
        rangeSeekBar.setSelectedMinValue(startSeconds);
        rangeSeekBar.setSelectedMaxValue(endSeconds);
        startTimeText.setText(formatTime(startSeconds));
        endTimeText.setText(formatTime(endSeconds));
        durationText.setText(formatTime(endSeconds - startSeconds));
    }



    @Override
    public void onClick(View v) {
            switch (v.getId()) {
                // Lowers start by one second, floored at 0.
                case R.id.btn_minus_start:
                    if (--startSeconds < 0) startSeconds = 0;
                    rangeSeekBar.setSelectedMinValue(startSeconds);
                    startTimeText.setText(formatTime(startSeconds));
                    break;
                // Raises end by one second, capped at totalDuration.
                case R.id.btn_minus_end:
                    if (++endSeconds > totalDuration) endSeconds = totalDuration;
                    rangeSeekBar.setSelectedMaxValue(endSeconds);
                    endTimeText.setText(formatTime(endSeconds));
                    break;
                // Raises start, capped at end: with start and end both 5, start stays 5 and the
                // zero-length toast below follows.
                case R.id.btn_plus_start:
                    if (++startSeconds > endSeconds) startSeconds = endSeconds;
                    rangeSeekBar.setSelectedMinValue(startSeconds);
                    startTimeText.setText(formatTime(startSeconds));
                    break;
                // Lowers end by one second, floored at start.
                case R.id.btn_plus_end:
                    if (--endSeconds < startSeconds) endSeconds = startSeconds;
                    rangeSeekBar.setSelectedMaxValue(endSeconds);
                    endTimeText.setText(formatTime(endSeconds));
                    break;
            }
            durationText.setText(formatTime(endSeconds - startSeconds));
            // An empty window brings a toast on each click and is not reported to the listener.
            if (endSeconds- startSeconds == 0) {
                Toast.makeText(requireContext(), R.string.msg_sticker_duration_equal_0, Toast.LENGTH_SHORT).show();
                return;
            }
            listener.onUpdateTimeRange(startSeconds*1000, endSeconds*1000, isNewSticker);

    }

    /**
     * Hands the chosen text and the current window, in milliseconds, to PreviewActivity to add as
     * a sticker.
     */
    @Override
    public void onAssetSelected(String text) {
        ((PreviewActivity)requireActivity()).addStickerFromAsset(text, startSeconds *1000, endSeconds *1000, isNewSticker);
    }
}
