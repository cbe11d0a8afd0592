package app.media;

import java.io.IOException;

/**
 * fetch reports I/O failure by throwing IOException. release is a separate call.
 */
public interface Fetcher {
    FetchResult fetch() throws IOException;
    void release();
}
