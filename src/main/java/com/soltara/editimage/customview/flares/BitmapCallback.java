/*
 * Callback through which a ready bitmap is handed back to its caller.
 */
package com.soltara.editimage.customview.flares;

import android.graphics.Bitmap;

public interface BitmapCallback {
	public void onBitmapReady(Bitmap bitmap);
}
