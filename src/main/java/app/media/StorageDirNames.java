package app.media;

/**
 * Folders of the app under the external storage root, all inside the app folder that also holds
 * the exported videos (MediaUtils.getVideoDirPath) and the database.
 */
public class StorageDirNames {
    // Images the app makes itself for a slideshow; drafts delete them with the draft.
    public static final String APP_DATA_DIR = "LoveVideoMaker/.data";
    public static final String CACHE_DIR = "LoveVideoMaker/.cache";
    // Downloaded background images.
    public static final String BACKGROUND_DIR = "LoveVideoMaker/.background";
    // The default video frame.
    public static final String FRAME_DIR = "LoveVideoMaker/.frame";
    public static final String TEMP_DIR = "LoveVideoMaker/.temp";
    // The default and downloaded music.
    public static final String MUSIC_DIR = "LoveVideoMaker/.music";
}
