/*
 * Keeps two values each for text size and opacity: the current one, which the bars show and user
 * drags change, and a baseline, which newInstance, setTextSize and setOpacity set together with
 * the current one. That pair lets onBackPressed report pending changes and restoreOriginal return
 * to the baseline. Buttons forward straight to the ImageEditListener, and the colour and font
 * buttons open a child page in text_setting_page.
 */
package app.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.videoeffect.slideshow.videomaker.love.R;

/**
 * Settings panel of the selected text sticker: alignment, the colour and font pages, position, turn
 * and size steps, and bars for the text size (sp), the opacity (0 to 255) and the line spacing. Every
 * change goes to the listener at once. Back first undoes the size and opacity changes made since
 * the panel was given the sticker's values.
 */
public class TextSettingFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Top of the size bar, which starts at 0, so sizes run from 0 to 80.
     */
    public static final int MAX_TEXT_SIZE = 80;

    private ImageEditListener listener;
    private SeekBar sizeBar;
    private SeekBar alphaBar;
    /**
     * Current size and opacity as the bars show them; only user drags move these away from the
     * baseline.
     */
    private int textSize;
    private int opacity;
    /**
     * Baseline that back returns to.
     */
    private int originalTextSize;
    private int originalOpacity;

    /**
     * Only the opacity is given here; the text size and its baseline stay 0 until setTextSize is
     * called.
     */
    public static TextSettingFragment newInstance(int alpha) {
        TextSettingFragment fragment = new TextSettingFragment();
        fragment.opacity = alpha;
        fragment.originalOpacity = alpha;
        return fragment;
    }

    /**
     * Returns this so it chains after newInstance; it has to be called before the view is created,
     * since onViewCreated uses the listener without a check.
     */
    public TextSettingFragment setListener(ImageEditListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text_setting, container, false);
        // The move, turn and zoom buttons pass their own view id on to the listener.
        int[] buttons = {R.id.btn_align_left, R.id.btn_align_center, R.id.btn_align_right, R.id.btn_text_color,
                R.id.btn_text_font, R.id.btn_text_up, R.id.btn_text_down, R.id.btn_text_left, R.id.btn_text_right,
                R.id.btn_text_rotate_cw, R.id.btn_text_rotate_ccw, R.id.btn_text_zoom_in, R.id.btn_text_zoom_out};
        for (int id : buttons) {
            view.findViewById(id).setOnClickListener(this);
        }
        sizeBar = view.findViewById(R.id.text_size_seekbar);
        sizeBar.setMax(MAX_TEXT_SIZE);
        // Progress comes from the fields, so values given through setTextSize or setOpacity before
        // the view existed still show.
        sizeBar.setProgress(textSize);
        sizeBar.setOnSeekBarChangeListener(this);
        alphaBar = view.findViewById(R.id.text_alpha_seekbar);
        alphaBar.setMax(255);
        alphaBar.setProgress(opacity);
        alphaBar.setOnSeekBarChangeListener(this);
        // The spacing bar is kept in no field; onProgressChanged treats any bar that is neither
        // size nor opacity as spacing, reporting 0 to 100.
        SeekBar spacingBar = view.findViewById(R.id.text_spacing_seekbar);
        spacingBar.setMax(100);
        spacingBar.setOnSeekBarChangeListener(this);
        return view;
    }

    /**
     * The bars start from the selected sticker's values.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listener.syncTextSettings();
    }

    /**
     * Shows the sticker's text size; this also becomes the size that back restores.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        this.originalTextSize = textSize;
        // Before onCreateView the bar is null and only the fields are kept; onCreateView reads
        // them later.
        if (sizeBar != null) {
            sizeBar.setProgress(textSize);
        }
    }

    /**
     * Shows the sticker's opacity; this also becomes the opacity that back restores.
     */
    public void setOpacity(int opacity) {
        this.opacity = opacity;
        this.originalOpacity = opacity;
        if (alphaBar != null) {
            alphaBar.setProgress(opacity);
        }
    }

    /**
     * Same as setOpacity, baseline included.
     */
    public void setTextAlpha(int alpha) {
        setOpacity(alpha);
    }

    /**
     * True while the size or opacity differs from the values the panel was given, so back has
     * something to undo.
     */
    public boolean onBackPressed() {
        // Example: given size 20, the user drags to 35; 35 differs from 20, so this stays true
        // until restoreOriginal or a new setTextSize.
        return textSize != originalTextSize || opacity != originalOpacity;
    }

    public void restoreOriginal() {
        textSize = originalTextSize;
        opacity = originalOpacity;
        // Progress set in code reaches onProgressChanged with fromUser false and is dropped there,
        // so the listener is told the restored values explicitly below.
        sizeBar.setProgress(textSize);
        alphaBar.setProgress(opacity);
        listener.setTextSize(textSize);
        listener.setTextAlpha(opacity);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only on being shown again does it ask the listener to sync the text settings and the
        // alpha; hiding does nothing.
        if (!hidden && listener != null) {
            listener.syncTextSettings();
            listener.syncSettingAlpha();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_align_left) {
            listener.alignTextLeft();
        } else if (id == R.id.btn_align_center) {
            listener.alignTextCenter();
        } else if (id == R.id.btn_align_right) {
            listener.alignTextRight();
        } else if (id == R.id.btn_text_color) {
            // The colour page reports an index, which ColorPickerFragment.getColor turns into the
            // colour sent on; the font page's position is ignored.
            showPage(new ColorPickerFragment().setListener(index -> listener.setTextColor(ColorPickerFragment.getColor(index))));
        } else if (id == R.id.btn_text_font) {
            showPage(TextFontFragment.newInstance((typeface, pos) -> listener.setTextTypeface(typeface)));
        } else if (id == R.id.btn_text_up) {
            listener.moveTextStickerUp(id);
        } else if (id == R.id.btn_text_down) {
            listener.moveTextStickerDown(id);
        } else if (id == R.id.btn_text_left) {
            listener.moveTextStickerLeft(id);
        } else if (id == R.id.btn_text_right) {
            listener.moveTextStickerRight(id);
        } else if (id == R.id.btn_text_rotate_cw) {
            listener.rotateTextStickerClockwise(id);
        } else if (id == R.id.btn_text_rotate_ccw) {
            listener.rotateTextStickerCounterClockwise(id);
        } else if (id == R.id.btn_text_zoom_in) {
            listener.scaleStickerUp(id);
        } else if (id == R.id.btn_text_zoom_out) {
            listener.scaleStickerDown(id);
        }
    }

    /**
     * Shows the colour or the font page below the buttons.
     */
    private void showPage(Fragment page) {
        // The container is made visible first; replace drops whichever page was there, so the
        // colour and font pages never stack.
        requireView().findViewById(R.id.text_setting_page).setVisibility(View.VISIBLE);
        getChildFragmentManager().beginTransaction().replace(R.id.text_setting_page, page).commit();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Skips changes made in code (setTextSize, setOpacity, restoreOriginal) so they do not
        // echo back to the listener.
        if (!fromUser || listener == null) {
            return;
        }
        if (seekBar == sizeBar) {
            textSize = progress;
            listener.setTextSize(progress);
        } else if (seekBar == alphaBar) {
            opacity = progress;
            listener.setTextAlpha(progress);
        } else {
            listener.setTextLineSpacing(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
