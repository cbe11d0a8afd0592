package app.media;

public class Draft {
    public boolean selected = false;
    public boolean exported = false;

    public int id;
    public int videoRatio;
    public long duration;
    public int framePosition;
    public String background;
    public int radiusBlur;
    public String path;
    public long createdAt;

    /**
     * The constructor never sets selected, so it stays false. path is the preview image of the
     * draft (the image_preview column).
     */
    public Draft(int id, int videoRatio, long duration, int framePosition, String background, int radiusBlur, String path, long createdAt, boolean exported, String videoBlendPath) {
        this.id = id;
        this.videoRatio = videoRatio;
        this.duration = duration;
        this.framePosition = framePosition;
        this.background = background;
        this.radiusBlur = radiusBlur;
        this.path = path;
        this.createdAt = createdAt;
        this.exported = exported;
        this.videoBlendPath = videoBlendPath;
    }

    public String videoBlendPath;
}
