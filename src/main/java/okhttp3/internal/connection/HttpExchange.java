/*
 * Drives one HTTP exchange over an ExchangeCodec and reports each stage to the call's
 * EventListener. Header and body operations delegate to the codec; on IOException they report
 * requestFailed or responseFailed, record the failure with the ExchangeFinder and the connection,
 * and rethrow. The request body sink and response body source wrap the codec's streams and count
 * bytes against the declared content length. Each stream passes its completion or failure to
 * finishOrFail exactly once, which fires the matching end or failed event and tells the
 * transmitter that side of the exchange is done.
 */
package okhttp3.internal.connection;

import java.io.IOException;
import java.net.ProtocolException;
import java.net.SocketException;

import javax.annotation.Nullable;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Internal;
import okhttp3.internal.http.ExchangeCodec;
import okhttp3.internal.http.RealResponseBody;
import okhttp3.internal.ws.RealWebSocket;
import okio.Buffer;
import okio.ForwardingSink;
import okio.ForwardingSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

public final class HttpExchange {
    /**
     * The call's OkHttp exchange: its Transmitter knows only that one, so this exchange's messages
     * are reported done to the Transmitter as that one's.
     */
    final Exchange exchange;
    final Call call;
    /**
     * Receives every request and response event; on failure it gets requestFailed or
     * responseFailed in place of the matching end event.
     */
    final EventListener eventListener;
    /**
     * Told of each failure that goes through trackFailure, together with the connection.
     */
    final ExchangeFinder finder;
    /**
     * Performs all wire I/O; the connection is fetched from it on each use rather than stored
     * here.
     */
    final ExchangeCodec codec;

    /**
     * False until createRequestBodySink sets it from its duplex argument.
     */
    private boolean duplex;

    final class ResponseBodySource extends ForwardingSource {

        /**
         * Length reported by the codec, or -1 when unknown, which disables both the overflow check
         * and the early completion in read.
         */
        private final long contentLength;

        private long bytesReceived;
        private boolean closed;

        /**
         * Set by the first completeBody call, so the outcome reaches finishOrFail once only,
         * whether the body ends by reaching its length, by end of stream, by close or by failure.
         */
        private boolean completed;

        ResponseBodySource(Source source, long contentLength) {
            super(source);
            this.contentLength = contentLength;
            // An empty body counts as complete before any read, so its events fire even if the
            // caller never reads or closes it.
            if (contentLength == 0) {
                completeBody(null);
            }
        }

        @Override
        public void close() throws IOException {
            // closed is set before the delegate is closed, so a second close does nothing even
            // after a failure; closing early reports responseBodyEnd with the bytes read so far.
            if (!this.closed) {
                this.closed = true;
                try {
                    super.close();
                    completeBody(null);
                } catch (IOException e) {
                    throw completeBody(e);
                }
            }
        }

        @Nullable
        IOException completeBody(@Nullable IOException e) {
            // Later calls return the given exception unchanged and report nothing.
            if (this.completed) {
                return e;
            }
            this.completed = true;
            return HttpExchange.this.finishOrFail(this.bytesReceived, true, false, e);
        }

        @Override
        public long read(Buffer buffer, long byteCount) throws IOException {
            if (!this.closed) {
                try {
                    long result = delegate().read(buffer, byteCount);
                    if (result == -1) {
                        completeBody(null);
                        return -1;
                    }
                    // Example with contentLength 100: after 60 bytes, a read of 40 makes total
                    // 100, completes the body and returns 40, and a later -1 finds completed set
                    // and reports nothing. A read of 50 instead makes 110 and throws
                    // ProtocolException, which the catch below passes through completeBody as a
                    // response failure.
                    long total = this.bytesReceived + result;
                    long expected = this.contentLength;
                    if (expected == -1 || total <= expected) {
                        this.bytesReceived = total;
                        if (total == expected) {
                            completeBody(null);
                        }
                        return result;
                    }
                    throw new ProtocolException("expected " + this.contentLength + " bytes but received " + total);
                } catch (IOException e) {
                    throw completeBody(e);
                }
            } else {
                // Reading after close fails outside the try, so no event is reported.
                throw new IllegalStateException("closed");
            }
        }
    }

