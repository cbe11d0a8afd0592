/*
 * Lets the user tune a photo with seven adjustments (brightness, contrast, hue, tone, warmth, fade
 * and vignette) through one shared seek bar, previews them live on a GPUImageView and hands the
 * rendered result to a SaveListener. selectedMode picks which adjustment the bar edits. Tapping an
 * adjustment button sets it and restores that adjustment's remembered progress, and each progress
 * change maps the value through AdjustValues into a filter inside one GPUImageFilterGroup. Filters
 * join that group lazily, in the order their sliders are first moved. newInstance must supply the
 * bitmap holder before setupViews loads the preview, and saving passes the original bitmap and the
 * whole group to FilterTools.applyFilter.
 */
package app.media;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.soltara.filter.AdjustValues;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import com.google.android.gms.ads.AdView;
import com.media.soltara.slideshow.ui.BackAwareFragment;
import com.videoeffect.slideshow.videomaker.love.R;
import com.mivitro.core.bmp.JniBitmapHolder;

import java.util.LinkedList;
import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

/**
 * The fragment is its own click listener for the adjustment, save and exit buttons and its own
 * seek bar listener, so both paths meet at selectedMode.
 */
public class MvAdjustFragment extends BackAwareFragment implements View.OnClickListener, DiscreteSeekBar.OnProgressChangeListener {


    /**
     * Receives the bitmap rendered with every adjustment applied; it is called only while the
     * fragment is still added, right before the fragment pops itself off the back stack.
     */
    public interface SaveListener {
        void onSaved(Bitmap bitmap);

    }

    /**
     * Minimum gap in milliseconds between two accepted save taps, measured against
     * SystemClock.elapsedRealtime.
     */
    private final long debounceDelay = 1500L;
    private long lastClickTime = 0L;
    private int brightnessDefault;
    private int warmthDefault;
    private int toneDefault;
    private int hueDefault;
    private int contrastDefault;
    private int fadeDefault;
    private int vignetteDefault;
    /**
     * Which adjustment the shared seek bar edits: 1 brightness, 2 contrast, 3 hue, 4 tone, 5
     * warmth, 6 fade, 7 vignette. onClick sets it, and onProgressChanged and updateIconSelection
     * read it.
     */
    private int selectedMode = 1;
    private View brightnessButton;
    private ImageView brightnessIcon;
    private TextView brightnessLabel;
    private View contrastButton;
    private ImageView contrastIcon;
    private TextView contrastLabel;
    private View hueButton;
    private ImageView hueIcon;
    private TextView hueLabel;
    private View toneButton;
    private ImageView toneIcon;
    private TextView toneLabel;
    private View warmthButton;
    private ImageView warmthIcon;
    private TextView warmthLabel;
    private View fadeButton;
    private ImageView fadeIcon;
    private TextView fadeLabel;
    private View vignetteButton;
    private ImageView vignetteIcon;
    private TextView vignetteLabel;
    private GPUImageView gpuImageView;
    private GPUImageFilterGroup filterGroup;
    private SaveListener listener;
    private HorizontalScrollView scrollView;
    private Bitmap bitmap;
    /**
     * Last bar position for each adjustment, so switching back to an adjustment puts the bar where
     * the user left it instead of at its start.
     */
    private int brightnessProgress;
    private int contrastProgress;
    private int hueProgress;
    private int toneProgress;
    private int warmthProgress;
    private int fadeProgress;
    private DiscreteSeekBar seekBar;
    private int vignetteProgress;
    /**
     * Holds the source image given to newInstance; loadPreviewImage takes the bitmap out of it and
     * onDestroy frees it.
     */
    private JniBitmapHolder bitmapHolder;
    private TextView titleLabel;
    private AdView adView;

