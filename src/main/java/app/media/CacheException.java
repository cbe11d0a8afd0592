/*
 * A final IOException subclass that adds no fields or methods of its own.
 */
package app.media;

import java.io.IOException;

public final class CacheException extends IOException {
}
