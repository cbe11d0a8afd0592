/*
 * Builds the style panel for whatever item is current in the CollageView whose id it was given.
 * The panel holds a swatch row, two seek bars primed from that item, a two-row texture list read
 * from assets and a nested font fragment. Each control forwards straight to the callback, font
 * listener or pattern listener handed to newInstance, and the fragment keeps no style state of its
 * own. These all live in plain fields with no arguments bundle, so newInstance is how an instance
 * gets them.
 */
package com.media.soltara.slideshow.ui.editimage;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.media.soltara.slideshow.ui.editimage.text.BaseCollageItem;
import com.media.soltara.slideshow.ui.editimage.text.CollageView;
import com.media.soltara.slideshow.ui.editimage.text.TextStickerView;
import com.videoeffect.slideshow.videomaker.love.R;

import java.io.IOException;
import java.util.ArrayList;

import app.media.FontAdapter;
import app.media.OnPatternClickListener;
import app.media.PatternAdapter;
import app.media.TextFontFragment;

/**
 * Style panel of the selected text item: colour swatches, text size and line spacing bars,
 * texture patterns and the font page. Every change goes to the listeners at once; Done closes the
 * panel and unselects the item.
 */
public class TextMenuFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {
    /**
     * Swatches are added left to right in this order.
     */
    static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.MAGENTA};
    /**
     * The size bar runs from this size in sp up to TextStickerView.MAX_TEXT_SIZE.
     */
    static final int MIN_TEXT_SIZE = 8;
    /**
     * The spacing bar's progress is passed to the callback unchanged, so spacing runs 0 to 50.
     */
    static final int MAX_SPACING = 50;
    private static final String TEXTURE_FOLDER = "overlay/texture";

    /**
     * Looked up in the host activity each time it is needed, since the CollageView is not part of
     * this fragment's layout.
     */
    private int collageViewId;
    private TextMenuCallback callback;
    private FontAdapter.OnFontSelectListener fontListener;
    private OnPatternClickListener patternListener;
    private SeekBar sizeBar;
    private SeekBar spacingBar;

    public interface TextMenuCallback {
        void onTextColorChanged(int color);

        void onTextSizeChanged(int size);

        void onLineSpacingChanged(int spacing);
    }

    public static TextMenuFragment newInstance(int collageViewId, TextMenuCallback callback,
                                               FontAdapter.OnFontSelectListener fontListener,
                                               OnPatternClickListener patternListener) {
        TextMenuFragment fragment = new TextMenuFragment();
        fragment.collageViewId = collageViewId;
        fragment.callback = callback;
        fragment.fontListener = fontListener;
        fragment.patternListener = patternListener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text_menu, container, false);
        LinearLayout colors = view.findViewById(R.id.text_menu_colors);
        for (final int color : COLORS) {
            View swatch = inflater.inflate(R.layout.item_text_color, colors, false);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(v -> callback.onTextColorChanged(color));
            colors.addView(swatch);
        }
        sizeBar = view.findViewById(R.id.text_menu_size_bar);
        // Progress is the size minus MIN_TEXT_SIZE. A current text size of 20.7 casts to 20 and
        // gives progress 12, and progress 12 is reported back as size 20.
        sizeBar.setMax(TextStickerView.MAX_TEXT_SIZE - MIN_TEXT_SIZE);
        spacingBar = view.findViewById(R.id.text_menu_spacing_bar);
        spacingBar.setMax(MAX_SPACING);
        BaseCollageItem item = ((CollageView) requireActivity().findViewById(collageViewId)).getCurrentItem();
        // If nothing is current or the current item is an image sticker, both bars stay at 0,
        // which shows size 8 and spacing 0.
        if (item instanceof TextStickerView) {
            sizeBar.setProgress((int) ((TextStickerView) item).getTextSize() - MIN_TEXT_SIZE);
            spacingBar.setProgress((int) ((TextStickerView) item).getLineSpacing());
        }
        // The listener is attached only after priming, so the setProgress calls above do not echo
        // the item's own values back through the callback.
        sizeBar.setOnSeekBarChangeListener(this);
        spacingBar.setOnSeekBarChangeListener(this);

        RecyclerView textures = view.findViewById(R.id.text_menu_textures);
        textures.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        textures.setAdapter(createPatternAdapter());
        view.findViewById(R.id.btn_text_menu_done).setOnClickListener(v -> {
            // The panel is closed first; onEditFinished then clears the current item so every
            // handle hides.
            requireActivity().getSupportFragmentManager().popBackStack();
            ((CollageView) requireActivity().findViewById(collageViewId)).onEditFinished();
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only on first creation: after recreation the child fragment manager restores the font
        // page itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.text_menu_fonts, TextFontFragment.newInstance(fontListener))
                    .commit();
        }
    }

    /**
     * The textures two to a row: the first, third... file on top, the second, fourth... below.
     */
    private PatternAdapter createPatternAdapter() {
        ArrayList<String> first = new ArrayList<>();
        ArrayList<String> second = new ArrayList<>();
        try {
            String[] names = requireContext().getAssets().list(TEXTURE_FOLDER);
            // Files are taken in pairs, so an odd count drops the last one. With five files, pairs
            // (0,1) and (2,3) are made and file 4 is unused.
            for (int i = 0; i + 1 < names.length; i += 2) {
                first.add(TEXTURE_FOLDER + "/" + names[i]);
                second.add(TEXTURE_FOLDER + "/" + names[i + 1]);
            }
        } catch (IOException e) {
            // On a listing failure both lists stay empty and the texture row shows nothing.
            e.printStackTrace();
        }
        return new PatternAdapter(getContext(), first, second).setListener(patternListener);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Any bar other than sizeBar counts as spacing; only the two bars register this listener.
        // fromUser is ignored, so later programmatic changes also reach the callback.
        if (seekBar == sizeBar) {
            callback.onTextSizeChanged(progress + MIN_TEXT_SIZE);
        } else {
            callback.onLineSpacingChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
