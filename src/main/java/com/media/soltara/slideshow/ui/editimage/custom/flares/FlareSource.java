/*
 * Flares looked up by position or by title, with a count for bounds.
 */
package com.media.soltara.slideshow.ui.editimage.custom.flares;

public interface FlareSource {
    Flare getFlare(int position);
    boolean hasFlare(String flareTitle);
    Flare findFlare(String flareTitle);
    int getCount();
}
