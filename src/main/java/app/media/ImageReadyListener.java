/*
 * Callback invoked with the chosen image as a bitmap.
 */
package app.media;

import android.graphics.Bitmap;

public interface ImageReadyListener {

    void onImageReady(Bitmap chosenImage);
}
