package app.media;

import android.graphics.Bitmap;

/**
 * 비트맵을 전달받는 Callback interface.
 */
public interface BitmapCallback {
    /**
     * Called with the loaded bitmap once loading is done.
     */
    void onBitmapLoaded(Bitmap originalBitmap);
}
