package app.media;

import java.util.List;

/**
 * The picker's images of one day, keyed by the time of the section's first image.
 */
public class DateSection implements Comparable<DateSection> {
    /**
     * 0 sorts sections oldest first, 1 newest first, as the picker's sort menu saves it.
     */
    public static int sortOrder = 1;

    /**
     * Time of the section's first image; the only field compareTo reads.
     */
    public long dateKey;
    public List<ImageItem> images;

    @Override
    public int compareTo(DateSection other) {
        int ascending = Long.compare(dateKey, other.dateKey);
        // sortOrder is read on each compare, so sections must be sorted again after it changes.
        return sortOrder == 0 ? ascending : -ascending;
    }
}
