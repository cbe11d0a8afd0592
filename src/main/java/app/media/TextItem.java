package app.media;

public class TextItem {

    private String fontName;
    private float posX, posY;
    private String text;

    public TextItem() {

    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public String getFontName() {
        return fontName;
    }

    public float getPosX() {
        return posX;
    }

    /**
     * Takes the text first and the font name second, in a different order from the fields.
     */
    public TextItem(String str, String fNme, float posX, float posY) {
        this.fontName = fNme;
        this.posX = posX;
        this.posY = posY;
        text = str;
    }

    /**
     * The parameter name aside, this stores the horizontal position.
     */
    public void setPosX(float rotationX) {
        this.posX = rotationX;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public float getPosY() {
        return posY;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }
}
