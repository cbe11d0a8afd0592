package app.media;

/**
 * A photo saved by the app, as stored in the photos table. The photo list sorts it by its own
 * static fields, loaded from its own settings: sortBy picks the key (1 = time, 0 = title) and
 * sortOrder the direction (0 = ascending, 1 = descending).
 */
public class ImageInfo implements Comparable<ImageInfo> {
    public static int sortBy = 1;
    public static int sortOrder = 1;

    public int id;
    public String title;
    public String path;
    public long createdAt;
    public boolean selected = false;

    public ImageInfo(int id, String title, String path, long createdAt) {
        this.id = id;
        this.title = title;
        this.path = path;
        this.createdAt = createdAt;
    }

    @Override
    public int compareTo(ImageInfo other) {
        int result;
        // Any sortBy other than 1 sorts by title, and any sortOrder other than 1 sorts ascending.
        if (sortBy == 1) {
            result = Long.compare(createdAt, other.createdAt);
        } else {
            // String.valueOf turns a null title into "null", so it sorts as that word instead of
            // throwing.
            result = String.valueOf(title).compareToIgnoreCase(String.valueOf(other.title));
        }
        return sortOrder == 1 ? -result : result;
    }
}
