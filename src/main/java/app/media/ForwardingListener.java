/*
 * Wraps one OkHttp EventListener as an EventListener.Factory and ignores the call argument. The
 * listener therefore receives events from every call, including calls that run at the same time.
 */
package app.media;

import okhttp3.Call;
import okhttp3.EventListener;

public final class ForwardingListener implements EventListener.Factory {
    private final EventListener listener;

    public ForwardingListener(EventListener listener) {
        this.listener = listener;
    }

    @Override
    public final EventListener create(Call call) {
        // Returns the same listener instance for all calls.
        return this.listener;
    }
}
