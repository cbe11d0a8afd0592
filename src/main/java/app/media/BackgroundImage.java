package app.media;

/**
 * One tile of the background picker: a bundled thumbnail, the file it downloads as, and where that
 * file is once it is on the device (null until then).
 */
public class BackgroundImage {
    public String fileName;
    public String path;
    public int imageResId;
    public String url;
    public boolean downloading = false;

    /**
     * url is fixed here, so a later change of ServerConfig.baseUrl does not reach existing tiles.
     */
    public BackgroundImage(String fileName, String path, int imageResId) {
        this.fileName = fileName;
        this.path = path;
        this.imageResId = imageResId;
        // The file is served under the download server's root by its own name.
        this.url = ServerConfig.baseUrl + fileName;
    }
}
