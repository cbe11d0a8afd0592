/*
 * Describes an HTTP response cache keyed by OkHttp Requests, whose entries are read, written,
 * replaced from a newer network Response or dropped. get and put may return null, and get, put and
 * remove can throw IOException.
 */
package app.media;

import java.io.IOException;

import javax.annotation.Nullable;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.cache.CacheStrategy;

public interface ResponseCache {

    @Nullable
    Response get(Request request) throws IOException;


    @Nullable
    Fetcher put(Response response) throws IOException;


    void remove(Request request) throws IOException;


    void update(Response cached, Response network);


    void evictAll();


    void trackResponse(CacheStrategy cacheStrategy);
}
