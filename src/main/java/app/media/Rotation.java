/*
 * Four orientation values: unrotated, then turns named 90, 180, 270.
 */
package app.media;

public enum Rotation {
    NORMAL,
    ROTATION_90,
    ROTATION_180,
    ROTATION_270
}
