/*
 * Builds a fixed list of filter items for one overlay group, each pairing a numbered asset picture
 * with the blend it is laid over the photo with, and answers lookups by name or position. The
 * constructor fills the list once, and every lookup reads only that list, so any group yields six
 * items.
 */
package com.soltara.filter.gpu;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The overlay tool's items of one group: group 5 the textures (overlay/texture/N.png), group 6 the
 * noise grains (overlay/noise/N.png), each with the blend it is laid over the photo with.
 */
public class OverlayRegistry implements SourceRegistry {
    /**
     * Only this value selects the noise folder and blends; every other group number, not only 5,
     * gets the textures.
     */
    public static final int GROUP_NOISE = 6;
    private static final FilterType[] TEXTURE_BLENDS = {FilterType.BLEND_OVERLAY, FilterType.BLEND_SOFT_LIGHT,
            FilterType.BLEND_MULTIPLY, FilterType.BLEND_SCREEN, FilterType.BLEND_HARD_LIGHT, FilterType.BLEND_DARKEN};
    /**
     * Entry i is the blend for picture i + 1; screen appears twice, so two noise items share a
     * blend.
     */
    private static final FilterType[] NOISE_BLENDS = {FilterType.BLEND_SCREEN, FilterType.BLEND_OVERLAY,
            FilterType.BLEND_ADD, FilterType.BLEND_SOFT_LIGHT, FilterType.BLEND_LIGHTEN, FilterType.BLEND_SCREEN};

    private final List<BaseFilter> items = new ArrayList<>();

    public OverlayRegistry(Context context, int group) {
        boolean noise = group == GROUP_NOISE;
        FilterType[] blends = noise ? NOISE_BLENDS : TEXTURE_BLENDS;
        String folder = noise ? "overlay/noise/" : "overlay/texture/";
        // Names and paths count from 1 while the index counts from 0: i = 2 gives texture_3,
        // overlay/texture/3.png and index 2.
        for (int i = 0; i < blends.length; i++) {
            BaseFilter item = new BaseFilter();
            item.setContext(context);
            item.setName((noise ? "noise_" : "texture_") + (i + 1));
            item.setGroup(String.valueOf(group));
            item.setIndex(i);
            item.setSourceType(BaseImageSource.SourceKind.ASSERT);
            item.setAssetPath(folder + (i + 1) + ".png");
            item.setFilterType(blends[i]);
            items.add(item);
        }
    }

    @Override
    public BaseImageSource findSource(String name) {
        // Linear search that returns the first match; an unknown name gives null, which
        // containsSource turns into false.
        for (BaseFilter item : items) {
            if (item.getName().equals(name)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BaseImageSource getSource(int index) {
        return items.get(index);
    }

    public BaseImageSource getItem(int index) {
        return getSource(index);
    }

    @Override
    public boolean containsSource(String name) {
        return findSource(name) != null;
    }
}
