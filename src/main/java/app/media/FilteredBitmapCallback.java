/*
 * Single-method callback that receives a Bitmap once one is ready.
 */
package app.media;

import android.graphics.Bitmap;

public interface FilteredBitmapCallback {
    void onBitmapReady(Bitmap bitmap);
}
