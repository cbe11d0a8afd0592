package app.media;

/**
 * A sticker of a saved draft, as stored in the stickers table: its file, its matrix written as a
 * string, and when it is shown (ms). Type 1 is a text sticker, which also keeps a color and a font.
 */
public class StickerItem {
    /**
     * The constructor does not set this; it stays 0 until assigned.
     */
    public int id;
    public int draftId;
    public String fileName;
    public long startTime;
    public long endTime;
    public int type;
    /**
     * For stickers other than type 1, textColor and textFont keep their default of 0.
     */
    public int textColor;
    public int textFont;
    /**
     * There is no setter, so the matrix string is fixed once constructed.
     */
    private String matrix;

    public StickerItem(int draftId, String fileName, String matrix, long startTime, long endTime, int type) {
        this.draftId = draftId;
        this.fileName = fileName;
        this.matrix = matrix;
        this.startTime = startTime;
        this.endTime = endTime;
        this.type = type;
    }

    public String getMatrix() {
        return matrix;
    }
}
