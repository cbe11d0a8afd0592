package com.media.soltara.slideshow.ui.editimage;

/**
 * One entry of the editor's bottom menu: its title and icon.
 */
public class EditMenuItem {
    public final String title;
    /**
     * A drawable resource id, as passed to setImageResource.
     */
    public final int icon;

    public EditMenuItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }
}
