package app.media;

/**
 * Audio of an export: the music clips to be played one after another under the slideshow.
 */
public class AudioCapture {

    /**
     * One music clip of the export: the file, its trim start and end (ms), and how long it plays
     * (ms), which can be shorter or longer than the trim.
     */
    public static class ClipSegment {
        public String path;
        public long startPosition;
        public long endPosition;
        public long duration;

        public ClipSegment(String path, long startPosition, long endPosition, long duration) {
            this.path = path;
            this.startPosition = startPosition;
            this.endPosition = endPosition;
            this.duration = duration;
        }
    }
}