    /**
     * Centred adjustments start at 50 on the 0..100 bar, while fade and vignette start at 0. The
     * progress fields start equal to these defaults, so a fresh fragment shows each bar at its
     * default.
     */
    public MvAdjustFragment() {
        brightnessDefault = 50;
        contrastDefault = 50;
        hueDefault = 50;
        toneDefault = 50;
        warmthDefault = 50;
        fadeDefault = 0;
        vignetteDefault = 0;
        brightnessProgress = 50;
        contrastProgress = 50;
        hueProgress = 50;
        toneProgress = 50;
        warmthProgress = 50;
        fadeProgress = 0;
        vignetteProgress = 0;

    }

    @Override
    public void onClick(View view) {
        // Each adjustment button sets selectedMode before moving the bar, so any progress callback
        // the reset raises goes to the newly chosen adjustment. The save and exit buttons leave
        // selectedMode unchanged.
        switch (view.getId()) {
            case R.id.img_adjust_1:
                selectedMode = 1;
                resetSeekBar(100, 0, brightnessProgress);
                titleLabel.setText(getString(R.string.brightness_edt));

                break;
            case R.id.img_adjust_2:
                selectedMode = 2;
                resetSeekBar(100, 0, contrastProgress);
                titleLabel.setText(getString(R.string.contrast));
                break;
            case R.id.img_adjust_3:
                selectedMode = 3;
                resetSeekBar(100, 0, hueProgress);
                titleLabel.setText(getString(R.string.hue));
                break;
            case R.id.img_adjust_4:
                selectedMode = 4;
                resetSeekBar(100, 0, toneProgress);
                titleLabel.setText(getString(R.string.tone));

                break;
            case R.id.img_adjust_5:
                selectedMode = 5;
                // Warmth is centred like brightness: neutral at its default of 50, cooler below
                // and warmer above.
                resetSeekBar(100, 0, warmthProgress);
                titleLabel.setText(getString(R.string.warmth));
                break;
            case R.id.img_adjust_6:
                selectedMode = 6;
                resetSeekBar(100, 0, fadeProgress);
                titleLabel.setText(getString(R.string.fade));
                break;
            case R.id.img_adjust_7:
                selectedMode = 7;
                resetSeekBar(100, 0, vignetteProgress);
                titleLabel.setText(getString(R.string.vignette));
                break;


            case R.id.btn_save:
                // A second save tap within 1.5 s returns here, before updateIconSelection, so only
                // the first tap starts a render.
                if (isRapidClick()) {

                    return;
                }
                // Renders the untouched source bitmap through the view's current filter, which is
                // the whole group, so the saved image carries every adjustment made so far and not
                // just the selected one.
                saveFilteredBitmap(bitmap, gpuImageView.getFilter(),
                        new ImageReadyListener() {
                            @Override
                            public void onImageReady(Bitmap bitmap) {
                                // With no listener the rendered bitmap is dropped and the fragment
                                // stays open; once the fragment has left its screen it is dropped
                                // too.
                                if (listener != null && isAdded()) {
                                    listener.onSaved(bitmap);
                                    // popBackStack only queues the removal, so the screen closes
                                    // after onSaved has already received the bitmap.
                                    getActivity().getSupportFragmentManager().popBackStack();
                                }
                            }
                        });
                break;
            case R.id.btn_adjust_exit:
                // Leaves without calling the listener, so all adjustments are discarded.
                getActivity().getSupportFragmentManager().popBackStack();
                break;


        }
        // Repaints the button row after every handled click; for save and exit it just
        // re-highlights the unchanged mode.
        updateIconSelection();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_adjust_mv, container, false);
    }

    @Override
    public void onDestroy() {
        // Releases the working bitmap through a holder wrapped around it, then the holder built in
        // newInstance. The null checks let a fragment that never loaded its preview still be
        // destroyed.
        if (bitmap != null) {
            new JniBitmapHolder(bitmap).freeBitmap();
        }

        if (bitmapHolder != null) {
            bitmapHolder.freeBitmap();
        }
        bitmap = null;
        super.onDestroy();


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so every change the bar reports is handled the same way. The
        // filter is updated with the callback's progress and the bar's value is then stored for
        // this mode: moving contrast to 70 sets the contrast filter and contrastProgress becomes
        // 70, which resetSeekBar restores the next time contrast is picked.
        switch (selectedMode) {
            case 1:
                applyBrightness(progress);
                brightnessProgress = discreteSeekBar.getProgress();
                break;
            case 2:
                applyContrast(progress);
                contrastProgress = discreteSeekBar.getProgress();
                break;
            case 3:
                applyHue(progress);
                hueProgress = discreteSeekBar.getProgress();
                break;
            case 4:
                applyTone(progress);
                toneProgress=discreteSeekBar.getProgress();
                break;
            case 5:
                applyWarmth(progress);
                warmthProgress = discreteSeekBar.getProgress();
                break;
            case 6:
                applyFade(progress);
                fadeProgress = discreteSeekBar.getProgress();
                break;
            case 7:
                applyVignette(progress);
                vignetteProgress = discreteSeekBar.getProgress();
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Wraps the caller's listener for FilterTools and hands each rendered bitmap straight on to
     * it.
     */
    class ForwardingCallback implements ImageReadyListener {
        private final ImageReadyListener callback;
        private final GPUImageFilter filter;

        ForwardingCallback(GPUImageFilter filter, ImageReadyListener imageReadyCallback) {
            this.filter = filter;
            this.callback = imageReadyCallback;
        }

        @Override
        public void onImageReady(Bitmap bitmap) {
            callback.onImageReady(bitmap);
        }
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {

    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {

    }

    @Override
    public void handleBackPress() {
        // Back acts like the exit button: the fragment leaves without saving.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    // Ignores a click that comes within debounceDelay of the previous accepted one.
    private boolean isRapidClick() {
        long currentTime = SystemClock.elapsedRealtime();
        // With lastClickTime at 10,000 ms, a tap at 11,000 ms is ignored (1,000 < 1,500) and
        // leaves lastClickTime unchanged. A tap at 11,600 ms is accepted and becomes the new
        // reference.
        if (currentTime - lastClickTime < debounceDelay) {
            return true;
        } else {
            lastClickTime = SystemClock.elapsedRealtime();
            return false;
        }
    }

    /**
     * Finds the views, sizes the button row, wires the listeners and installs the filter group.
     * The apply methods cast the view's filter back to a group, so the group must be set here
     * before any progress change arrives.
     */
    private void bindViews(View rootView) {
        brightnessButton = rootView.findViewById(R.id.img_adjust_1);
        contrastButton = rootView.findViewById(R.id.img_adjust_2);
        hueButton = rootView.findViewById(R.id.img_adjust_3);
        toneButton = rootView.findViewById(R.id.img_adjust_4);
        warmthButton = rootView.findViewById(R.id.img_adjust_5);
        fadeButton = rootView.findViewById(R.id.img_adjust_6);
        vignetteButton = rootView.findViewById(R.id.img_adjust_7);
        View[] buttons = {brightnessButton, contrastButton, hueButton, toneButton, warmthButton, fadeButton, vignetteButton};
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) requireContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Five buttons span the screen width and the other two are reached by scrolling. On a
        // screen 1080 px wide each button gets 216 px, so all seven take 1512 px.
        int buttonWidth = metrics.widthPixels / 5;
        for (int i = 0; i < 7; i++) {

            buttons[i].getLayoutParams().width = buttonWidth;
        }
        rootView.findViewById(R.id.img_adjust_1).setOnClickListener(this);
        rootView.findViewById(R.id.img_adjust_2).setOnClickListener(this);
        rootView.findViewById(R.id.img_adjust_3).setOnClickListener(this);
        rootView.findViewById(R.id.img_adjust_4).setOnClickListener(this);
        rootView.findViewById(R.id.img_adjust_5).setOnClickListener(this);
        rootView.findViewById(R.id.img_adjust_6).setOnClickListener(this);
        rootView.findViewById(R.id.img_adjust_7).setOnClickListener(this);
        rootView.findViewById(R.id.btn_adjust_exit).setOnClickListener(this);
        rootView.findViewById(R.id.btn_save).setOnClickListener(this);
        brightnessIcon = rootView.findViewById(R.id.ic_bright);
        contrastIcon = rootView.findViewById(R.id.ic_contrast);
        hueIcon = rootView.findViewById(R.id.ic_hue);
        toneIcon = rootView.findViewById(R.id.ic_tone);
        warmthIcon = rootView.findViewById(R.id.ic_warmth);
        fadeIcon = rootView.findViewById(R.id.ic_fade);
        vignetteIcon = rootView.findViewById(R.id.ic_vignette);
        brightnessLabel = rootView.findViewById(R.id.txt_bright);
        contrastLabel = rootView.findViewById(R.id.txt_contrast);
        hueLabel = rootView.findViewById(R.id.txt_hue);
        toneLabel = rootView.findViewById(R.id.txt_tone);
        warmthLabel = rootView.findViewById(R.id.txt_warmth);
        fadeLabel = rootView.findViewById(R.id.txt_fade);
        vignetteLabel = rootView.findViewById(R.id.txt_vignette);
        gpuImageView = getView().findViewById(R.id.img_adjust_gpu);
        scrollView = rootView.findViewById(R.id.adjust_scroll);
        titleLabel = rootView.findViewById(R.id.txt_title_menu_bottom);

        // The group starts with a brightness filter at 0.0; every other filter is appended the
        // first time its slider moves.
        List<GPUImageFilter> filterList = new LinkedList<>();
        filterList.add(new GPUImageBrightnessFilter(0.0f));
        filterGroup=new GPUImageFilterGroup(filterList);
        gpuImageView.setFilter(filterGroup);


        // The bar opens at 50 out of 100 with brightness selected, matching brightnessProgress.
        seekBar = getView().findViewById(R.id.adjust_seekbar);
        seekBar.setMax(100);
        seekBar.setProgress(50);
        seekBar.setOnProgressChangeListener(this);


    }

    /**
     * The listener and source bitmap go into fields, not into arguments. setupViews reads
     * bitmapHolder, so it must be set before the view is built.
     */
    public static MvAdjustFragment newInstance(SaveListener saveListener, Bitmap bitmap) {

        MvAdjustFragment fragment = new MvAdjustFragment();
        fragment.listener = saveListener;
        fragment.bitmapHolder = new JniBitmapHolder(bitmap);

        return fragment;
    }

    // The minimum is passed but not applied to the seek bar.
    private void resetSeekBar(int max, int min, int progress) {
        // Max is set before progress so that a progress up to the new max is accepted.
        seekBar.setMax(max);
        seekBar.setProgress(progress);

    }

    @Override
    protected void setupViews(View view) {
        // Order matters: bindViews finds gpuImageView and the labels that loadPreviewImage and
        // updateIconSelection then use.
        bindViews(view);
        loadPreviewImage();
        updateIconSelection();


    }

    /**
     * Greys every label and icon, then gives the selected mode black text and an accent-tinted
     * icon, so for modes 1 to 7 exactly one button stands out.
     */
    private void updateIconSelection() {

        brightnessLabel.setTextColor(ContextCompat.getColor(requireContext(), R.color.black80));
        contrastLabel.setTextColor(ContextCompat.getColor(requireContext(), R.color.black80));
        warmthLabel.setTextColor(ContextCompat.getColor(requireContext(), R.color.black80));
        fadeLabel.setTextColor(ContextCompat.getColor(requireContext(), R.color.black80));
        vignetteLabel.setTextColor(ContextCompat.getColor(requireContext(), R.color.black80));
        hueLabel.setTextColor(ContextCompat.getColor(requireContext(), R.color.black80));
        toneLabel.setTextColor(ContextCompat.getColor(requireContext(), R.color.black80));
        brightnessIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.black80));
        contrastIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.black80));
        warmthIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.black80));
        fadeIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.black80));
        vignetteIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.black80));
        hueIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.black80));
        toneIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.black80));

        switch (selectedMode) {
            case 1:
                brightnessLabel.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
                brightnessIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorAccent));
                break;
            case 2:

                contrastLabel.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
                contrastIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorAccent));
                break;
            case 3:

                hueLabel.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
                hueIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorAccent));
                break;
            case 4:

                toneLabel.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
                toneIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorAccent));
                break;
            case 5:

                warmthLabel.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
                warmthIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorAccent));
                break;
            case 6:

                fadeLabel.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
                fadeIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorAccent));
                break;
            case 7:

                vignetteLabel.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
                vignetteIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorAccent));
                break;
        }


    }

    /**
     * Maps progress through AdjustValues, then updates any brightness filter already in the group
     * the view holds. Only when none is found does it append a new one and set the group on the
     * view again so the view takes the longer chain. requestRender redraws the preview either way.
     * The group is built around a brightness filter, so this normally updates in place.
     */
    private void applyBrightness(int progress) {
        float brightnessValue = AdjustValues.toBrightness(progress);
        boolean alreadyContains = false;
        for (GPUImageFilter filter : ((GPUImageFilterGroup) gpuImageView.getFilter()).getFilters()) {
            if (filter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) filter).setBrightness(brightnessValue);
                alreadyContains = true;
            }
        }
        if (!alreadyContains) {
            filterGroup.addFilter(new GPUImageBrightnessFilter(brightnessValue));
            gpuImageView.setFilter(filterGroup);
        }
        gpuImageView.requestRender();

    }

    /**
     * Same find-or-append pattern for VignetteFilter; a new one gets its value through
     * setVignette, not through a constructor argument.
     */
    protected void applyVignette(int progress) {
        float vignetteValue = AdjustValues.toVignette(progress);
        boolean alreadyContains = false;
        for (GPUImageFilter filter : ((GPUImageFilterGroup) gpuImageView.getFilter()).getFilters()) {
            if (filter instanceof VignetteFilter) {
                ((VignetteFilter) filter).setVignette(vignetteValue);
                alreadyContains = true;
            }
        }
        if (!alreadyContains) {
            VignetteFilter vignetteFilter = new VignetteFilter();
            vignetteFilter.setVignette(vignetteValue);
            filterGroup.addFilter(vignetteFilter);
            gpuImageView.setFilter(filterGroup);
        }
        gpuImageView.requestRender();


    }

    /**
     * Same find-or-append pattern for WarmthFilter, but progress is shifted by warmthDefault
     * first: progress 80 passes 30 to AdjustValues.toWarmth and progress 20 passes -30.
     */
    protected void applyWarmth(int progress) {
        // Neutral at the bar's default, so an untouched warmth leaves the photo as it is.
        float warmthValue = AdjustValues.toWarmth(progress - warmthDefault);
        boolean alreadyContains = false;
        for (GPUImageFilter filter : ((GPUImageFilterGroup) gpuImageView.getFilter()).getFilters()) {
            if (filter instanceof WarmthFilter) {
                ((WarmthFilter) filter).setWarmth(warmthValue);
                alreadyContains = true;
            }
        }
        if (!alreadyContains) {
            // A new WarmthFilter takes the mapped warmth plus two more arguments fixed at 1.0.
            filterGroup.addFilter(new WarmthFilter(warmthValue, 1.0f, 1.0f));
            gpuImageView.setFilter(filterGroup);
        }
        gpuImageView.requestRender();

    }

    /**
     * Same find-or-append pattern for FadeFilter; a new one is created with a second argument
     * fixed at 1.0.
     */
    private void applyFade(int progress) {
        float fadeValue = AdjustValues.toFade(progress);
        boolean alreadyContains = false;
        for (GPUImageFilter filter : ((GPUImageFilterGroup) gpuImageView.getFilter()).getFilters()) {
            if (filter instanceof FadeFilter) {
                ((FadeFilter) filter).setFade(fadeValue);
                alreadyContains = true;
            }
        }
        if (!alreadyContains) {

            filterGroup.addFilter(new FadeFilter(fadeValue, 1.0f));
            gpuImageView.setFilter(filterGroup);
        }
        gpuImageView.requestRender();

    }

    /**
     * Same find-or-append pattern for GPUImageHueFilter.
     */
    private void applyHue(int progress) {
        float hueValue = AdjustValues.toHue(progress);
        boolean alreadyContains = false;
        for (GPUImageFilter filter : ((GPUImageFilterGroup) gpuImageView.getFilter()).getFilters()) {
            if (filter instanceof GPUImageHueFilter) {
                ((GPUImageHueFilter) filter).setHue(hueValue);
                alreadyContains = true;
            }
        }
        if (!alreadyContains) {
            filterGroup.addFilter(new GPUImageHueFilter(hueValue));
            gpuImageView.setFilter(filterGroup);
        }
        gpuImageView.requestRender();

    }

    /**
     * Same find-or-append pattern for ToneFilter.
     */
    private void applyTone(int progress) {
        float toneValue = AdjustValues.toTone(progress);
        boolean alreadyContains = false;
        for (GPUImageFilter filter : ((GPUImageFilterGroup) gpuImageView.getFilter()).getFilters()) {
            if (filter instanceof ToneFilter) {
                ((ToneFilter) filter).setTone(toneValue);
                alreadyContains = true;
            }
        }
        if (!alreadyContains) {
            filterGroup.addFilter(new ToneFilter(toneValue));
            gpuImageView.setFilter(filterGroup);
        }
        gpuImageView.requestRender();

    }

    /**
     * Same find-or-append pattern for GPUImageContrastFilter.
     */
    private void applyContrast(int progress) {
        float contrastValue = AdjustValues.toContrast(progress);
        boolean alreadyContains = false;
        for (GPUImageFilter filter : ((GPUImageFilterGroup) gpuImageView.getFilter()).getFilters()) {
            if (filter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) filter).setContrast(contrastValue);
                alreadyContains = true;
            }
        }
        if (!alreadyContains) {
            filterGroup.addFilter(new GPUImageContrastFilter(contrastValue));
            gpuImageView.setFilter(filterGroup);
        }
        gpuImageView.requestRender();


    }

    /**
     * Same find-or-append pattern for GPUImageSaturationFilter.
     */
    private void applySaturation(int progress) {
        float saturationValue = AdjustValues.toSaturation(progress);
        boolean alreadyContains = false;
        for (GPUImageFilter filter : ((GPUImageFilterGroup) gpuImageView.getFilter()).getFilters()) {
            if (filter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) filter).setSaturation(saturationValue);
                alreadyContains = true;
            }
        }
        if (!alreadyContains) {
            filterGroup.addFilter(new GPUImageSaturationFilter(saturationValue));
            gpuImageView.setFilter(filterGroup);
        }
        gpuImageView.requestRender();

    }

    /**
     * Keeps the holder's bitmap in bitmap for saving and for onDestroy, and gives it to the GPU
     * view 250 ms later through the view's message queue instead of at once.
     */
    private void loadPreviewImage() {
        bitmap = bitmapHolder.getBitmap();
        gpuImageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                gpuImageView.setImage(bitmap);
            }
        }, 250);
    }

    /**
     * Hands the bitmap and filter to FilterTools.applyFilter, which reports the result to a
     * ForwardingCallback wrapping the caller's listener.
     */
    private void saveFilteredBitmap(final Bitmap bitmap, final GPUImageFilter filter, final ImageReadyListener imageReadyCallback) {
        com.soltara.filter.gpu.FilterTools.applyFilter(bitmap, filter, new ForwardingCallback(filter, imageReadyCallback));
    }


}
