package app.media;

/**
 * One slide of a saved draft, as stored in the effects table: its image, the index of its
 * transition, its duration in seconds and its filter index.
 */
public class Effect {
    public int id;
    public int draftId;
    /**
     * An index into the transitions, as stored in the effects table.
     */
    public int transitionId;
    public String imagePath;
    /**
     * In seconds, as stored in the effects table.
     */
    public long duration;
    public int filter;

    public Effect(int id, int draftId, int transitionId, String imagePath, long duration, int filter) {
        this.id = id;
        this.draftId = draftId;
        this.transitionId = transitionId;
        this.imagePath = imagePath;
        this.duration = duration;
        this.filter = filter;
    }
}
