/*
 * Builds the font list shown by the font picker each time its view is created, then hands it to a
 * FontAdapter in a three-column grid. The list holds a default entry, then FontManager fonts whose
 * files exist, then the bundled fonts in order. The listener passed to newInstance is kept in a
 * field and given to the adapter.
 */
package app.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.media.soltara.slideshow.ui.BaseEditorFragment;
import com.videoeffect.slideshow.videomaker.love.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Font picker page: lists the default font, fonts from FontManager that exist on disk, then the
 * thirteen bundled fonts, in a three-column grid.
 */
public class TextFontFragment extends BaseEditorFragment {
    private static final int fontCount = 13;
    private static final String[] fontNames = new String[] {
            "Bambi",
            "Cafe rojo",
            "Champagne & limousines",
            "Digs my hart",
            "Doris day",
            "Duality",
            "Fairfax station",
            "Honey script",
            "Romance fatal serif",
            "Lobster",
            "Missed your exit",
            "Lauren script",
            "Mom's typewriter"
    };

    private List<FontItem> fontItems;
    private RecyclerView recyclerView = null;
    private FontAdapter adapter = null;
    private FontAdapter.OnFontSelectListener fontSelectListener;

    private void addBundledFonts() {
        for (int i = 1; i <= fontCount; i++){
            FontItem item = new FontItem();
            // Pads the index to two digits, so i=3 gives "text/font/f03.ttf" and i=13 gives
            // "text/font/f13.ttf"; fontNames[i-1] turns the 1-based index into an array index, so
            // fontCount must not exceed the array length.
            item.subtitle = "text/font/f" + (i < 10 ? "0" : "") + i  + ".ttf";
            item.title = fontNames[i-1];

            fontItems.add(item);
        }
    }

    private void setupRecyclerView() {
        // The bundled font count is passed along with the full list.
        adapter = new FontAdapter(getContext(), fontItems, fontCount)
                .setOnFontSelectListener(fontSelectListener);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireContext(), 3);
        // getView() is only set once onCreateView has returned, so this must run from
        // onViewCreated or later.
        recyclerView = getView().findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void addAvailableFonts() {
        List<FontManager.FontEntry> entries = FontManager.getFonts();

        {
            // default font
            FontItem item = new FontItem();
            item.subtitle = "";
            item.title = "Default";
            fontItems.add(item);
        }

        for (int i = 0; i < entries.size(); i++) {
            // entries 5 and 6 are skipped
            if (i != 5 && i != 6) {
                FontItem item = new FontItem();
                item.subtitle = entries.get(i).path;
                item.title = entries.get(i).name;

                // Entries whose file is not on disk are dropped, so the grid may show fewer
                // FontManager fonts than it returned.
                if (new File(item.subtitle).exists()) {
                    fontItems.add(item);
                }
            }
        }
    }

    public static TextFontFragment newInstance(FontAdapter.OnFontSelectListener fontSelectListener) {
        TextFontFragment fragment = new TextFontFragment();
        fragment.fontSelectListener = fontSelectListener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.text_font_mv_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new list on every view creation keeps a recreated view from showing each font twice.
        fontItems = new ArrayList<>();
        // This call order puts the default and FontManager fonts ahead of the bundled ones in the
        // grid.
        addAvailableFonts();
        addBundledFonts();

        setupRecyclerView();
    }
}
