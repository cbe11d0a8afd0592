/*
 * Keeps one filtered copy of a source bitmap. Callers set the source, filter type and strength,
 * then call applyFilterAsync, which either starts a run through runFilter or hands back the cached
 * result. FilterCallback stores each run's output in resultBitmap before passing it on. Changing
 * the type or strength does not clear that cache, so reset must be called before a new request
 * will filter again.
 */
package com.soltara.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import app.media.FilteredBitmapCallback;
import app.media.ImageReadyListener;

/**
 * Filter that applies the chosen filter type at a given strength to a source bitmap
 * and keeps the filtered result until reset.
 */

public class GpuFilter extends BaseFilter {
    /**
     * Percentage scale: runFilter divides it by 100f, so the default 100 gives full intensity. No
     * range is enforced here.
     */
    private int strength = 100;
    private FilterType filterType = FilterType.NOFILTER;
    private Bitmap sourceBitmap = null;
    private Bitmap resultBitmap = null;

    public GpuFilter() {
    }

    public int getStrength() {
        return this.strength;
    }

    @Override
    public void reset() {
        super.reset();
        // The guard avoids recycling a bitmap twice. Nulling the field afterwards is what makes
        // the next applyFilterAsync run the filter again.
        if (this.resultBitmap != null && !this.resultBitmap.isRecycled()) {
            this.resultBitmap.recycle();
        }

        this.resultBitmap = null;
    }

    @Override
    public FilterType getFilterType() {
        super.getFilterType();
        return this.filterType;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    @Override
    public void setFilterType(FilterType filterType) {
        super.setFilterType(filterType);
        this.filterType = filterType;
    }

    @Override
    public void setSourceBitmap(Bitmap bitmap) {
        super.setSourceBitmap(bitmap);
        this.sourceBitmap = bitmap;
    }

    @Override
    public void applyFilterAsync(FilteredBitmapCallback callback) {
        // Only filter again when there is no usable cached result
        if (this.resultBitmap == null || this.resultBitmap.isRecycled()) {
            try {
                // A null source makes this synchronized statement throw. The catch below then lets
                // control fall through, so the callback receives the current resultBitmap.
                synchronized (this.sourceBitmap) {
                    runFilter(GpuFilter.this.context, this.sourceBitmap, this.filterType, this.strength, new FilterCallback(callback));
                }
                // The result reaches the callback once, through FilterCallback.
                return;
            } catch (Throwable e) {
            }
        }
        Log.d("asyncFilterForType ", (" " + this.sourceBitmap + "__" + this.filterType + "___" + this.strength));
        // Hands over the cached result, or null when the filter could not be started.
        callback.onBitmapReady(this.resultBitmap);
    }

    class FilterCallback implements ImageReadyListener {
        private FilteredBitmapCallback callback;

        FilterCallback(FilteredBitmapCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onImageReady(Bitmap bitmap) {
            // Caching here lets later requests skip filtering until reset recycles this bitmap.
            GpuFilter.this.resultBitmap = bitmap;
            callback.onBitmapReady(GpuFilter.this.resultBitmap);
        }
    }

    public static void runFilter(Context context, Bitmap sourceBitmap, FilterType filterType, int strength, ImageReadyListener listener) {

        Log.d("asyncFilterForType ", ("4444444  " + sourceBitmap + "__" + FilterTools.createFilter(context, filterType)));
        StrengthFilter filter = new StrengthFilter(FilterTools.createFilter(context, filterType), sourceBitmap);
        // For example, a strength of 75 gives an intensity of 0.75f, and 150 gives 1.5f.
        filter.setIntensity(strength / 100f);
        FilterTools.applyFilter(sourceBitmap, filter, listener);
    }
}
