/*
 * Declares a callback that receives a Bitmap once it has been loaded.
 */
package com.media.soltara.slideshow.ui.editimage.custom.flares;

import android.graphics.Bitmap;

public interface BitmapLoadedListener {
    void onBitmapLoaded(Bitmap bitmap);
}
