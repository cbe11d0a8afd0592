/*
 * Declares an interceptor that turns a request into a Response through a Chain. The Chain exposes
 * the current request and forwards a request onward with proceed. It also reports the connect,
 * read and write timeouts and returns a Chain with adjusted ones.
 */
package app.media;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import okhttp3.Connection;
import okhttp3.Request;
import okhttp3.Response;

public interface Interceptor {

    Response intercept(Chain chain) throws IOException;

    interface Chain {
        Request getRequest();

        Response proceed(Request request) throws IOException;

        HttpCall call();

        int getConnectTimeout();

        Chain connectTimeout(int timeout, TimeUnit unit);

        int getReadTimeout();

        Chain readTimeout(int timeout, TimeUnit unit);

        int getWriteTimeout();

        Chain writeTimeout(int timeout, TimeUnit unit);

        /**
         * May return null when the chain has no Connection.
         */
        @Nullable
        Connection getConnection();
    }
}