    public HttpExchange(Exchange exchange, Call call, EventListener eventListener, ExchangeFinder finder, ExchangeCodec codec) {
        this.exchange = exchange;
        this.call = call;
        this.eventListener = eventListener;
        this.finder = finder;
        this.codec = codec;
    }

    public void reportResponseHeadersStart() {
        this.eventListener.responseHeadersStart(this.call);
    }

    public void noNewStreams() {
        this.codec.connection().noNewExchanges();
    }

    /**
     * Marks both sides done with a byte count of -1, so requestBodyEnd and responseBodyEnd both
     * fire with -1 rather than a real count.
     */
    public void finishExchange() {
        finishOrFail(-1, true, true, null);
    }

    public RealConnection getConnection() {
        return this.codec.connection();
    }

    public boolean getDuplex() {
        return this.duplex;
    }

    public void timeoutEarlyExit() {
        this.exchange.timeoutEarlyExit();
    }

    public Headers trailers() throws IOException {
        return this.codec.trailers();
    }

    public void flushRequest() throws IOException {
        try {
            this.codec.flushRequest();
        } catch (IOException e) {
            this.eventListener.requestFailed(this.call, e);
            trackFailure(e);
            throw e;
        }
    }

    /**
     * Tells the transmitter the request side is done without firing requestBodyEnd or tracking a
     * failure, unlike completion through RequestBodySink.
     */
    public void closeRequestBody() {
        this.exchange.transmitter.exchangeMessageDone(this.exchange, true, false, null);
    }

    public void finishRequest() throws IOException {
        try {
            this.codec.finishRequest();
        } catch (IOException e) {
            this.eventListener.requestFailed(this.call, e);
            trackFailure(e);
            throw e;
        }
    }

    public void writeRequestHeaders(Request httpRequest) throws IOException {
        try {
            this.eventListener.requestHeadersStart(this.call);
            this.codec.writeRequestHeaders(httpRequest);
            this.eventListener.requestHeadersEnd(this.call, httpRequest);
        } catch (IOException e) {
            this.eventListener.requestFailed(this.call, e);
            trackFailure(e);
            throw e;
        }
    }

    /**
     * The streams come from the connection and are tied to the wrapped OkHttp exchange, not to
     * this object.
     */
    public RealWebSocket.Streams getWebSocketStreams() throws SocketException {
        this.exchange.timeoutEarlyExit();
        return this.codec.connection().newWebSocketStreams(this.exchange);
    }

    /**
     * Marks both sides done without an exception and without listener events; cancelExchange, by
     * contrast, only cancels the codec and tells the transmitter nothing.
     */
    public void cancel() {
        this.codec.cancel();
        this.exchange.transmitter.exchangeMessageDone(this.exchange, true, true, null);
    }

    public void reportResponseHeadersEnd(Response httpResponse) {
        this.eventListener.responseHeadersEnd(this.call, httpResponse);
    }

    /**
     * The request must have a body; its content length, -1 if unknown, bounds every write to the
     * returned sink.
     */
    public Sink createRequestBodySink(Request httpRequest, boolean duplex) throws IOException {
        this.duplex = duplex;
        long contentLength = httpRequest.body().contentLength();
        this.eventListener.requestBodyStart(this.call);
        return new RequestBodySink(this.codec.createRequestBody(httpRequest, contentLength), contentLength);
    }

    @Nullable
    public Response.Builder readResponseHeaders(boolean expectContinue) throws IOException {
        try {
            // A non-null builder is linked to the wrapped exchange through Internal.instance, so
            // the Response built from it carries that exchange; a null from the codec is returned
            // as is.
            Response.Builder builder = this.codec.readResponseHeaders(expectContinue);
            if (builder != null) {
                Internal.instance.initExchange(builder, this.exchange);
            }
            return builder;
        } catch (IOException e) {
            this.eventListener.responseFailed(this.call, e);
            trackFailure(e);
            throw e;
        }
    }

