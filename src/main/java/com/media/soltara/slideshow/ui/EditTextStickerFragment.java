/*
 * Edits a text sticker through three pages held in a swipe-locked pager: duration, font and color.
 * Tab buttons switch pages, and a page-change listener highlights the matching tab. Each page
 * reports changes to a TextPagerAdapter, which forwards them to a wrapper listener. The wrapper
 * keeps the latest time range in this fragment and passes changes on to the listener given to
 * newInstance. Apply accepts only a nonzero range and calls onApply. Cancel or back either flips
 * edit mode for a new sticker or, when editing, replays the saved earlier values to the listener.
 */
package com.media.soltara.slideshow.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.media.soltara.slideshow.ui.editimage.custom.CustomViewPager;
import com.videoeffect.slideshow.videomaker.love.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.media.ColorPickerFragment;
import app.media.ColorPickerListener;
import app.media.FontItem;
import app.media.FontManager;
import app.media.FontAdapter;
import app.media.TextFontFragment;
import app.media.Logger;

public class EditTextStickerFragment extends BackAwareFragment implements View.OnClickListener {

    private static final String TAG = EditTextStickerFragment.class.getSimpleName();

    /**
     * Page positions. They must match the order of tabIcons, tabBackgrounds, both icon arrays and
     * TextPagerAdapter.getItem.
     */
    private static final int TAB_DURATION = 0;
    private static final int TAB_FONT = 1;
    private static final int TAB_COLOR = 2;
    /**
     * Bundled fonts. Entry i-1 is loaded from the asset "text/font/fNN.ttf", where NN is i written
     * with two digits.
     */
    private static final String[] FONT_NAMES = {
            "Coiny-regular",
            "Champagne & limousines",
            "Digs my hart"
    };
    /**
     * When true, handleBackPress skips replaying the saved values; nothing in this class sets it.
     */
    public boolean applied = false;
    /**
     * Indexed by page position, like tabIconsSelected.
     */
    private int[] tabIconsNormal = new int[]{
            R.drawable.ic_dura_edit,
            R.drawable.ic_text_font,
            R.drawable.ic_color_text};

    private int[] tabIconsSelected = new int[]{
            R.drawable.ic_dura_edit_light,
            R.drawable.ic_text_font_light,
            R.drawable.ic_color_text_light,
    };

    private ImageView[] tabIcons;
    private View[] tabBackgrounds;
    private CustomViewPager viewPager;
    private long endTime;
    private long startTime;
    private long maxTime;
    /**
     * True when an existing sticker is being edited. It decides whether setupViews saves the
     * earlier values and what handleBackPress does.
     */
    private boolean isEdit;
    /**
     * Saved in setupViews only when isEdit is true, and replayed by handleBackPress to undo
     * changes.
     */
    private long prevStartTime = 0, prevEndTime = 0;
    private int prevBorderColor;
    private int prevColorIndex = 0;
    private int fontIndex = 0;
    private EditTextStickerFragment.TextEditListener textListener;
    private TextEditListener secondaryListener;

