package app.media;

/**
 * A music file offered in the music picker: a device track, a recent track, or one of the default
 * tracks, which stays remote (isRemote) until it is downloaded to outputPath.
 */
public class MusicItem {
    /**
     * Download address of the default tracks, %s being the file name. It is a setting: the host
     * is a placeholder until a server is configured here.
     */
    public static String downloadUrlFormat = "http://api.example:8080/%s";

    public long id;
    public String title;
    public String path;
    public String artist;
    public long duration;
    public long albumId;
    /**
     * This stays empty unless the constructor with a file name fills it, which is how a download
     * is told apart from a bundled copy.
     */
    public String url = "";
    public String outputPath;
    public boolean isRemote = false;
    public boolean downloading = false;

    public MusicItem(long id, String title, String path, long duration) {
        this.id = id;
        this.title = title;
        this.path = path;
        this.duration = duration;
    }

    /**
     * The bundled default track: no path and an empty url, so it is copied from the raw resource
     * instead of downloaded.
     */
    public MusicItem(long id, String title) {
        this.id = id;
        this.title = title;
        // The track is marked remote although it is bundled, so it takes the same download request
        // path as the downloadable tracks.
        this.isRemote = true;
    }

    /**
     * A default track still to be downloaded from the download address.
     */
    public MusicItem(long id, String title, String fileName) {
        this.id = id;
        this.title = title;
        // The format is read once, here. Changing downloadUrlFormat later leaves items already
        // made unchanged.
        this.url = String.format(downloadUrlFormat, fileName);
        this.isRemote = true;
    }

    public MusicItem(long id, String title, String path, String artist, long duration, long albumId) {
        this(id, title, path, duration);
        this.artist = artist;
        this.albumId = albumId;
    }
}
