/*
 * Previews the photo through GPUImage filters picked from a horizontal list of names, and on save
 * renders the chosen filter into a new bitmap for the caller. Position 0 is "none" and position n
 * maps to FilterTools.MENU_FILTERS[n - 1]. The list therefore has MENU_FILTERS.length + 1 rows,
 * and typeAt, the naming loop and select must all keep that same offset. The field selected
 * carries the last tapped position from select to the save click.
 */
package com.soltara.filter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soltara.editimage.customview.CenterZoomLayoutManager;
import com.soltara.filter.gpu.FilterTools;
import com.soltara.filter.gpu.FilterType;
import com.videoeffect.slideshow.videomaker.love.R;

import java.util.ArrayList;
import java.util.Locale;

import app.media.ImageReadyListener;
import app.media.TitleAdapter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Filter screen: the photo previewed through the chosen filter, a row of filter names (first
 * "none"), exit and save. Save renders the photo through the filter, hands the result to the
 * callback and closes; with "none" or exit it closes unchanged.
 */
public class FilterFragment extends Fragment implements View.OnClickListener {
    private Bitmap bitmap;
    private FilterCallback callback;
    private GPUImageView previewView;
    /**
     * Stays 0 until a row is tapped, so saving without choosing a filter closes just like exit.
     */
    private int selected = 0;

    public interface FilterCallback {
        void applyFilteredBitmap(Bitmap bitmap);
    }

    public static FilterFragment newInstance(Bitmap bitmap, FilterCallback callback) {
        FilterFragment fragment = new FilterFragment();
        fragment.bitmap = bitmap;
        fragment.callback = callback;
        return fragment;
    }

    /**
     * The type at a list position: 0 is NOFILTER, then the menu's filters.
     */
    public static FilterType typeAt(int position) {
        // The position must be 0 to MENU_FILTERS.length; for example, 1 gives MENU_FILTERS[0].
        return position == 0 ? FilterType.NOFILTER : FilterTools.MENU_FILTERS[position - 1];
    }

    /**
     * "White balance" for WHITE_BALANCE.
     */
    public static String label(FilterType type) {
        // Lowercasing with Locale.ROOT keeps device-language rules out of the result. Only the
        // first character is then raised, so later words stay lowercase.
        String name = type.name().replace('_', ' ').toLowerCase(Locale.ROOT);
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter, container, false);
        previewView = view.findViewById(R.id.img_filter_gpu);
        previewView.setImage(bitmap);
        RecyclerView list = view.findViewById(R.id.filter_rview);
        list.setLayoutManager(new CenterZoomLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        ArrayList<String> names = new ArrayList<>();
        // The loop uses <= so the last menu filter gets a row. Row 0 takes the localized "none"
        // string instead of a label built from NOFILTER.
        for (int i = 0; i <= FilterTools.MENU_FILTERS.length; i++) {
            names.add(i == 0 ? getString(R.string.filter_none) : label(typeAt(i)));
        }
        TitleAdapter adapter = new TitleAdapter(getContext(), names);
        adapter.setOnItemSelectedListener(this::select);
        list.setAdapter(adapter);
        view.findViewById(R.id.btn_filter_exit).setOnClickListener(this);
        view.findViewById(R.id.btn_filter_save).setOnClickListener(this);
        return view;
    }

    private void select(int position) {
        selected = position;
        // A fresh filter is created on every tap, and requestRender redraws the GL preview with
        // it.
        previewView.setFilter(FilterTools.createFilter(getContext(), typeAt(position)));
        previewView.requestRender();
    }

    @Override
    public void onClick(View v) {
        // The filter is run again on the full source bitmap, not taken from the preview. Exit, or
        // save while "none" is selected, only closes.
        if (v.getId() == R.id.btn_filter_save && selected != 0) {
            FilterTools.applyFilter(bitmap, FilterTools.createFilter(getContext(), typeAt(selected)), new ImageReadyListener() {
                @Override
                public void onImageReady(Bitmap result) {
                    // The result goes to the callback before the fragment pops itself.
                    callback.applyFilteredBitmap(result);
                    getParentFragmentManager().popBackStack();
                }
            });
        } else {
            getParentFragmentManager().popBackStack();
        }
    }
}
