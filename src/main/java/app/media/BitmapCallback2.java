package app.media;

import android.graphics.Bitmap;

/**
 * Callback that receives a finished bitmap.
 */
public interface BitmapCallback2 {
    void onBitmapReady(Bitmap bitmap);
}
