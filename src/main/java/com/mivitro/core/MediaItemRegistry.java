package com.mivitro.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The stickers placed on the slideshow being edited, as a process-wide singleton.
 */
public class MediaItemRegistry {

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance.
     */
    private static volatile MediaItemRegistry instance = null;
    /**
     * Not synchronized; only the creation of the instance is.
     */
    private final List<TimedSticker> items = new ArrayList<>();

    private MediaItemRegistry() {}

    public static MediaItemRegistry getInstance() {
        if (instance == null) {
            synchronized (MediaItemRegistry.class) {
                if (instance == null) {
                    instance = new MediaItemRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the live list, so changes made by callers affect the registry.
     */
    public List<TimedSticker> getItems() {
        return items;
    }

    public void clear() {
        items.clear();
    }
}
