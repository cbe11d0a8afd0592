package app.media;

public final class ForwardingListener implements EventListener.Factory {
    private final EventListener owner;

    public ForwardingListener(EventListener listener) {
        this.owner = listener;
    }

    @Override
    public final EventListener create(HttpCall httpCall) {
        // Every call passes the call to access$700 with owner, then returns that same owner
        // instance for all calls.
        EventListener.access$700(this.owner, httpCall);

        return this.owner;
    }
}
