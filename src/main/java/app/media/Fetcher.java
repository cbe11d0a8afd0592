/*
 * Contract for an object that hands out an okio Sink and later releases it.
 */
package app.media;

import java.io.IOException;

import okio.Sink;

public interface Fetcher {
    Sink fetch() throws IOException;
    void release();
}
