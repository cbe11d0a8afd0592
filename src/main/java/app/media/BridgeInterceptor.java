package app.media;

import java.io.IOException;

public final class BridgeInterceptor implements Interceptor {
    public final Client client;

    public BridgeInterceptor(Client client) {
        this.client = client;
    }

    @Override
    public HttpResponse intercept(Chain chain) throws IOException {
        // The chain must be a RealChain, or these casts throw ClassCastException.
        HttpRequest request = ((RealChain) chain).getRequest();
        Exchange exchange = ((RealChain) chain).getExchange();
        // The comparison is case-sensitive, so every method other than exactly "GET" passes true.
        return ((RealChain) chain).proceed(request, exchange, exchange.connect(chain, !request.getMethod().equals("GET")));
    }
}