    public ResponseBody openResponseBody(Response httpResponse) throws IOException {
        try {
            this.eventListener.responseBodyStart(this.call);
            String contentType = httpResponse.header("Content-Type");
            // The same reported length sizes RealResponseBody and limits ResponseBodySource, so a
            // body longer than declared surfaces as a ProtocolException while reading; failures
            // while opening are reported here but never reach the transmitter.
            long contentLength = this.codec.reportedContentLength(httpResponse);
            Source source = this.codec.openResponseBodySource(httpResponse);
            ResponseBodySource bodySource = new ResponseBodySource(source, contentLength);
            return new RealResponseBody(contentType, contentLength, Okio.buffer(bodySource));
        } catch (IOException e) {
            this.eventListener.responseFailed(this.call, e);
            trackFailure(e);
            throw e;
        }
    }

    public void cancelExchange() {
        this.codec.cancel();
    }

    /**
     * Feeds one failure to both the finder and the connection.
     */
    void trackFailure(IOException e) {
        this.finder.trackFailure();
        this.codec.connection().trackFailure(e);
    }

    // Reports the end (or failure) of the request and/or response body and hands the result to the transmitter.
    @Nullable
    IOException finishOrFail(long bytesRead, boolean responseDone, boolean requestDone, @Nullable IOException e) {
        // bytesRead goes to requestBodyEnd and responseBodyEnd alike, so with both flags set both
        // events fire with the same count; the body streams throw whatever exception the
        // transmitter returns.
        if (e != null) {
            trackFailure(e);
        }
        if (requestDone) {
            if (e != null) {
                this.eventListener.requestFailed(this.call, e);
            } else {
                this.eventListener.requestBodyEnd(this.call, bytesRead);
            }
        }
        if (responseDone) {
            if (e != null) {
                this.eventListener.responseFailed(this.call, e);
            } else {
                this.eventListener.responseBodyEnd(this.call, bytesRead);
            }
        }
        return this.exchange.transmitter.exchangeMessageDone(this.exchange, requestDone, responseDone, e);
    }

    private final class RequestBodySink extends ForwardingSink {

        /**
         * -1 means an unknown length and lifts the limits in both write and close.
         */
        private long contentLength;

        private long bytesWritten;

        private boolean completed;

        private boolean closed;

        RequestBodySink(Sink delegate, long contentLength) {
            super(delegate);
            this.contentLength = contentLength;
        }

        @Nullable
        private IOException completeBody(@Nullable IOException e) {
            if (this.completed) {
                return e;
            }
            // Ensures the request outcome reaches finishOrFail once, whichever of write, flush or
            // close ends the body first.
            this.completed = true;
            return HttpExchange.this.finishOrFail(this.bytesWritten, false, true, e);
        }

        @Override
        public void write(Buffer buffer, long byteCount) throws IOException {
            if (!this.closed) {
                long expected = this.contentLength;
                // Example with contentLength 10 after 8 bytes: a write of 2 goes through and makes
                // 10; a write of 5 would make 13 and throws ProtocolException before writing,
                // outside the try, so nothing reaches completeBody and the sink stays open.
                if (expected == -1 || this.bytesWritten + byteCount <= expected) {
                    try {
                        super.write(buffer, byteCount);
                        // Counted only after the delegate accepts the bytes, so a failed write
                        // leaves the count unchanged.
                        this.bytesWritten += byteCount;
                    } catch (IOException e) {
                        throw completeBody(e);
                    }
                } else {
                    throw new ProtocolException("expected " + this.contentLength + " bytes but received " + (this.bytesWritten + byteCount));
                }
            } else {
                throw new IllegalStateException("closed");
            }
        }

        @Override
        public void close() throws IOException {
            if (!this.closed) {
                this.closed = true;
                long expected = this.contentLength;
                // A short body still marks the sink closed, but it throws without closing the
                // delegate or reporting completion.
                if (expected == -1 || this.bytesWritten == expected) {
                    try {
                        super.close();
                        completeBody(null);
                    } catch (IOException e) {
                        throw completeBody(e);
                    }
                } else {
                    throw new ProtocolException("unexpected end of stream");
                }
            }
        }

        @Override
        public void flush() throws IOException {
            // Flush does not check closed; a failure here completes the body as failed, the same
            // as a write failure.
            try {
                super.flush();
            } catch (IOException e) {
                throw completeBody(e);
            }
        }
    }
}
