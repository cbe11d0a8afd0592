package app.media;

/**
 * A device image offered in the picker. dateMillis is its date added in milliseconds, folderId its
 * MediaStore bucket, dateKey the key of its date section, and selectCount how many times it is in
 * the selection.
 */
public class ImageItem {
    public int id;
    public String path;
    public long dateMillis;
    public long folderId;
    public String dateKey;
    public boolean invalid = false;
    public int selectCount = 0;

    /**
     * Leaves dateKey null and dateMillis 0; selectCount can exceed 1 for an image chosen twice.
     */
    public ImageItem(int id, String path) {
        this.id = id;
        this.path = path;
    }
}
