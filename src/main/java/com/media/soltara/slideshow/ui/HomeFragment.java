package com.media.soltara.slideshow.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.media.soltara.slideshow.MyApplication;
import com.soltara.editimage.activity.EditImageActivity;
import com.videoeffect.slideshow.videomaker.love.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.media.MediaUtils2;

/**
 * The main screen: its toolbar with the search field over the lists of the user's work. The
 * child lists drop the search focus and report their selection count here.
 */
public class HomeFragment extends BaseNavigationFragment {
    static final int REQUEST_PICK_PHOTO_TO_EDIT = 1223;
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
        updateToolbarForSelection(0);
        view.findViewById(R.id.btn_photo_editor).setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_PHOTO_TO_EDIT));
    }

    /**
     * The picked photo opens in the photo editor, which saves into the app's folder; its result
     * comes back to MainActivity (REQUEST_CODE).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_PHOTO_TO_EDIT && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            String path = pickedPhotoPath(data.getData());
            if (path != null) {
                EditImageActivity.start(requireActivity(), path, MediaUtils2.getVideoDirPath(), MyApplication.adsEnabled,
                        MainActivity.REQUEST_CODE);
            }
        }
    }

    /**
     * The picked photo's file (the media store's _data column); a photo with no file of its own is
     * copied into the cache folder first. Null when it cannot be read.
     */
    private String pickedPhotoPath(Uri uri) {
        try (Cursor cursor = requireContext().getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (RuntimeException ignored) {
            // No _data column: the photo is copied below.
        }
        File copy = new File(requireContext().getCacheDir(), "edit_photo.jpg");
        try (InputStream in = requireContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return copy.getPath();
        } catch (IOException | NullPointerException e) {
            return null;
        }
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
