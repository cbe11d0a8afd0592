package com.media.bstech.slideshow.view;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Thumbnails kept by their size: one bitmap for each width and height, the last put winning.
 */
public class ThumbnailCache {
    /**
     * Static, so thumbnails live as long as the process. Nothing here removes them.
     */
    private static final Map<String, Bitmap> thumbnails = new HashMap<>();

    public static synchronized void put(Bitmap bitmap, int width, int height) {
        thumbnails.put(width + "x" + height, bitmap);
    }
}
