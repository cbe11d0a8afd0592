/*
 * Abstract base that holds where a flare's image comes from and how it is shown. The source is
 * chosen by SourceType together with a resource id, an asset name or the bitmap field. loadBitmap
 * picks among them using Resources from the context given to setContext, so setContext and
 * setSourceType should come before loadBitmap. Display state (angle, alpha, visibility, flip,
 * lock, active) is only stored here for callers to read back.
 */
package com.media.soltara.slideshow.ui.editimage.custom.flares;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import app.media.BitmapLoader;

public abstract class Flare {
    /**
     * RES loads by resId and ASSERT by assetName; the other values make loadBitmap return the
     * bitmap field.
     */
    public enum SourceType {
        RES,
        ASSERT,
        FILTERED,
        ONLINE,
        CACHE
    }
    /**
     * The same tag for every flare unless a subclass overrides it.
     */
    public String getTypeTag() {
        return "TRes";
    }

    protected Boolean selected;
    protected Context context;


    private Bitmap bitmap;
    private SourceType sourceType;
    private int resId;
    private String path;
    private String assetName;
    private String onlineUrl;
    private String title;
    private boolean flipped;

    private boolean active;
    private int angle;

    private int alpha;
    private boolean visible;
    private boolean locked;




    // Constructor to initialize fields
    public Flare() {
        // Default values for fields
        this.selected = false;
        this.flipped = false;
        this.active = false;
        this.angle = 0;
        // Alpha 0 and not visible, so a new flare stays hidden until showWithAlpha or
        // setAlphaAndVisible runs.
        this.alpha = 0;
        this.visible = false;
        this.locked = false;
    }

    public String getPath() {
        return path;
    }

    public void setListener(BitmapLoadedListener listener)
    {

    }

    public Resources getResources() {
        // Null until setContext runs; loadBitmap passes this result straight to BitmapLoader.
        return context != null ? context.getResources() : null;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getAngle() {
        return this.angle;
    }

    public boolean isFlipped() {
        return this.flipped;
    }

    public String getTitle() {
        return this.title;
    }

    public int getAlpha() {
        return this.alpha;
    }

    public SourceType getSourceType() {
        return this.sourceType;
    }



    public void setAlphaAndVisible(int alpha, boolean visible) {
        this.alpha = alpha;
        this.visible = visible;
    }

    public Boolean getActive() {
        return this.active;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void showWithAlpha(int alpha) {
        this.setAlphaAndVisible(alpha, true);
    }


    public Bitmap loadBitmap() {
        Bitmap result = null;
        // Returns null when no asset name is set, except for RES sources, which use only resId.
        if (assetName == null && sourceType != SourceType.RES) {
            return null;
        }

        // A sourceType never set is neither RES nor ASSERT, so with an asset name present it falls
        // through to the bitmap field; for example ONLINE with assetName "a" returns bitmap, while
        // ONLINE with no asset name returns null.
        if (sourceType == SourceType.RES) {
            result = BitmapLoader.loadResource(getResources(), resId);
        } else if (sourceType == SourceType.ASSERT) {
            result = BitmapLoader.load(getResources(), assetName);
        } else {
            result = bitmap;
        }
        return result;
    }

    public int getResId() {
        return resId;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setOnlineUrl(String url) {
        this.onlineUrl = url;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getAssetName() {
        return assetName;
    }

    public String getOnlineUrl() {
        return onlineUrl;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public Boolean getSelected() {
        return this.selected;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
