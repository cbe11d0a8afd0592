package app.media;

import java.io.IOException;

import javax.annotation.Nullable;

/**
 * get and put may return null. Every method except update, evictAll and trackResponse may throw
 * IOException.
 */
public interface ResponseCache {

    @Nullable
    HttpResponse get(HttpRequest request) throws IOException;


    @Nullable
    Fetcher put(HttpResponse response) throws IOException;


    void remove(HttpRequest request) throws IOException;


    void update(HttpResponse cached, HttpResponse network);


    void evictAll();


    void trackResponse(CacheTracker responseWriter);
}
