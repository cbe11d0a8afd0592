package app.media;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okio.Timeout;

/**
 * A request prepared for execution.
 */
public interface HttpCall extends Cloneable {

    /**
     * Returns the request that originated this call.
     */
    Request request();

    /**
     * Returns the timeout of this call.
     */
    Timeout timeout();

    /**
     * Invokes the request immediately and blocks until the response is available.
     *
     * @throws IOException if the call fails
     */
    Response execute() throws IOException;

    /**
     * Schedules the request and delivers the result to the given callback.
     *
     * @param callback the callback to deliver the result to.
     */
    void enqueue(Callback callback);

    /**
     * Cancels the call.
     */
    void cancel();

    /**
     * Returns true if this call has been executed.
     */
    boolean isExecuted();

    /**
     * Returns true if this call has been cancelled.
     */
    boolean isCanceled();

    /**
     * Creates a new copy of this call.
     */
    HttpCall clone();

    /**
     * A factory for creating new {@link HttpCall calls}.
     */
    interface CallFactory {

        /**
         * Creates a call for the given request.
         *
         * @param request to create a call for.
         * @return the created call.
         */
        HttpCall newCall(Request request);

    }

}
