package com.media.soltara.slideshow.ui.editimage.custom.flares;

/**
 * A flare entry that also carries its local asset folder.
 */
public class FlareItem extends Flare {
    private String path2;

    public void setPath2(String path2) {
        this.path2 = path2;
    }

    public String getPath2() {
        return this.path2;
    }
}
