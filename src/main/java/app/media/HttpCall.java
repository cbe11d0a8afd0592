package app.media;

import java.io.IOException;

/**
 * A request prepared for execution.
 */
public interface HttpCall extends Cloneable {

    /**
     * Returns the request that originated this call.
     */
    HttpRequest request();

    /**
     * Returns the timeout of this call.
     */
    CallTimeout timeout();

    /**
     * Invokes the request immediately and blocks until the response is available.
     *
     * @throws IOException if the call fails
     */
    HttpResponse execute() throws IOException;

    /**
     * Schedules the request and delivers the result to the given callback.
     *
     * @param callback the callback to deliver the result to.
     */
    void enqueue(HttpCallback callback);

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
        HttpCall newCall(HttpRequest request);

    }

}
