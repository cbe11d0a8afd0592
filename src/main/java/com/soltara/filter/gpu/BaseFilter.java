package com.soltara.filter.gpu;

import android.graphics.Bitmap;

import app.media.FilteredBitmapCallback;
import app.media.EditorState;

/**
 * A list item of the filter module: an image source (its asset is the texture or picture the
 * filter uses) together with the filter type it is applied with.
 */
public class BaseFilter extends ImageSource {
    /**
     * NOFILTER until set; the overlay registry sets each item's type when it builds its list.
     */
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
        // Keyed by asset path, so items sharing an asset share one bitmap; a recycled entry is
        // loaded again and replaces it.
        Bitmap bitmap = EditorState.textures.get(getAssetPath());
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = loadBitmap();
            EditorState.textures.put(getAssetPath(), bitmap);
        }
        return bitmap;
    }

    private Bitmap sourceBitmap;

    /**
     * The picture the item's filter is shown over (the item's preview in a list).
     */
    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
    }

    /**
     * Drops what the item made from its picture; the plain item keeps nothing.
     */
    public void reset() {
    }

    /**
     * The picture through the item's filter, handed to the callback on the main thread.
     */
    public void applyFilterAsync(FilteredBitmapCallback callback) {
        // A fresh filter is built on each call, since applyFilter uses up the filter it is given.
        FilterTools.applyFilter(sourceBitmap, FilterTools.createFilter(context, getFilterType()), callback::onBitmapReady);
    }
}
