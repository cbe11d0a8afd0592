/*
 * Runs the app's own versions of OkHttp and Okio pieces among real OkHttp classes and against a
 * MockWebServer on this machine. The pieces are an event-listener factory used in a hand-driven
 * interceptor chain, the HTTP/1.1 request-line builder, an exception that gathers several
 * IOExceptions, and a helper that moves bytes between a FileChannel and Okio buffers. Only the
 * first test uses the network; the last writes to a temporary file.
 */
package app.media;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.Proxy;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.BridgeInterceptor;
import okhttp3.internal.connection.Transmitter;
import okhttp3.internal.http.CallServerInterceptor;
import okhttp3.internal.http.RealInterceptorChain;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** The app's copies of OkHttp and Okio pieces, run on OkHttp against a server on this machine. */
public class OkHttpCopiesTest {
    /**
     * Gives each test a fresh directory that JUnit deletes afterwards.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void connectInterceptorOpensTheExchangeOfARealChain() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // Responses are served in the order they are queued: the first goes to the hand-driven
            // chain, the second to a plain execute.
            server.enqueue(new MockResponse().setBody("hello"));
            server.enqueue(new MockResponse().setBody("again"));
            List<Call> connected = new ArrayList<>();
            EventListener listener = new EventListener() {
                @Override
                public void connectionAcquired(Call call, Connection connection) {
                    connected.add(call);
                }
            };
            // The listener reaches the client only through ForwardingListener, so the final check
            // shows that the factory hands events on for both calls.
            OkHttpClient client = new OkHttpClient.Builder().eventListenerFactory(new ForwardingListener(listener)).build();
            Request request = new Request.Builder().url(server.url("/greeting")).build();
            Call call = client.newCall(request);
            // The chain is driven by hand rather than through execute. It gets a Transmitter
            // created for the call and prepared for the request before the chain is built.
            Transmitter transmitter = new Transmitter(client, call);
            transmitter.prepareToConnect(request);
            List<Interceptor> interceptors = Arrays.asList(new BridgeInterceptor(client), new CallServerInterceptor(false));
            // Starts at interceptor index 0 with no exchange and three 10,000 ms timeouts.
            try (Response response = new RealInterceptorChain(interceptors, transmitter, null, 0, request, call,
                    10_000, 10_000, 10_000).proceed(request)) {
                assertEquals("hello", response.body().string());
            }
            assertEquals("/greeting", server.takeRequest().getPath());

            Call second = client.newCall(request);
            try (Response response = second.execute()) {
                assertEquals("again", response.body().string());
            }
            // Both the hand-driven call and the executed one acquired a connection, in that order.
            assertEquals(Arrays.asList(call, second), connected);
        }
    }

    @Test
    public void requestLineUsesTheFullUrlOnlyThroughAnHttpProxy() {
        Request request = new Request.Builder().url("http://example.test/a%20b/c?q=1&r").build();
        // A direct request line has only the encoded path and query; through an HTTP proxy it has
        // the whole URL, scheme and host included. The %20 stays encoded in both.
        assertEquals("GET /a%20b/c?q=1&r HTTP/1.1", HttpRequestLines.buildRequestLine(request, Proxy.Type.DIRECT));
        assertEquals("GET http://example.test/a%20b/c?q=1&r HTTP/1.1", HttpRequestLines.buildRequestLine(request, Proxy.Type.HTTP));
    }

    @Test
    public void ioRuntimeExceptionKeepsTheFirstAndLastFailures() {
        IOException first = new IOException("route 1");
        IOException second = new IOException("route 2");
        IOException third = new IOException("route 3");
        // The first exception is the cause and stays first. Each added one becomes the last and is
        // attached to the first as suppressed, in order, so none is lost.
        IoRuntimeException e = new IoRuntimeException(first);
        e.addException(second);
        e.addException(third);
        assertSame(first, e.getFirstException());
        assertSame(third, e.getLastException());
        assertSame(first, e.getCause());
        assertEquals(Arrays.asList(second, third), Arrays.asList(first.getSuppressed()));
    }

    @Test
    public void channelTransferWritesAndReadsBytesAtAFilePosition() throws Exception {
        File file = folder.newFile("cache");
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw"); FileChannel channel = raf.getChannel()) {
            ChannelTransfer transfer = new ChannelTransfer(channel);
            // Writes all 10 bytes of "headerbody" from offset 0.
            transfer.transferFrom(0, new Buffer().writeUtf8("headerbody"), 10);
            Buffer body = new Buffer().writeUtf8("BODY!");
            // Takes 4 bytes from the buffer and writes them over offsets 6 to 9, which leaves "!"
            // in the buffer and "headerBODY" in the file.
            transfer.transferFrom(6, body, 4);
            assertEquals("!", body.readUtf8());

            Buffer read = new Buffer();
            // Reads 8 bytes from offset 2, which are offsets 2 to 9: "aderBODY".
            transfer.transferTo(2, read, 8);
            assertEquals("aderBODY", read.readUtf8());
        }
        // Checked after the channel is closed, so the bytes are on disk.
        assertArrayEquals("headerBODY".getBytes(), java.nio.file.Files.readAllBytes(file.toPath()));
    }
}
