/*
 * Builds a fixed list of six asset-backed flare entries when it is created, and looks them up by
 * index or by exact URL key. The entries are kept in the order they are added, so index 0 is
 * "f_2", not "f_1". Each entry records its asset folder and an icon path inside that folder.
 */
package com.media.soltara.slideshow.ui.editimage.custom.flares;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FlareCatalog implements FlareSource {
    private Context context;
    private List<FlareItem> flares;

    public FlareCatalog(Context context) {
        this.context = context;
        this.flares = new ArrayList<>();
        // The folder strings end with "/" because createItem adds the icon file name straight onto
        // them.
        this.flares.add(createItem("f_2", "flares/flares_2/"));
        this.flares.add(createItem("f_1", "flares/flares_1/"));
        this.flares.add(createItem("f_3", "flares/flares_3/"));
        this.flares.add(createItem("f_4", "flares/flares_4/"));
        this.flares.add(createItem("f_5", "flares/flares_5/"));
        this.flares.add(createItem("f_6", "flares/flares_6/"));
    }

    @Override
    public Flare findFlare(String onlineUrl) {
        // This is a linear scan with an exact string match. It returns the first hit, or null when
        // no key matches. A null argument makes compareTo throw a NullPointerException.
        for (int i = 0; i < this.flares.size(); i++) {
            Flare flare = this.flares.get(i);
            if (flare.getOnlineUrl().compareTo(onlineUrl) == 0) {
                return flare;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return this.flares.size();
    }

    public FlareItem createItem(String onlineUrl, String assetFolder) {
        FlareItem item = new FlareItem();
        item.setContext(this.context);
        item.setOnlineUrl(onlineUrl);
        item.setAssetFolder(assetFolder);
        // For example, "flares/flares_3/" gives "flares/flares_3/icon.png".
        item.setAssetName(assetFolder + "icon.png");
        item.setSourceType(Flare.SourceType.ASSERT);
        return item;
    }

    @Override
    public Flare getFlare(int index) {
        // An index outside 0 to getCount() - 1 throws IndexOutOfBoundsException.
        return this.flares.get(index);
    }

    @Override
    public boolean hasFlare(String onlineUrl) {
        return false;
    }
}
