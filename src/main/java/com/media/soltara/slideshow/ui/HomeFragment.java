package com.media.soltara.slideshow.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.videoeffect.slideshow.videomaker.love.R;

import app.media.ImagePickerFragment;
import app.media.MediaUtils2;

/**
 * The main screen: its toolbar with the search field over the lists of the user's work. The
 * child lists drop the search focus and report their selection count here.
 */
public class HomeFragment extends BaseNavigationFragment {
    private Toolbar toolbar;
    private EditText searchText;

    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    protected void setupViews(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        searchText = view.findViewById(R.id.edt_search);
        view.findViewById(R.id.btn_create).setOnClickListener(v -> {
            MediaUtils2.clearCaches();
            replaceMainFragment(ImagePickerFragment.newInstance(ImagePickerFragment.MODE_MULTI_SELECT, -1, false));
        });
        updateToolbarForSelection(0);
    }

    public void clearSearchFocus() {
        searchText.clearFocus();
    }

    /**
     * A count above 0 shows the selection count as the title; 0 restores the normal title.
     */
    public void updateToolbarForSelection(int selectedCount) {
        if (selectedCount > 0) {
            toolbar.setTitle(String.valueOf(selectedCount));
        } else {
            toolbar.setTitle(R.string.app_name);
        }
    }
}
