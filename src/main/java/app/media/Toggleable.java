/*
 * Contract for an item whose on/off state can be set and read.
 */
package app.media;

public interface Toggleable {
    boolean setChecked(boolean checked);
    boolean isChecked();
}
