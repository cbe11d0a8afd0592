/*
 * Has no members, and its private constructor prevents instances.
 */
package app.media;

public final class Utils {
    private Utils() {
    }
}
