/*
 * An abstract reactive value that is both an Observable and an Observer, so one object can receive
 * events and re-emit them, and it reports whether it has completed, whether it holds an error and
 * whether observers are attached.
 */
package app.media;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

public abstract class Outcome<T> extends Observable<T> implements Observer<T> {

    // returns this when it is already wrapped, otherwise wraps it
    @NonNull
    public final Outcome<T> wrapIfNeeded() {
        // The check keeps wrapping idempotent, so calling this repeatedly never nests one wrapper
        // inside another.
        if (this instanceof WrappedOutcome) {
            return this;
        }
        return new WrappedOutcome<>(this);
    }

    public abstract boolean isComplete();

    public abstract boolean hasThrowable();

    @Nullable
    public abstract Throwable getError();

    public abstract boolean hasObservers();
}
