/*
 * Mutable holder for a piece of text, its font name and an x/y position, filled either by the
 * four-argument constructor or by the no-argument constructor plus setters.
 */
package app.media;

public class TextItem {

    private String fontName;
    private float posX, posY;
    private String text;

    /**
     * Leaves every field at its default: null text and font, zero position.
     */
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

    public TextItem(String text, String fontName, float posX, float posY) {
        this.fontName = fontName;
        this.posX = posX;
        this.posY = posY;
        this.text = text;
    }

    public void setPosX(float posX) {
        this.posX = posX;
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
