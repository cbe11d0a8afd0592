/*
 * Describes one image input for the GPU filter code and keeps list state around it. loadBitmap
 * chooses how to get pixels from sourceType: a drawable resource id for RES, an asset path read
 * through the Context's Resources for ASSERT, and the held bitmap for every other kind. setContext
 * must come before loading RES or ASSERT sources, since both read Resources from that Context. The
 * class only stores and returns the remaining fields (path, name, group, level, index, selected,
 * ready, mirrored, autoRecycle) and never reads them itself.
 */
package com.soltara.filter.gpu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import app.media.BitmapCallback;
import app.media.BitmapLoader;

public abstract class BaseImageSource {
    private String path;
    private String name;
    private String assetPath;
    private int resId;
    private Bitmap bitmap;
    protected Context context;
    /**
     * A null kind is neither RES nor ASSERT, so with a non-null assetPath loadBitmap falls through
     * to the bitmap field.
     */
    private SourceKind sourceType;
    /**
     * Boxed and protected with no setter here, so only subclasses change it; getEnabled hands back
     * the same Boolean.
     */
    protected Boolean enabled = false;
    private boolean selected = false;
    private String group;
    private boolean ready = false;
    private int level = 0;
    private int index = 0;
    private boolean autoRecycle = false;
    private boolean mirrored = false;

    public String getTypeTag() {
        return "TRes";
    }

    public void setOnLoadedListener(BitmapCallback listener) {

    }

    public Resources getResources() {
        // Without a Context this returns null, and loadBitmap then passes that null on to
        // BitmapLoader for RES and ASSERT.
        if (context != null) {
            return context.getResources();
        }

        return null;
    }

    public String getGroup() {
        return group;
    }

    public boolean getMirrored() {
        return this.mirrored;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Always switches autoRecycle on, so it undoes an earlier setIndexAndAutoRecycle(i, false).
     */
    public void setIndex(int index) {
        setIndexAndAutoRecycle(index, true);
    }

    public boolean getSelected() {
        return selected;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public SourceKind getSourceType() {
        return sourceType;
    }

    public String getPath() {
        return path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIndexAndAutoRecycle(int idx, boolean autoRecycle) {
        this.index = idx;
        this.autoRecycle = autoRecycle;
    }

    public Boolean getReady() {
        return ready;
    }

    public boolean getAutoRecycle() {
        return autoRecycle;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * A null assetPath returns null for every source kind but RES, which loads by resId. FILTERED,
     * ONLINE and CACHE return the bitmap field.
     */
    public Bitmap loadBitmap() {
        if (assetPath == null && sourceType != SourceKind.RES) return null;
        // RES is checked first and ignores assetPath, which is why the guard above exempts it;
        // resId is passed on as stored, with no check of its own.
        if (sourceType == SourceKind.RES) {
            return BitmapLoader.loadResource(getResources(), resId);
        } else if (sourceType == SourceKind.ASSERT) {
            return BitmapLoader.load(getResources(), assetPath);
        } else {
            return bitmap;
        }
    }

    public int getResId() {
        return resId;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getAssetPath() {
        return assetPath;
    }

    public void setAssetPath(String assetPath) {
        this.assetPath = assetPath;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setSourceType(SourceKind sourceType) {
        this.sourceType = sourceType;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public enum SourceKind {
        RES,
        ASSERT,
        FILTERED,
        ONLINE,
        CACHE
    }
}
