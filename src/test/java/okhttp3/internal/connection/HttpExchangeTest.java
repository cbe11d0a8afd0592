/*
 * Runs a real OkHttp interceptor chain against MockWebServer. The last interceptor does the server
 * round trip through HttpExchange, and the test checks the response body, the EventListener events
 * and connection reuse. The call is driven by hand in this order: the Transmitter prepares for the
 * request, BridgeInterceptor and CALL_SERVER run, and then noMoreExchanges ends the call. Only
 * after that is the connection released to the pool, where a second, ordinary call picks it up.
 */
package okhttp3.internal.connection;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.RealInterceptorChain;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;

/** The app's copy of OkHttp's Exchange, doing the server exchange of a real chain. */
public class HttpExchangeTest {

    /** The last interceptor of the chain (OkHttp's CallServerInterceptor's place), through HttpExchange. */
    private static final Interceptor CALL_SERVER = chain -> {
        // Casts to RealInterceptorChain to reach the exchange, whose call, listener, finder and
        // codec are used to build HttpExchange.
        Exchange exchange = ((RealInterceptorChain) chain).exchange();
        HttpExchange http = new HttpExchange(exchange, exchange.call, exchange.eventListener, exchange.finder, exchange.codec);
        Request request = chain.request();
        // Steps follow wire order: write the headers, close the empty request body, flush, and
        // only then read the response.
        http.writeRequestHeaders(request);
        http.closeRequestBody();
        http.finishRequest();
        http.reportResponseHeadersStart();
        // The false argument says no 100-continue response is expected, which fits a GET with no
        // body.
        Response response = http.readResponseHeaders(false).request(request).build();
        http.reportResponseHeadersEnd(response);
        // openResponseBody wraps the body, so reading it to the end reports responseBodyEnd with
        // the byte count.
        return response.newBuilder().body(http.openResponseBody(response)).build();
    };

    @Test
    public void exchangeReadsTheResponseReportsItsEventsAndHandsTheConnectionBack() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("hello"));
            server.enqueue(new MockResponse().setBody("again"));
            List<String> events = new ArrayList<>();
            // The listener records only these three events, in the order they happen.
            OkHttpClient client = new OkHttpClient.Builder().eventListenerFactory(call -> new EventListener() {
                @Override
                public void requestHeadersEnd(Call call, Request request) {
                    events.add("request " + request.url().encodedPath());
                }

                @Override
                public void responseBodyEnd(Call call, long byteCount) {
                    events.add("body " + byteCount);
                }

                @Override
                public void connectionReleased(Call call, okhttp3.Connection connection) {
                    events.add("released");
                }
            }).build();
            Request request = new Request.Builder().url(server.url("/greeting")).build();
            Call call = client.newCall(request);
            Transmitter transmitter = new Transmitter(client, call);
            transmitter.prepareToConnect(request);
            List<Interceptor> interceptors = Arrays.asList(new BridgeInterceptor(client), CALL_SERVER);
            // Starts at index 0 with 10 s connect, read and write timeouts.
            try (Response response = new RealInterceptorChain(interceptors, transmitter, null, 0, request, call,
                    10_000, 10_000, 10_000).proceed(request)) {
                // The body "hello" is 5 bytes, which gives the "body 5" event.
                assertEquals("hello", response.body().string());
            }
            // As a call ends its chain; the connection goes back only once the exchange is done.
            transmitter.noMoreExchanges(null);
            assertEquals(Arrays.asList("request /greeting", "body 5", "released"), events);
            // Sequence number 0 means this was the first request on its connection.
            assertEquals(0, server.takeRequest().getSequenceNumber());

            try (Response response = client.newCall(request).execute()) {
                assertEquals("again", response.body().string());
            }
            // The second call found the first one's connection in the pool.
            assertEquals(1, server.takeRequest().getSequenceNumber());
        }
    }
}
