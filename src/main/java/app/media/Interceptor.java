package app.media;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import app.media.cc2;

/**
 * Wraps one HTTP exchange. An implementation reads the request from the chain and returns a
 * response or throws IOException.
 */
public interface Interceptor {

    HttpResponse intercept(Chain chain) throws IOException;

    interface Chain {
        HttpRequest getRequest();

        HttpResponse proceed(HttpRequest request) throws IOException;

        HttpCall call();

        int getConnectTimeout();

        /**
         * The timeout setters take a unit, but the getters return bare ints.
         */
        Chain connectTimeout(int timeout, TimeUnit unit);

        int getReadTimeout();

        Chain readTimeout(int timeout, TimeUnit unit);

        int getWriteTimeout();

        Chain writeTimeout(int timeout, TimeUnit unit);

        @Nullable
        cc2 getBody();
    }
}
