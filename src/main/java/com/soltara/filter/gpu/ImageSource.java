/*
 * Describes an image that comes either from an Android resource id or from an asset path, chosen
 * by sourceType, along with a fit mode and an enabled flag. loadBitmap returns the decoded bitmap
 * directly, while load passes it to a callback on the calling thread.
 */
package com.soltara.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;

import app.media.BitmapLoader;

public class ImageSource extends BaseImageSource {
	
	private Boolean enabled = false;
	
	protected String assetPath;
	private int resourceId;
	private FitMode mode;

	protected SourceKind sourceType;
	public interface  BitmapCallback{
		void onError();
		void onLoaded(Bitmap bitmap);
	}
	
	public enum FitMode{
		TITLE,
		SCALE
	}

	public FitMode getMode() {
		return mode;
	}

	public void setSourceType(SourceKind st) {
		sourceType = st;
	}

	public interface StringCallback{
		void onError();
		void onLoaded(String arg);
	}


	public Bitmap loadBitmap() {
		// Returns null when no source kind is set or when the kind is neither RES nor ASSERT.
		if (sourceType == null)
			return null;

		if (sourceType == SourceKind.RES)
			return BitmapLoader.loadResource(getResources(), resourceId);
		else if (sourceType == SourceKind.ASSERT)
			return BitmapLoader.load(getResources(), assetPath);

		return null;
	}
	
	public String getAssetPath()
	{
		return assetPath;
	}
	
	public void setAssetPath(String assetPath)
	{
		this.assetPath = assetPath;
	}
	
	public void setEnabled(boolean enable)
	{
		enabled = Boolean.valueOf(enable);
	}
	
	public void load(Context context, BitmapCallback cb)
	{
		// With a null sourceType only onError fires, because neither branch below matches. For any
		// other kind that is not RES or ASSERT, neither callback runs.
		if ((sourceType == null) && (cb != null))
			cb.onError();
		
    	if((sourceType == SourceKind.RES))
    	{
    		if(cb != null)
    			cb.onLoaded(BitmapLoader.loadResource(getResources(),
    					resourceId));
    	}
    	else if((sourceType == SourceKind.ASSERT))
    	{
    		if(cb != null)
    			cb.onLoaded((BitmapLoader.load(getResources(),
    					assetPath)));
    	}
	}

	public FitMode getModeValue()
	{
	    return mode;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public SourceKind getSourceType() {
		return sourceType;
	}

	public void setMode(FitMode fitMode) {
		this.mode = fitMode;
	}
}
