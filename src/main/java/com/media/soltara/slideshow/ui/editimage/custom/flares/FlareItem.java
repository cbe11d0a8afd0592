/*
 * Adds to a flare entry the asset folder that its flare set loads from.
 */
package com.media.soltara.slideshow.ui.editimage.custom.flares;

public class FlareItem extends Flare {
    private String assetFolder;

    public void setAssetFolder(String assetFolder) {
        this.assetFolder = assetFolder;
    }

    public String getAssetFolder() {
        return this.assetFolder;
    }
}
