/*
 * Declares a callback that turns an optional route and a received response into an optional
 * follow-up request. DEFAULT passes both arguments unchanged to RequestHelper.execute.
 */
package app.media;

import java.io.IOException;

import javax.annotation.Nullable;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public interface Dispatcher {
    public static final Dispatcher DEFAULT = new Dispatcher() {
        @Override
        @Nullable
        public final Request dispatch(@Nullable Route route, Response response) throws IOException {
            return RequestHelper.execute(route, response);
        }
    };

    @Nullable
    Request dispatch(@Nullable Route route, Response response) throws IOException;
}