    // Tag under which the pager adapter stores the page at the given position
    private Fragment getPagerFragment(int position) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>". The lookup
        // returns null for a page not yet created.
        return getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
    }

    @Override
    public void handleBackPress() {
        // For a new sticker, the listener is told to flip edit mode; since isEdit is false here,
        // it receives true.
        if (!isEdit) {
            if (textListener != null) {
                Logger.d(TAG, "isEdit: " + isEdit);
                textListener.onEditModeChanged(!isEdit);
            }
        } else {
            if (textListener != null && !applied) {
                // Restores the saved range and color. The font restored is the index given to
                // newInstance, since nothing here changes fontIndex. onApply then commits the
                // restored state as an edit.
                textListener.onTimeRangeChanged(prevStartTime, prevEndTime, true);
                textListener.onColorChanged(prevColorIndex);
                textListener.onFontChanged(getSelectedTypeface(), fontIndex);
                textListener.onApply(prevStartTime, prevEndTime, true);
            }
        }
        ((PreviewActivity) requireActivity()).showDurationLayout();
        super.handleBackPress();
    }

    /**
     * Builds the same ordered list the font page shows: Default, then downloaded fonts whose file
     * exists, then bundled fonts. fontIndex picks one from it. With 2 existing downloaded fonts
     * the list has 6 entries: index 0 is Typeface.DEFAULT, 1 and 2 load from file (below 6 - 3 =
     * 3), and 3 to 5 load from assets, so 3 gives f01.ttf. An index of 6 or more throws
     * IndexOutOfBoundsException.
     */
    public Typeface getSelectedTypeface() {
        List<FontManager.FontEntry> downloadedFonts = FontManager.getFonts();
        FontItem defaultItem = new FontItem("Default", "");
        List<FontItem> fontItems = new ArrayList<>();
        fontItems.add(defaultItem);
        for (int i = 0; i < downloadedFonts.size(); i++) {
            String path = downloadedFonts.get(i).path;
            String name = downloadedFonts.get(i).name;
            FontItem fontItem = new FontItem(name, path);
            // Downloaded fonts whose file is missing are left out, so the indexes of later fonts
            // shift down.
            if (new File(fontItem.getSubtitle()).exists()) {
                fontItems.add(fontItem);
            }
        }
        for (int i = 1; i <= FONT_NAMES.length; i++) {
            // Pads to two digits: 1 gives "01", 10 gives "10".
            String fontName = i < 10 ? "0" + i : String.valueOf(i);
            String fontPath = "text/font/f" + fontName + ".ttf";
            String name = FONT_NAMES[i - 1];
            FontItem item = new FontItem(name, fontPath);
            fontItems.add(item);
        }

        if (fontIndex == 0) {
            return Typeface.DEFAULT;
        } else if (fontIndex < fontItems.size() - FONT_NAMES.length) {
            return Typeface.createFromFile(fontItems.get(fontIndex).getSubtitle());
        } else {
            return Typeface.createFromAsset(requireContext().getAssets(), fontItems.get(fontIndex).getSubtitle());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_btn_text_color:
                viewPager.setCurrentItem(TAB_COLOR, true);
                break;
            case R.id.view_btn_text_duration:
                viewPager.setCurrentItem(TAB_DURATION, true);
                break;
            case R.id.view_btn_text_font:
                viewPager.setCurrentItem(TAB_FONT, true);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_text_sticker, container, false);
    }

    /**
     * Values are kept in fields rather than arguments, so they exist only in the instance built
     * here.
     */
    public static EditTextStickerFragment newInstance(long maxTime, long startTime, long endTime, int prevBorderColor,
            int fontIndex, boolean isEdit, TextEditListener textListener) {
        EditTextStickerFragment fragment = new EditTextStickerFragment();
        fragment.textListener = textListener;
        fragment.maxTime = maxTime;
        fragment.startTime = startTime;
        fragment.endTime = endTime;
        fragment.prevBorderColor = prevBorderColor;
        fragment.fontIndex = fontIndex;
        fragment.isEdit = isEdit;
        return fragment;
    }

    @Override
    protected void setupViews(View rootView) {
        View layoutDuration = rootView.findViewById(R.id.layout_text_duration);
        View layoutFont = rootView.findViewById(R.id.layout_text_font);
        View layoutColor = rootView.findViewById(R.id.layout_text_color);
        tabIcons = new ImageView[]{
                rootView.findViewById(R.id.iv_text_duration),
                rootView.findViewById(R.id.iv_text_font),
                rootView.findViewById(R.id.iv_text_color)
        };
        tabBackgrounds = new View[]{layoutDuration, layoutFont, layoutColor};
        // The pager starts on page 0, so the duration tab is highlighted before any page-change
        // event.
        tabIcons[0].setImageResource(this.tabIconsSelected[0]);
        tabBackgrounds[0].setBackgroundColor(getResources().getColor(R.color.whiteBackground));

        rootView.findViewById(R.id.view_btn_text_color).setOnClickListener(this);
        rootView.findViewById(R.id.view_btn_text_duration).setOnClickListener(this);
        rootView.findViewById(R.id.view_btn_text_font).setOnClickListener(this);
        // Clamps the end so the range cannot pass the total length.
        if (endTime > maxTime) {
            endTime = maxTime;
        }
        if (isEdit) {
            prevStartTime = startTime;
            prevEndTime = endTime;
            prevColorIndex = prevBorderColor;
        }
        viewPager = rootView.findViewById(R.id.view_pager);
        // Swiping is locked on the custom pager; the tab buttons move it with setCurrentItem.
        viewPager.setSwipeLocked(true);


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Highlights the selected tab and resets the other two to white with normal icons.
                for (int i = 0; i < tabIcons.length; i++) {
                    if (i == position) {
                        tabIcons[i].setImageResource(tabIconsSelected[i]);
                        tabBackgrounds[i].setBackgroundColor(getResources().getColor(R.color.whiteBackground));
                    } else {
                        tabIcons[i].setImageResource(tabIconsNormal[i]);
                        tabBackgrounds[i].setBackgroundColor(Color.WHITE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Color and font changes pass straight to textListener. Time-range changes are also stored
        // here, so Apply uses the latest range. onApply and onEditModeChanged are ignored at this
        // level.
        EditTextStickerFragment.TextPagerAdapter pagerAdapter = new TextPagerAdapter(getChildFragmentManager(), new TextEditListener() {
            @Override
            public void onColorChanged(int colorIndex) {
                textListener.onColorChanged(colorIndex);
            }

            @Override
            public void onFontChanged(Typeface typeface, int pos) {
                textListener.onFontChanged(typeface, pos);
            }

            @Override
            public void onTimeRangeChanged(long startTime, long endTime, boolean isVideoEdited) {
                EditTextStickerFragment.this.startTime = startTime;
                EditTextStickerFragment.this.endTime = endTime;
                textListener.onTimeRangeChanged(startTime, endTime, isVideoEdited);
            }

            @Override
            public void onApply(long startTime, long endTime, boolean isVideoEdited) {

            }

            @Override
            public void onEditModeChanged(boolean editMode) {

            }
        }, (startTime, endTime) -> {
            EditTextStickerFragment.this.startTime = startTime;
            EditTextStickerFragment.this.endTime = endTime;
        });
        viewPager.setAdapter(pagerAdapter);
        // With only three pages, a limit of 3 keeps each page alive once created, so updateRange
        // can still find the duration and color pages by tag.
        viewPager.setOffscreenPageLimit(3);
        rootView.findViewById(R.id.btn_apply).setOnClickListener(v -> {
            // A range with equal ends, such as start 2000 and end 2000, is rejected with a
            // message.
            if (endTime - startTime == 0) {
                Toast.makeText(requireContext(), getString(R.string.msg_text_sticker_duration_equal_0), Toast.LENGTH_SHORT).show();
                return;
            }
            textListener.onApply(startTime, endTime, isEdit);
            ((PreviewActivity) requireActivity()).showDurationLayout();
            // Calls the parent's back handling directly, skipping this class's override, so the
            // saved values are not replayed after applying.
            super.handleBackPress();
        });
        rootView.findViewById(R.id.iv_cancel).setOnClickListener(v -> {
            // Cancel takes the same path as the back key.
            handleBackPress();
        });
    }

    /**
     * Pushes a new range and color into the duration and color pages if they exist. The range
     * fields change only when the duration page is found.
     */
    public void updateRange(long startTime, long endTime, int colorIndex) {
        Fragment fragment = getPagerFragment(TAB_DURATION);
        if (fragment instanceof StickerDurationFragment) {
            this.startTime = startTime;
            this.endTime = endTime;
            ((StickerDurationFragment) fragment).setRange(startTime, endTime);
        }
        fragment = getPagerFragment(TAB_COLOR);
        if (fragment instanceof ColorPickerFragment) {
            ((ColorPickerFragment) fragment).setSelectedColor(colorIndex);
        }
    }

    /**
     * Receives every change made in this editor, plus the final apply and edit-mode toggles.
     */
    public interface TextEditListener {
        void onColorChanged(int colorIndex);

        void onFontChanged(Typeface typeface, int pos);

        void onTimeRangeChanged(long startTime, long endTime, boolean isVideoEdited);

        void onApply(long startTime, long endTime, boolean isVideoEdited);

        void onEditModeChanged(boolean editMode);
    }

    /**
     * Receives the duration page's range as ints.
     */
    public interface DurationChangeListener {
        void onDurationChanged(int left, int right);
    }


    /**
     * Acts as the listener for all three pages and turns their callbacks into TextEditListener and
     * DurationChangeListener calls.
     */
    class TextPagerAdapter extends FragmentPagerAdapter implements FontAdapter.OnFontSelectListener, ColorPickerListener, StickerDurationFragment.StickerEditListener {
        /**
         * Same positions as the outer constants; the two sets must stay equal.
         */
        static final int TAB_COUNT = 3;
        static final int TAB_DURATION = 0;
        static final int TAB_FONT = 1;
        static final int TAB_COLOR = 2;
        private int prevColorIndex = 0;
        private TextEditListener textListener;
        private DurationChangeListener durationListener;

        TextPagerAdapter(@NonNull FragmentManager fm, TextEditListener textListener, DurationChangeListener durationListener) {
            super(fm);
            this.textListener = textListener;
            this.prevColorIndex = prevColorIndex;
            this.durationListener = durationListener;
        }

        @Override
        public void onColorSelected(int colorIndex) {
            textListener.onColorChanged(colorIndex);
        }

        @Override
        public void onFontChanged(Typeface typeface, int pos) {
            textListener.onFontChanged(typeface, pos);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no page with the position's tag exists
            // yet. Each page therefore takes its starting values from the outer fields as they are
            // at that moment.
            switch (position) {
                case TAB_COLOR:
                    Fragment fragment = new ColorPickerFragment().setListener(this);
                    Bundle bundle = new Bundle();
                    // The color page gets the starting color index and an option for a transparent
                    // color.
                    bundle.putInt("EXTRA_PREV_BORDER_COLOR", prevBorderColor);
                    bundle.putBoolean("EXTRA_HAS_TRANSPARENT_COLOR", true);
                    fragment.setArguments(bundle);
                    return fragment;
                case TAB_DURATION:
                    return StickerDurationFragment.newInstance(maxTime, startTime, endTime, isEdit, true, this);
                case TAB_FONT:
                    return TextFontFragment.newInstance(this);
                default:
                    return null;
            }
        }

        @Override
        public void onUpdateTimeRange(long startTime, long endTime, boolean isEdited) {
            // Forwards the duration page's range to the wrapper listener, which stores it and
            // passes it on.
            textListener.onTimeRangeChanged(startTime, endTime, isEdited);
        }

        @Override
        public void onEditText(int left, int right) {
            // Forwarded only when a duration listener was supplied.
            if (durationListener != null) {
                durationListener.onDurationChanged(left, right);
            }
        }

        @Override
        public void onApply(long startTime, long endTime, boolean isVideoEdited) {

        }

        @Override
        public void onCancel(boolean editMode) {

        }

        @Override
        public int getCount() {
            // Three pages, matching the three tabs.
            return TAB_COUNT;
        }
    }
}
