/*
 * Loads one bitmap from a file path at a given width and height on AsyncTask's background thread
 * and puts it in ThumbnailCache along with that width and height.
 */
package com.media.soltara.slideshow.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.media.bstech.slideshow.view.ThumbnailCache;

import app.media.BitmapLoader;

public class ThumbnailLoadTask extends AsyncTask<Void, Void, Void> {


    private int width = 0;
    private int height = 0;
    private int maxWidth = 0;
    private int maxHeight = 0;
    private String filePath;
    private Context context;

    public ThumbnailLoadTask(int width, int height, int maxWidth, int maxHeight, String filePath, Context context){
        this.width = width;
        this.height = height;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.filePath = filePath;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The bitmap reaches other code only through the cache, so the task itself returns null.
        ThumbnailCache.put(new BitmapLoader(context).loadBitmap(filePath, width, height), width, height);
        return null;
    }

    @Override
    protected void onPostExecute(Void bitmap) {
        super.onPostExecute(bitmap);
    }
}
