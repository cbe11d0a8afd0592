package com.soltara.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import app.media.ImageReadyListener;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAddBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDarkenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHardLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLightenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * The filter module's entry: builds the filters the editor's menus offer and renders a filter
 * over a bitmap off the main thread.
 */
public class FilterTools {
    /**
     * Neutral colour of overlay, soft light and hard light; 128 is the nearest 8-bit level to mid
     * grey 0.5.
     */
    private static final int MID_GREY = Color.rgb(128, 128, 128);

    /**
     * The single-image filters of the filter menu, in menu order after "none".
     */
    public static final FilterType[] MENU_FILTERS = {FilterType.BRIGHTNESS, FilterType.CONTRAST,
            FilterType.SATURATION, FilterType.EXPOSURE, FilterType.GAMMA, FilterType.HUE, FilterType.WHITE_BALANCE,
            FilterType.RGB, FilterType.HIGHLIGHT_SHADOW, FilterType.MONOCHROME, FilterType.GRAYSCALE,
            FilterType.SEPIA, FilterType.INVERT, FilterType.SHARPEN, FilterType.GSBLUR, FilterType.VIGNETTE,
            FilterType.POSTERIZE, FilterType.PIXELATION, FilterType.EMBOSS, FilterType.SOBEL_EDGE_DETECTION};

    /**
     * A single-image filter of the type, with GPUImage's look for it; NOFILTER and types the menu
     * does not offer give a filter that leaves the image as it is.
     */
    public static GPUImageFilter createFilter(Context context, FilterType type) {
        // Every call returns a new filter, so one passed to applyFilter and used up never affects
        // another caller.
        switch (type) {
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter(0.2f);
            case CONTRAST:
                return new GPUImageContrastFilter(1.5f);
            case SATURATION:
                return new GPUImageSaturationFilter(1.6f);
            case EXPOSURE:
                return new GPUImageExposureFilter(0.5f);
            case GAMMA:
                return new GPUImageGammaFilter(1.6f);
            case HUE:
                return new GPUImageHueFilter(90f);
            case WHITE_BALANCE:
                return new GPUImageWhiteBalanceFilter(6500f, 0f);
            case RGB:
                return new GPUImageRGBFilter(1.2f, 1f, 0.85f);
            case HIGHLIGHT_SHADOW:
                return new GPUImageHighlightShadowFilter(0.4f, 0.8f);
            case MONOCHROME:
                return new GPUImageMonochromeFilter();
            case GRAYSCALE:
                return new GPUImageGrayscaleFilter();
            case SEPIA:
                return new GPUImageSepiaToneFilter();
            case INVERT:
                return new GPUImageColorInvertFilter();
            case SHARPEN:
                return new GPUImageSharpenFilter(1.5f);
            case GSBLUR:
                return new GPUImageGaussianBlurFilter(2f);
            case VIGNETTE:
                // Centred at (0.5, 0.5) in texture coordinates with black as the vignette colour;
                // the darkening starts 0.3 from the centre and is full at 0.75.
                return new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0f, 0f, 0f}, 0.3f, 0.75f);
            case POSTERIZE:
                return new GPUImagePosterizeFilter(6);
            case PIXELATION:
                return new GPUImagePixelationFilter();
            case EMBOSS:
                return new GPUImageEmbossFilter();
            case SOBEL_EDGE_DETECTION:
                return new GPUImageSobelEdgeDetectionFilter();
            default:
                // Also reached by the blend types, which this overload does not build.
                return new GPUImageFilter();
        }
    }

    /**
     * The blend of the type with the texture over the image, at full strength. A null or recycled
     * texture blends the neutral colour, which leaves the image as it is.
     */
    public static BlendFilter createFilter(Context context, FilterType type, Bitmap texture) {
        BlendFilter filter;
        switch (type) {
            case BLEND_SCREEN:
                filter = new BlendFilter(GPUImageScreenBlendFilter.SCREEN_BLEND_FRAGMENT_SHADER, Color.BLACK);
                break;
            case BLEND_ADD:
                filter = new BlendFilter(GPUImageAddBlendFilter.ADD_BLEND_FRAGMENT_SHADER, Color.BLACK);
                break;
            case BLEND_LIGHTEN:
                filter = new BlendFilter(GPUImageLightenBlendFilter.LIGHTEN_BLEND_FRAGMENT_SHADER, Color.BLACK);
                break;
            case BLEND_MULTIPLY:
                filter = new BlendFilter(GPUImageMultiplyBlendFilter.MULTIPLY_BLEND_FRAGMENT_SHADER, Color.WHITE);
                break;
            case BLEND_DARKEN:
                filter = new BlendFilter(GPUImageDarkenBlendFilter.DARKEN_BLEND_FRAGMENT_SHADER, Color.WHITE);
                break;
            case BLEND_OVERLAY:
                filter = new BlendFilter(GPUImageOverlayBlendFilter.OVERLAY_BLEND_FRAGMENT_SHADER, MID_GREY);
                break;
            case BLEND_SOFT_LIGHT:
                filter = new BlendFilter(GPUImageSoftLightBlendFilter.SOFT_LIGHT_BLEND_FRAGMENT_SHADER, MID_GREY);
                break;
            case BLEND_HARD_LIGHT:
                filter = new BlendFilter(GPUImageHardLightBlendFilter.HARD_LIGHT_BLEND_FRAGMENT_SHADER, MID_GREY);
                break;
            default:
                // Only the eight blend types are accepted; any other type, NOFILTER included,
                // throws.
                throw new IllegalArgumentException("not an overlay blend: " + type);
        }
        if (texture == null || texture.isRecycled()) {
            // A 1x1 picture of the neutral colour is sampled everywhere, so a single pixel covers
            // the whole image.
            texture = Bitmap.createBitmap(new int[]{filter.getNeutralColor()}, 1, 1, Bitmap.Config.ARGB_8888);
        }
        // The filter is not yet initialized here, so setTexture only stores the picture and the
        // upload happens on first init.
        filter.setTexture(texture);
        return filter;
    }

    /**
     * Renders the filter over the bitmap on a worker thread and hands the result to the listener on
     * the main thread; if the GPU render fails the listener gets the bitmap unchanged. The filter
     * is used up: it is destroyed after the render. A filter that a preview has running is set up
     * anew for the render.
     */
    public static void applyFilter(final Bitmap bitmap, final GPUImageFilter filter, final ImageReadyListener listener) {
        // Tied to the main looper, so the listener always runs on the main thread, whichever
        // thread calls.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // A new thread per call; calls are not queued, so two renders can run at once.
        new Thread(() -> {
            // Destroyed first so the render initializes its own program instead of reusing the
            // preview's.
            if (filter.isInitialized()) {
                filter.destroy();
            }
            Bitmap result = BitmapFilterHelper.applyFilter(bitmap, filter);
            // A null result means the GPU render failed; the input bitmap is handed on unchanged,
            // so the listener cannot tell the two apart.
            final Bitmap output = result != null ? result : bitmap;
            mainHandler.post(() -> listener.onImageReady(output));
        }).start();
    }

    /**
     * The bitmap through the filter of the type, rendered on the calling thread; the bitmap
     * unchanged if the GPU render fails.
     */
    public static Bitmap applyFilter(Context context, Bitmap bitmap, FilterType type) {
        // Blocks the calling thread for the render and builds only single-image filters; blend
        // types come out as the pass-through filter.
        Bitmap result = BitmapFilterHelper.applyFilter(bitmap, createFilter(context, type));
        return result != null ? result : bitmap;
    }
}
