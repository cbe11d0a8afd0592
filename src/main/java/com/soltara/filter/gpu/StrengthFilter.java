package com.soltara.filter.gpu;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageDissolveBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * A filter at a strength: the filter's result dissolved with the image it filters, 0 giving the
 * image and 1 the full filter.
 */
public class StrengthFilter extends GPUImageFilterGroup {
    private final GPUImageDissolveBlendFilter dissolve = new GPUImageDissolveBlendFilter(0f);

    public StrengthFilter(GPUImageFilter filter, Bitmap image) {
        // Order matters: the dissolve takes the filter's output as its first input and the picture
        // as its second.
        addFilter(filter);
        dissolve.setBitmap(image);
        addFilter(dissolve);
    }

    public void setIntensity(float intensity) {
        // The mix is the picture's share: intensity 0.3 gives mix 0.7.
        dissolve.setMix(1f - intensity);
    }
}
