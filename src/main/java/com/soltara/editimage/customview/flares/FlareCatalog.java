/*
 * Builds a fixed catalog of six asset-backed flare entries, named f_1 through f_6, each pointing
 * at folder flares/flares_N/ with its icon at icon.png inside that folder. Entries are created
 * once in the constructor, kept in list order, and served by index or by exact name; nothing else
 * adds to or removes from the list, so getCount is always six.
 */
package com.soltara.editimage.customview.flares;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FlareCatalog implements FlareProvider {
    private Context context;
    private List<FlareResource> resources;

    public FlareCatalog(Context context) {
        this.context = context;
        resources = new ArrayList<>();
        FlareResource resource = createResource("f_1", "flares/flares_1/");
        resources.add(resource);
        resource = createResource("f_2", "flares/flares_2/");
        resources.add(resource);
        resource = createResource("f_3", "flares/flares_3/");
        resources.add(resource);
        resource = createResource("f_4", "flares/flares_4/");
        resources.add(resource);
        resource = createResource("f_5", "flares/flares_5/");
        resources.add(resource);
        resource = createResource("f_6", "flares/flares_6/");
        resources.add(resource);
    }

    @Override
    public boolean isAvailable(String name) {
        return false;
    }

    @Override
    public FlareItem findByName(String name) {
        for (int i = 0; i < resources.size(); i++) {
            FlareResource resource = resources.get(i);
            // compareTo makes the match exact and case-sensitive; a null name throws
            // NullPointerException, and a name with no match returns null.
            if (resource.getName().compareTo(name) == 0) {
                return resource;
            }
        }
        return null;
    }

    /**
     * The first argument becomes the item name and the second the folder path; the icon path is
     * the prefix plus icon.png, so the prefix must end with a slash, e.g. flares/flares_3/ gives
     * flares/flares_3/icon.png.
     */
    public FlareResource createResource(String folder, String prefix) {
        FlareResource resource = new FlareResource();
        resource.setContext(context);
        resource.setName(folder);
        resource.setFolder(prefix);
        resource.setIconPath(prefix + "icon.png");// icon file name is fixed in each folder
        resource.setSourceType(FlareItem.SourceType.ASSERT);
        return resource;
    }

    @Override
    public FlareItem getItem(int i) {
        // The index must lie in 0 to getCount() minus one, or ArrayList throws
        // IndexOutOfBoundsException.
        return resources.get(i);
    }

    @Override
    public int getCount() {
        return resources.size();
    }
}
