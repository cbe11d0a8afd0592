package app.media;

public abstract class Outcome<T> extends EventSource<T> implements EventObserver<T> {

    // returns this when it is already wrapped, otherwise wraps it
    @NeverNull
    public final Outcome<T> wrapIfNeeded() {
        // Returning early keeps an already wrapped outcome from being wrapped a second time.
        if (this instanceof WrappedOutcome) {
            return this;
        }
        // Any other subclass gets a fresh wrapper on every call.
        return new WrappedOutcome<>(this);
    }

    public abstract boolean isComplete();

    public abstract boolean isLoading();

    @MaybeNull
    public abstract Throwable getError();

    public abstract boolean isError();
}
