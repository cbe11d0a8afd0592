package app.media;

/**
 * A music track of the slideshow: a file played from startPosition to endPosition (ms). duration
 * is the length that is played, and index is given by MusicPlaylist.addTrack.
 */
public class MusicTrack {
    public int id;
    public int draftId;
    public String title;
    public String path;
    public long startPosition;
    public long endPosition;
    public long duration;
    public int index;

    public MusicTrack(int id, String title, String path, long startPosition, long endPosition, int draftId) {
        this.id = id;
        this.title = title;
        this.path = path;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        // This is computed once, so changing startPosition or endPosition later leaves it stale.
        // For example, 5000 to 35000 ms gives 30000.
        this.duration = endPosition - startPosition;
        this.draftId = draftId;
    }
}
