package app.media;

import okhttp3.Call;
import okhttp3.EventListener;

public final class ForwardingListener implements EventListener.Factory {
    private final EventListener owner;

    public ForwardingListener(EventListener listener) {
        this.owner = listener;
    }

    @Override
    public final EventListener create(Call httpCall) {
        // Returns the same owner instance for all calls.
        return this.owner;
    }
}
