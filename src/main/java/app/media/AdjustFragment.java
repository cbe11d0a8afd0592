/*
 * Lets the user tune a bitmap through seven adjustments previewed live on a GPUImageView, then
 * returns the filtered bitmap through a listener. bindViews builds one GPUImageFilterGroup and
 * installs it as the view's filter. Each icon click sets selectedMode and moves the seek bar to
 * that mode's stored position. Every bar change is routed by selectedMode to an apply method,
 * which updates or appends one filter type in that shared group and asks for a redraw. Positions
 * are remembered per mode only when a drag ends, and saving renders the original bitmap through
 * the whole group.
 */
package app.media;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.soltara.filter.AdjustValues;
import com.soltara.filter.gpu.FilterTools;
import com.videoeffect.slideshow.videomaker.love.R;

import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

/**
 * Create through newInstance: the listener and bitmap are plain fields set there and not put into
 * an arguments bundle, so an instance built by the system's empty constructor starts with both
 * null.
 */
public class AdjustFragment extends BaseEditFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Stays 0 until an icon is clicked; 0 and 1 both drive brightness, and 2 to 7 drive contrast,
     * hue, tone, warmth, fade and vignette in the switch of onProgressChanged.
     */
    private int selectedMode = 0;

    private GPUImageView gpuImage;
    /**
     * Icon numbers match mode numbers; updateIconStates swaps each one between its press and
     * normal drawable.
     */
    private ImageView icon1, icon2, icon3, icon4, icon5, icon6, icon7;

    /**
     * The same object is installed as the view's filter; the apply methods cast getFilter() back
     * to a group, which relies on nothing else replacing the view's filter.
     */
    private GPUImageFilterGroup filterGroup;
    private androidx.appcompat.widget.AppCompatSeekBar seekBar;

    /**
     * Last released bar positions per mode; modes 1 to 4 start at 50, the bar's initial midpoint.
     */
    private int progress1 = 50;
    private int progress2 = 50;
    private int progress3 = 50;
    private int progress4 = 50;
    /**
     * Modes 5 to 7 start at 0; mode 5 is read against a bar capped at 50, and modes 6 and 7
     * against 100.
     */
    private int progress5 = 0;
    private int progress6 = 0;
    private int progress7 = 0;
    private AdjustListener saveCallback;
    /**
     * The original image, shown by loadImage and rendered again on save, so the saved output comes
     * from it rather than from the preview.
     */
    private Bitmap sourceBitmap;

    public interface AdjustListener {
        void onSaved(Bitmap bitmap);
    }

    /**
     * Both values are assigned straight onto the new instance, so they must be supplied before the
     * fragment's view is created.
     */
    public static AdjustFragment newInstance(AdjustListener saveCallback, Bitmap sourceBitmap) {
        AdjustFragment fragment = new AdjustFragment();
        fragment.saveCallback = saveCallback;
        fragment.sourceBitmap = sourceBitmap;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_adjust, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must run first because it assigns gpuImage, which loadImage dereferences.
        bindViews(view);

        loadImage();
    }

    private void bindViews(View view) {
        icon1 = view.findViewById(R.id.img_adjust_1);
        icon2 = view.findViewById(R.id.img_adjust_2);
        icon3 = view.findViewById(R.id.img_adjust_3);
        icon4 = view.findViewById(R.id.img_adjust_4);
        icon5 = view.findViewById(R.id.img_adjust_5);
        icon6 = view.findViewById(R.id.img_adjust_6);
        icon7 = view.findViewById(R.id.img_adjust_7);

        view.findViewById(R.id.btn_adjust_exit).setOnClickListener(this);
        view.findViewById(R.id.btn_adjust_save).setOnClickListener(this);
        icon1.setOnClickListener(this);
        icon2.setOnClickListener(this);
        icon3.setOnClickListener(this);
        icon4.setOnClickListener(this);
        icon5.setOnClickListener(this);
        icon6.setOnClickListener(this);
        icon7.setOnClickListener(this);
        // Brightness is shown as selected even though selectedMode is still 0, which
        // onProgressChanged treats as brightness.
        icon1.setImageResource(R.drawable.ic_adjust_1_press);

        gpuImage = view.findViewById(R.id.img_adjust_gpu);
        // The group starts with one brightness filter at 0, so the first brightness change updates
        // that filter in place instead of appending another.
        List<GPUImageFilter> filters = new LinkedList<>();
        filters.add(new GPUImageBrightnessFilter(0));
        filterGroup = new GPUImageFilterGroup(filters);
        gpuImage.setFilter(filterGroup);

        seekBar = view.findViewById(R.id.adjust_seekbar);
        seekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval));
        // SRC_IN tints the track drawable white while keeping its shape.
        seekBar.getProgressDrawable().setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_IN);
        // Max 100 and progress 50 put the default brightness mode at its midpoint, which matches
        // progress1's starting value.
        seekBar.setMax(100);
        seekBar.setProgress(50);
        // The listener is attached last, so the setProgress(50) above does not yet call
        // applyBrightness.
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Values outside 1 to 7, such as 0, match no case and leave every icon unchanged.
     */
    private void updateIconStates(int activeMode) {
        switch (activeMode) {
            case 1:
                icon1.setImageResource(R.drawable.ic_adjust_1_press);
                icon2.setImageResource(R.drawable.ic_adjust_2_normal);
                icon3.setImageResource(R.drawable.ic_adjust_3_normal);
                icon4.setImageResource(R.drawable.ic_adjust_4_normal);
                icon5.setImageResource(R.drawable.ic_adjust_5_normal);
                icon6.setImageResource(R.drawable.ic_adjust_6_normal);
                icon7.setImageResource(R.drawable.ic_adjust_7_normal);
                break;
            case 2:
                icon1.setImageResource(R.drawable.ic_adjust_1_normal);
                icon2.setImageResource(R.drawable.ic_adjust_2_press);
                icon3.setImageResource(R.drawable.ic_adjust_3_normal);
                icon4.setImageResource(R.drawable.ic_adjust_4_normal);
                icon5.setImageResource(R.drawable.ic_adjust_5_normal);
                icon6.setImageResource(R.drawable.ic_adjust_6_normal);
                icon7.setImageResource(R.drawable.ic_adjust_7_normal);
                break;
            case 3:
                icon1.setImageResource(R.drawable.ic_adjust_1_normal);
                icon2.setImageResource(R.drawable.ic_adjust_2_normal);
                icon3.setImageResource(R.drawable.ic_adjust_3_press);
                icon4.setImageResource(R.drawable.ic_adjust_4_normal);
                icon5.setImageResource(R.drawable.ic_adjust_5_normal);
                icon6.setImageResource(R.drawable.ic_adjust_6_normal);
                icon7.setImageResource(R.drawable.ic_adjust_7_normal);
                break;
            case 4:
                icon1.setImageResource(R.drawable.ic_adjust_1_normal);
                icon2.setImageResource(R.drawable.ic_adjust_2_normal);
                icon3.setImageResource(R.drawable.ic_adjust_3_normal);
                icon4.setImageResource(R.drawable.ic_adjust_4_press);
                icon5.setImageResource(R.drawable.ic_adjust_5_normal);
                icon6.setImageResource(R.drawable.ic_adjust_6_normal);
                icon7.setImageResource(R.drawable.ic_adjust_7_normal);
                break;
            case 5:
                icon1.setImageResource(R.drawable.ic_adjust_1_normal);
                icon2.setImageResource(R.drawable.ic_adjust_2_normal);
                icon3.setImageResource(R.drawable.ic_adjust_3_normal);
                icon4.setImageResource(R.drawable.ic_adjust_4_normal);
                icon5.setImageResource(R.drawable.ic_adjust_5_press);
                icon6.setImageResource(R.drawable.ic_adjust_6_normal);
                icon7.setImageResource(R.drawable.ic_adjust_7_normal);
                break;
            case 6:
                icon1.setImageResource(R.drawable.ic_adjust_1_normal);
                icon2.setImageResource(R.drawable.ic_adjust_2_normal);
                icon3.setImageResource(R.drawable.ic_adjust_3_normal);
                icon4.setImageResource(R.drawable.ic_adjust_4_normal);
                icon5.setImageResource(R.drawable.ic_adjust_5_normal);
                icon6.setImageResource(R.drawable.ic_adjust_6_press);
                icon7.setImageResource(R.drawable.ic_adjust_7_normal);
                break;
            case 7:
                icon1.setImageResource(R.drawable.ic_adjust_1_normal);
                icon2.setImageResource(R.drawable.ic_adjust_2_normal);
                icon3.setImageResource(R.drawable.ic_adjust_3_normal);
                icon4.setImageResource(R.drawable.ic_adjust_4_normal);
                icon5.setImageResource(R.drawable.ic_adjust_5_normal);
                icon6.setImageResource(R.drawable.ic_adjust_6_normal);
                icon7.setImageResource(R.drawable.ic_adjust_7_press);
                break;
        }
    }

    private void loadImage() {
        gpuImage.setImage(sourceBitmap);
    }

    /**
     * All apply methods follow the same steps. They convert the bar position with AdjustValues,
     * then set that value on each filter of the matching class in the view's group. A new filter
     * is appended only when none exists. Appended filters go to the end of the group, so the chain
     * order follows the order in which modes are first changed.
     */
    private void applyBrightness(int progress) {
        float value = AdjustValues.toBrightness(progress);

        boolean found = false;
        for (GPUImageFilter filter : ((GPUImageFilterGroup) gpuImage.getFilter()).getFilters()) {
            if (filter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) filter).setBrightness(value);
                found = true;
            }
        }
        if (!found) {
            filterGroup.addFilter(new GPUImageBrightnessFilter(value));
            // Reinstalls the group after it has gained a filter and before the render request
            // below.
            gpuImage.setFilter(filterGroup);
        }
        // Redraws the preview; this is needed even when only an existing filter's value changed.
        gpuImage.requestRender();
    }

    /**
     * Same find-or-append steps as applyBrightness, applied to the hue filter.
     */
    private void applyHue(int progress) {
        float value = AdjustValues.toHue(progress);

        boolean found = false;
        for (GPUImageFilter filter : ((GPUImageFilterGroup) gpuImage.getFilter()).getFilters()) {
            if (filter instanceof GPUImageHueFilter) {
                ((GPUImageHueFilter) filter).setHue(value);
                found = true;
            }
        }
        if (!found) {
            filterGroup.addFilter(new GPUImageHueFilter(value));
            gpuImage.setFilter(filterGroup);
        }
        gpuImage.requestRender();
    }

    /**
     * Same find-or-append steps as applyBrightness, applied to the contrast filter.
     */
    private void applyContrast(int progress) {
        float value = AdjustValues.toContrast(progress);

        boolean found = false;
        for (GPUImageFilter filter : ((GPUImageFilterGroup) gpuImage.getFilter()).getFilters()) {
            if (filter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) filter).setContrast(value);
                found = true;
            }
        }
        if (!found) {
            filterGroup.addFilter(new GPUImageContrastFilter(value));
            gpuImage.setFilter(filterGroup);
        }
        gpuImage.requestRender();
    }

    /**
     * Same find-or-append steps as applyBrightness, applied to ToneFilter.
     */
    private void applyTone(int progress) {
        float value = AdjustValues.toTone(progress);

        boolean found = false;
        for (GPUImageFilter filter : ((GPUImageFilterGroup) gpuImage.getFilter()).getFilters()) {
            if (filter instanceof ToneFilter) {
                ((ToneFilter) filter).setTone(value);
                found = true;
            }
        }
        if (!found) {
            filterGroup.addFilter(new ToneFilter(value));
            gpuImage.setFilter(filterGroup);
        }
        gpuImage.requestRender();
    }

    protected void applyWarmth(int progress) {
        float value = AdjustValues.toWarmth(progress);

        boolean found = false;
        for (GPUImageFilter filter : ((GPUImageFilterGroup) gpuImage.getFilter()).getFilters()) {
            if (filter instanceof WarmthFilter) {
                ((WarmthFilter) filter).setWarmth(value);
                found = true;
            }
        }
        if (!found) {
            // A new warmth filter takes the converted value plus two fixed arguments of 1; later
            // changes go only through setWarmth.
            filterGroup.addFilter(new WarmthFilter(value, 1, 1));
            gpuImage.setFilter(filterGroup);
        }
        gpuImage.requestRender();
    }

    /**
     * Same find-or-append steps as applyBrightness, applied to the saturation filter.
     */
    private void applySaturation(int progress) {
        float value = AdjustValues.toSaturation(progress);

        boolean found = false;
        for (GPUImageFilter filter : ((GPUImageFilterGroup) gpuImage.getFilter()).getFilters()) {
            if (filter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) filter).setSaturation(value);
                found = true;
            }
        }
        if (!found) {
            filterGroup.addFilter(new GPUImageSaturationFilter(value));
            gpuImage.setFilter(filterGroup);
        }
        gpuImage.requestRender();
    }

    private void applyFade(int progress) {
        float value = AdjustValues.toFade(progress);

        boolean found = false;
        for (GPUImageFilter filter : ((GPUImageFilterGroup) gpuImage.getFilter()).getFilters()) {
            if (filter instanceof FadeFilter) {
                ((FadeFilter) filter).setFade(value);
                found = true;
            }
        }
        if (!found) {
            // A new fade filter takes a fixed second argument of 1; afterwards only setFade
            // changes it.
            filterGroup.addFilter(new FadeFilter(value, 1));
            gpuImage.setFilter(filterGroup);
        }
        gpuImage.requestRender();
    }

    protected void applyVignette(int progress) {
        float value = AdjustValues.toVignette(progress);

        boolean found = false;
        for (GPUImageFilter filter : ((GPUImageFilterGroup) gpuImage.getFilter()).getFilters()) {
            if (filter instanceof VignetteFilter) {
                ((VignetteFilter) filter).setVignette(value);
                found = true;
            }
        }
        if (!found) {
            // VignetteFilter is built without arguments and then given its value, while the other
            // filters take their value in the constructor.
            VignetteFilter filter = new VignetteFilter();
            filter.setVignette(value);
            filterGroup.addFilter(filter);
            gpuImage.setFilter(filterGroup);
        }
        gpuImage.requestRender();
    }

    @Override
    protected void onRelease() {

    }

    /**
     * setMax runs before setProgress because setProgress clamps to the current max: moving from a
     * max of 50 to 100 with a stored 80 would otherwise land at 50.
     */
    private void setSeekRange(int max, int min, int progress) {
        seekBar.setMax(max);
        seekBar.setProgress(progress);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_adjust_1) {
            // Each branch sets selectedMode before setSeekRange, so a change callback raised by
            // moving the bar already reaches the new mode. For example, the first click on icon 5
            // with the bar at 50 sets max 50, then moves the bar to 0, and onProgressChanged(0)
            // applies warmth.
            selectedMode = 1;
            updateIconStates(1);
            setSeekRange(100, 0, progress1);
        } else if (id == R.id.img_adjust_2) {
            selectedMode = 2;
            updateIconStates(2);
            setSeekRange(100, 0, progress2);
        } else if (id == R.id.img_adjust_3) {
            selectedMode = 3;
            updateIconStates(3);
            setSeekRange(100, 0, progress3);
        } else if (id == R.id.img_adjust_4) {
            selectedMode = 4;
            updateIconStates(4);
            setSeekRange(100, 0, progress4);
        } else if (id == R.id.img_adjust_5) {
            selectedMode = 5;
            updateIconStates(5);
            // Warmth alone uses a bar running from 0 to 50.
            setSeekRange(50, 25, progress5);
        } else if (id == R.id.img_adjust_6) {
            selectedMode = 6;
            updateIconStates(6);
            setSeekRange(100, 0, progress6);
        } else if (id == R.id.img_adjust_7) {
            selectedMode = 7;
            updateIconStates(7);
            setSeekRange(100, 0, progress7);
        } else if (id == R.id.btn_adjust_exit) {
            // Leaving through exit pops the back stack without calling the listener, so the
            // adjustments are discarded.
            getActivity().getSupportFragmentManager().popBackStack();
        } else if (id == R.id.btn_adjust_save) {
            // The view's current filter is the whole shared group, so the saved bitmap carries
            // every adjustment made so far.
            GPUImageFilter filter = gpuImage.getFilter();
            saveFilteredImage(sourceBitmap, filter, new ImageReadyListener() {
                @Override
                public void onImageReady(Bitmap bitmap) {
                    // Without a callback the rendered bitmap is dropped and the screen stays open;
                    // once the screen has been left it is dropped too.
                    if (saveCallback != null && isAdded()) {
                        saveCallback.onSaved(bitmap);
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Runs for every change, from user drags and from setProgress calls alike, because fromUser is
     * not checked; this is what drives the live preview.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (selectedMode == 0) {
            applyBrightness(progress);
        } else {
            switch (selectedMode) {
                case 1:
                    applyBrightness(progress);
                    break;
                case 2:
                    applyContrast(progress);
                    break;
                case 3:
                    applyHue(progress);
                    break;
                case 4:
                    applyTone(progress);
                    break;
                case 5:
                    applyWarmth(progress);
                    break;
                case 6:
                    applyFade(progress);
                    break;
                case 7:
                    applyVignette(progress);
                    break;
            }
        }
    }

    /**
     * Stores the position only when a drag ends, so positions set by setSeekRange are not written
     * back and each mode keeps the value the user last released it at.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (selectedMode == 0) {
            progress1 = seekBar.getProgress();
        } else {
            switch (selectedMode) {
                case 1:
                    progress1 = seekBar.getProgress();
                    break;
                case 2:
                    progress2 = seekBar.getProgress();
                    break;
                case 3:
                    progress3 = seekBar.getProgress();
                    break;
                case 4:
                    progress4 = seekBar.getProgress();
                    break;
                case 5:
                    progress5 = seekBar.getProgress();
                    break;
                case 6:
                    progress6 = seekBar.getProgress();
                    break;
                case 7:
                    progress7 = seekBar.getProgress();
                    break;
            }
        }
    }

    /**
     * Forwards the rendered bitmap unchanged to the wrapped listener.
     */
    class FilterCallbackWrapper implements ImageReadyListener {
        private final GPUImageFilter filter;
        private final ImageReadyListener callback;

        FilterCallbackWrapper(GPUImageFilter filter, ImageReadyListener callback) {
            this.filter = filter;
            this.callback = callback;
        }

        @Override
        public void onImageReady(Bitmap bitmap) {
            callback.onImageReady(bitmap);
        }
    }

    private void saveFilteredImage(Bitmap bitmap, GPUImageFilter filter, ImageReadyListener callback) {
        // FilterTools renders the bitmap through the given filter and reports the result through
        // the wrapper.
        FilterTools.applyFilter(bitmap, filter, new FilterCallbackWrapper(filter, callback));
    }
}
