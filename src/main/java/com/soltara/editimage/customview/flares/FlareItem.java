/*
 * Describes one selectable flare entry: naming and display fields, selection and highlight flags,
 * and where its bitmap comes from. getBitmap picks the source by sourceType: RES loads by resource
 * id, ASSERT loads iconPath through BitmapLoader, and any other type returns the stored bitmap
 * field. Both loads use the context's resources, so without setContext getResources returns null
 * and that null is passed to the loader.
 */
package com.soltara.editimage.customview.flares;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import app.media.BitmapLoader;

public abstract class FlareItem {
	private String tag;
	private String label;
	private String name;
	private boolean visible = false;
	/**
	 * Returned by getBitmap only for source types other than RES and ASSERT.
	 */
	private Bitmap bitmap;
	private SourceType sourceType;
	private String iconPath;
	private boolean checked = false;
	/**
	 * Read by getBitmap only for RES items.
	 */
	private int resId;
	private boolean cached = false;
	private int size = 0;
	private int order = 0;
	private boolean highlighted = false;
	protected Context context;
	/**
	 * Defaults to false; this class has no setter, so only subclasses change it.
	 */
	protected Boolean locked = false;

	public Resources getResources() {
		if (context != null) {
			return context.getResources();
		}
		return null;
	}

	public void setCallback(BitmapCallback callback) {
	}

	public String getTypeKey() {
		// The same constant key for every item unless a subclass overrides it.
		return "TRes";
	}

	public String getTag() {
		return tag;
	}

	public boolean isChecked() {
		return checked;
	}

	public int getOrder() {
		return order;
	}

	public void setSize(int size) {
		// Setting the size also marks the item highlighted; setSizeHighlight sets the size without
		// that side effect.
		setSizeHighlight(size, true);
	}

	public boolean isCached() {
		return cached;
	}

	public String getLabel() {
		return label;
	}

	public int getSize() {
		return size;
	}

	public SourceType getSourceType() {
		return sourceType;
	}

	public String getName() {
		return name;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setSizeHighlight(int size, boolean highlighted) {
		this.size = size;
		this.highlighted = highlighted;
	}

	public enum SourceType {
		RES, ASSERT, FILTERED, ONLINE, CACHE,
	}

	public Boolean isVisible() {
		// The primitive field is boxed, so the result is never null.
		return visible;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Returns null when iconPath is null, except for RES items, which only need resId; RES and
	 * ASSERT load a new bitmap on every call.
	 */
	public Bitmap getBitmap() {
		Bitmap bitmap = null;
		if (iconPath == null && sourceType != SourceType.RES) {
			return null;
		}
		if (sourceType == SourceType.RES) {
			bitmap = BitmapLoader.loadResource(getResources(), resId);
		} else {
			if (sourceType == SourceType.ASSERT) {
				bitmap = BitmapLoader.load(getResources(), iconPath);
			} else {
				bitmap = this.bitmap;
			}
		}
		return bitmap;
	}


	public int getResId() {
		return resId;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public void setSourceType(SourceType sourceType) {
		this.sourceType = sourceType;
	}

	public void setCached(boolean cached) {
		this.cached = cached;
	}

	public Boolean getLocked() {
		return locked;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
