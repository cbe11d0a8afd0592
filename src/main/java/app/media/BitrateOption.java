package app.media;

/**
 * One row of a single-choice list (ListChoiceDialog): the title shown, the value it stands for
 * (a bitrate, a frame rate or a duration) and whether it is the chosen row.
 */
public class BitrateOption {
    public String title;
    /**
     * The unit of value depends on which list the row belongs to.
     */
    public int value;
    public boolean selected;

    public BitrateOption(String title, int value, boolean selected) {
        this.title = title;
        this.value = value;
        this.selected = selected;
    }
}
