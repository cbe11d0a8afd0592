/*
 * Continues the interceptor chain with the same request and transmitter, after opening a new
 * exchange from the transmitter. The chain must be a RealInterceptorChain.
 */
package okhttp3.internal.connection;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.RealInterceptorChain;

public final class BridgeInterceptor implements Interceptor {
    public final OkHttpClient client;

    public BridgeInterceptor(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The chain must be a RealInterceptorChain, or these casts throw ClassCastException.
        Request request = ((RealInterceptorChain) chain).request();
        Transmitter transmitter = ((RealInterceptorChain) chain).transmitter();
        // The exchange is created before proceeding so later interceptors receive it. Its flag is
        // false only when the method string is exactly "GET".
        return ((RealInterceptorChain) chain).proceed(request, transmitter, transmitter.newExchange(chain, !request.method().equals("GET")));
    }
}
