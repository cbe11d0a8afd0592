package app.media;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * An image folder (MediaStore bucket) of the picker, with its images.
 */
public class Folder {
    public long id;
    public String name;
    public String thumbPath;
    public long dateAdded;
    /**
     * Starts empty; listImageFolders appends each existing image in the order its query returns
     * them.
     */
    public List<ImageItem> images = new ArrayList<>();

    public Folder(long id, String name, String thumbPath) {
        this.id = id;
        this.name = name;
        this.thumbPath = thumbPath;
    }

    /**
     * Newest folder first, by the date of its first image.
     */
    public static class MediaFolderComparator implements Comparator<Folder> {
        @Override
        public int compare(Folder a, Folder b) {
            // The arguments are swapped for newest first, and Long.compare avoids the overflow a
            // subtraction could give. A folder whose dateAdded is still 0 sorts last.
            return Long.compare(b.dateAdded, a.dateAdded);
        }
    }
}
