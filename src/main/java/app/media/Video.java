package app.media;

/**
 * An exported video as stored in the videos table. The lists sort it by the static sortBy and
 * sortOrder, which the screens load from the settings before they sort.
 */
public class Video implements Comparable<Video> {
    // sortBy: 1 = time, 0 = title; sortOrder: 0 = ascending, 1 = descending.
    public static int sortBy = 1;
    /**
     * Both are static, so every list shares them. Changing them during a sort gives an
     * inconsistent order.
     */
    public static int sortOrder = 1;

    public int id;
    public String title;
    public String path;
    public long duration;
    public String resolution;
    public long createdAt;
    public boolean selected = false;

    public Video() {
    }

    public Video(int id, String title, String path, long duration, String resolution, long createdAt) {
        this.id = id;
        this.title = title;
        this.path = path;
        this.duration = duration;
        this.resolution = resolution;
        this.createdAt = createdAt;
    }

    @Override
    public int compareTo(Video other) {
        int result;
        if (sortBy == 1) {
            result = Long.compare(createdAt, other.createdAt);
        } else {
            // String.valueOf turns a null title into "null", so a null title sorts as that word
            // instead of throwing.
            result = String.valueOf(title).compareToIgnoreCase(String.valueOf(other.title));
        }
        // The default sortBy 1 with sortOrder 1 puts the newest video first.
        return sortOrder == 1 ? -result : result;
    }
}
