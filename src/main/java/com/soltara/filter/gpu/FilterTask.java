/*
 * Runs a filter on a bitmap on a background thread and hands the output back through a Handler
 * tied to the thread that built the task. runFilter creates a task, stores the inputs with init,
 * then calls start. init has to run before start because the worker reads the stored fields. The
 * worker sets result and then posts a delivery runnable that passes it to the listener.
 */
package com.soltara.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;

import app.media.ImageReadyListener;

public class FilterTask {

	Bitmap result=null;
	private Context context;
	private Paint paint;
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so the task must be
	 * created on a thread that has one, such as the main thread.
	 */
	private final Handler handler = new Handler();
	private Bitmap sourceBitmap;
    private BaseImageSource filterItem;
	private BaseImageSource blendItem;
	private BaseImageSource overlayItem;
	private ImageReadyListener callback;

	public static void runFilter(Context context, Bitmap sourceBitmap,
									BaseImageSource filterItem,
								 BaseImageSource blendItem,
								 BaseImageSource overlayItem,
								 ImageReadyListener callback) {
		FilterTask task = new FilterTask();
		task.init(context, sourceBitmap, filterItem, blendItem, overlayItem, callback);
		task.start();
	}

	public void init(Context context,
					 Bitmap sourceBitmap,
					 BaseImageSource filterItem,
					 BaseImageSource blendItem,
					 BaseImageSource overlayItem,
					 ImageReadyListener callback) {
		this.context = context;
		this.sourceBitmap = sourceBitmap;
		this.filterItem = filterItem;
		this.blendItem = blendItem;
		this.overlayItem = overlayItem;
		this.callback = callback;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
	}

	public void start() {
		Thread thread = new Thread(new FilterRunnable());
		thread.start();
	}
	
	class FilterRunnable implements Runnable {
		public void run() {
			try {
				// Result starts as the source, so a null source or a null filter delivers the
				// input unchanged.
				result = sourceBitmap;
				if ((sourceBitmap != null) 
						&& (filterItem != null)) {
					 	// The cast assumes filterItem is a BaseFilter. Any other subtype throws,
					 	// the catch below handles it, and the unfiltered source is delivered.
					 	BaseFilter filter = (BaseFilter) filterItem;
					 	result = FilterTools.applyFilter(context, sourceBitmap, filter.getFilterType());
				}

				// deliver the result on the thread that created this task
				handler.post(new ResultDelivery());
			} catch (Exception e) {
				// As on the normal path, the result (still the original bitmap) is delivered
				// through the handler.
				handler.post(new ResultDelivery());
			}
		}

		class ResultDelivery implements Runnable {
			public void run() {
				if (callback != null) {
					callback.onImageReady(result);
				}
			}
		};
	};
}
