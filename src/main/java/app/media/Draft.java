package app.media;

public class Draft {
    public boolean hidden = false;
    public boolean enabled = false;

    public int startIndex;
    public int endIndex;
    public long timestamp;
    public int count;
    public String name;
    public int flags;
    public String path;
    public long size;

    /**
     * The constructor never sets hidden, so it stays false. formatedSize is stored in label, next
     * to the numeric size.
     */
    public Draft(int startIndex, int endIndex, long timestamp, int count, String name, int flags, String path, long size, boolean enabled, String formatedSize) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.timestamp = timestamp;
        this.count = count;
        this.name = name;
        this.flags = flags;
        this.path = path;
        this.size = size;
        this.enabled = enabled;
        this.label = formatedSize;
    }

    public String label;
}
