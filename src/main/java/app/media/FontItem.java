/*
 * Mutable holder that pairs a title with a subtitle. Both fields are public and also have getters
 * and setters; the no-argument constructor leaves both null.
 */
package app.media;

public class FontItem {
    public String subtitle;
    public String title;

    public FontItem() {
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getTitle() {
        return this.title;
    }

    public FontItem(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
