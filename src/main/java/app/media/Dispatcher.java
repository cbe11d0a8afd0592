package app.media;

import java.io.IOException;

import javax.annotation.Nullable;

public interface Dispatcher {
    /**
     * Passes both arguments unchanged to RequestHelper.execute; the result may be null.
     */
    public static final Dispatcher DEFAULT = new Dispatcher() {
        @Override
        @Nullable
        public final HttpRequest dispatch(@Nullable HttpRequest2 httpRequest2, HttpResponse httpResponse) throws IOException {
            return RequestHelper.execute(httpRequest2, httpResponse);
        }
    };

    @Nullable
    HttpRequest dispatch(@Nullable HttpRequest2 httpRequest2, HttpResponse httpResponse) throws IOException;
}
