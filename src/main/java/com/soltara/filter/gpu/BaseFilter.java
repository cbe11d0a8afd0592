package com.soltara.filter.gpu;

import android.graphics.Bitmap;

import app.media.EditorState;

/**
 * A list item of the filter module: an image source (its asset is the texture or picture the
 * filter uses) together with the filter type it is applied with.
 */
public class BaseFilter extends ImageSource {
    private FilterType filterType = FilterType.NOFILTER;

    public FilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(FilterType filterType) {
        this.filterType = filterType;
    }

    /**
     * The item's image, decoded once per editor session (EditorState's textures).
     */
    public Bitmap getBitmap() {
        Bitmap bitmap = EditorState.textures.get(getAssetPath());
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = loadBitmap();
            EditorState.textures.put(getAssetPath(), bitmap);
        }
        return bitmap;
    }
}
