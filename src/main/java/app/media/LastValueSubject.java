package app.media;

import io.reactivex.Observer;
import io.reactivex.annotations.Experimental;
import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.observers.DeferredScalarDisposable;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A subject that keeps only the last value it receives and hands it to its observers
 * once it completes.
 * <p>
 * There is no public constructor; a new empty instance of this
 * {@code LastValueSubject} can be created via the {@link #create()} method.
 * <p>
 * When this {@code LastValueSubject} is terminated via {@link #onError(Throwable)} the last
 * observed item (if any) is cleared and late observers only receive the
 * {@code onError} event.
 *
 * @param <T> the value type received and emitted by this subject
 */
public final class LastValueSubject<T> extends Outcome<T> {
    /**
     * An empty subscribers array to avoid allocating it all the time.
     */
    @SuppressWarnings("rawtypes")
    static final LastValueSubject.LastValueSubscriber[] EMPTY = new LastValueSubject.LastValueSubscriber[0];

    /**
     * The terminated indicator for the {@link #subscribers} array.
     */
    @SuppressWarnings("rawtypes")
    static final LastValueSubject.LastValueSubscriber[] TERMINATED = new LastValueSubject.LastValueSubscriber[0];

    /**
     * Contains the current subscribers or the {@link #EMPTY} or {@link #TERMINATED} array.
     */
    final AtomicReference<LastValueSubject.LastValueSubscriber<T>[]> subscribers;

    /**
     * The most recent value; cleared when the subject terminates with an error.
     */
    T value;

    /**
     * If terminated, holds the error.
     */
    Throwable error;

    /**
     * Constructs a fresh instance of this {@code LastValueSubject}.
     */
    LastValueSubject() {
        // EMPTY and TERMINATED both have length zero, so the state is told apart by identity (==),
        // never by length.
        this.subscribers = new AtomicReference<LastValueSubject.LastValueSubscriber<T>[]>(EMPTY);
    }

    /**
     * Constructs a new fresh instance of this {@code LastValueSubject}.
     *
     * @param <T> the value type received and emitted by this subject
     * @return the new LastValueSubject instance
     */
    @Experimental
    @NonNull
    public static <T> LastValueSubject<T> create() {
        return new LastValueSubject<T>();
    }

    /**
     * Returns single-element array with the last value, or an empty array if there is none.
     *
     * @return a single-element array with the last value, or an empty array
     * @deprecated Use {@link #getValue()} instead.
     */
    @Deprecated
    public Object[] getValues() {
        T v = getValue();
        if (v != null) {
            return new Object[]{v};
        }
        return new Object[0];
    }

    public boolean hasValue() {
        LastValueSubscriber<T>[] s = subscribers.get();
        // True only after termination with a stored value; a value from onNext is hidden until
        // onComplete, and onError clears it.
        return s == TERMINATED && value != null;
    }

    /**
     * Returns the last received value once the subject has terminated, or {@code null}.
     *
     * @return the last or {@code null} value
     */
    @Nullable
    public T getValue() {
        LastValueSubscriber<T>[] s = subscribers.get();
        if (s == TERMINATED) {
            return value;
        }
        return null;
    }

    @Override
    public boolean hasThrowable() {
        LastValueSubscriber<T>[] s = subscribers.get();
        // Same condition as an error being stored: terminated, with error set.
        return s == TERMINATED && error != null;
    }

    /**
     * Removes the subscriber from the subscribers array atomically.
     *
     * @param ps the subscriber to remove
     */
    void remove(LastValueSubject.LastValueSubscriber<T> ps) {
        for (; ; ) {

            LastValueSubscriber<T>[] a = subscribers.get();
            int len = a.length;
            // Zero length covers both EMPTY and TERMINATED, so removing after termination does
            // nothing.
            if (len == 0) {
                return;
            }

            // let's find the supplied subscriber in the array
            int j = -1;
            for (int i = 0; i < len; i++) {
                if (a[i] == ps) {
                    j = i;
                    break;
                }
            }
            // If not found, do nothing
            if (j < 0) {
                return;
            }

            LastValueSubscriber<T>[] next;
            // Removing the only subscriber leaves the shared empty array;
            // otherwise copy over the remaining subscribers
            if (len == 1) {
                // Reuses the shared EMPTY instead of allocating a new zero-length array.
                next = LastValueSubject.EMPTY;
            } else {
                next = new LastValueSubscriber[len - 1];
                // Copies around index j, e.g. len 4, j 1: a[0] goes to next[0], a[2..3] to
                // next[1..2].
                System.arraycopy(a, 0, next, 0, j);
                System.arraycopy(a, j + 1, next, j, len - j - 1);
            }

            // Try setting the changed subscriber array
            // and if successful, quit. Otherwise, keep trying.
            if (subscribers.compareAndSet(a, next)) {
                return;
            }
        }
    }

    @Override
    public boolean isComplete() {
        LastValueSubscriber<T>[] s = subscribers.get();
        return s == TERMINATED && error == null;
    }

    @Override
    public Throwable getError() {
        LastValueSubscriber<T>[] s = subscribers.get();
        if (s == TERMINATED) {
            return error;
        }
        return null;
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        LastValueSubscriber<T> ps = new LastValueSubscriber<T>(observer, this);

        // onSubscribe runs before add, so the observer may dispose during it; the isDisposed check
        // below undoes the add in that case.
        observer.onSubscribe(ps);

        // add fails only once terminated; the observer then gets the stored terminal state
        // replayed.
        if (add(ps)) {
            // if the subscriber was disposed while being added, remove it again
            if (ps.isDisposed()) {
                remove(ps);
            }
        } else {
            // The error takes precedence over the value.
            Throwable ex = error;
            if (ex != null) {
                observer.onError(ex);
            } else {
                T v = value;
                if (v != null) {
                    ps.complete(v);
                } else {
                    ps.onComplete();
                }
            }
        }
    }

    @Override
    public void onSubscribe(Disposable s) {
        // An upstream Disposable that arrives after termination is disposed at once.
        if (subscribers.get() == TERMINATED) {
            s.dispose();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onComplete() {
        // A repeated onComplete after termination is ignored silently, unlike a repeated onError.
        if (subscribers.get() == TERMINATED) {
            return;
        }
        T v = value;
        if (v == null) {
            // getAndSet installs TERMINATED and returns the subscribers at that moment, so each
            // gets exactly one terminal signal; later ones fail add and replay in subscribeActual.
            for (LastValueSubscriber<T> ps : subscribers.getAndSet(TERMINATED)) {
                ps.onComplete();
            }
        } else {
            for (LastValueSubscriber<T> ps : subscribers.getAndSet(TERMINATED)) {
                ps.complete(v); // if not empty, we need to emit the last value first
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onError(Throwable t) {
        ObjectHelper.requireNonNull(t, "onError called with null. Null values are generally not allowed in 2.x operators and sources.");
        if (subscribers.get() == TERMINATED) {
            // A second error after termination goes to RxJavaPlugins instead of being dropped.
            RxJavaPlugins.onError(t);
            return;
        }
        // Both fields are written before TERMINATED is published by getAndSet, so a thread that
        // reads TERMINATED from the AtomicReference also sees them.
        value = null;
        error = t;

        for (LastValueSubscriber<T> ps : subscribers.getAndSet(TERMINATED)) {
            ps.onError(t);
        }
    }

    @Override
    public void onNext(T t) {
        ObjectHelper.requireNonNull(t, "onNext called with null. Null values are generally not allowed in 2.x operators and sources.");
        if (subscribers.get() == TERMINATED) {
            return;
        }
        // Only overwrites the stored value; no observer sees it until onComplete.
        value = t;
    }

    /**
     * Returns an array containing the current value.
     *
     * @param array the array where the last value (if available) will be copied
     * @return the array passed in with the last value at position 0, or a new one-element
     * array if the given array has zero length
     * @deprecated Use {@link #getValue()} instead.
     */
    @SuppressWarnings("unchecked")
    @Deprecated
    public T[] toArray(T[] array) {
        // Uses getValue, so before termination this counts as having no value.
        T v = getValue();
        if (v == null) {
            if (array.length != 0) {
                // A null at index 0 marks "no value" in the caller's array.
                array[0] = null;
            }
            return array;
        }
        if (array.length == 0) {
            // Arrays.copyOf keeps the runtime component type of the passed array while growing it
            // to length 1.
            array = Arrays.copyOf(array, 1);
        }
        array[0] = v;
        if (array.length != 1) {
            // Null after the value marks its end when the array is longer than one.
            array[1] = null;
        }
        return array;
    }

    @Override
    public boolean hasObservers() {
        // True exactly while there are current subscribers; false both with none and after
        // termination.
        return subscribers.get().length != 0;
    }

    /**
     * Tries to add the given subscriber to the subscribers array atomically
     * or returns false if the subject has terminated.
     *
     * @param ps the subscriber to add
     * @return true if successful, false if the subject has terminated
     */
    boolean add(LastValueSubject.LastValueSubscriber<T> ps) {
        for (; ; ) {

            LastValueSubscriber<T>[] a = subscribers.get();
            // No subscriber is added after termination; the caller replays the outcome instead.
            if (a == TERMINATED) {
                return false;
            }

            int len = a.length;

            @SuppressWarnings("unchecked")
            LastValueSubscriber<T>[] b = new LastValueSubscriber[len + 1];
            System.arraycopy(a, 0, b, 0, len);
            b[len] = ps;

            // Fails if a concurrent add, remove or termination changed the array; the loop then
            // re-reads and retries.
            if (subscribers.compareAndSet(a, b)) {
                return true;
            }
        }
    }

    /**
     * Wraps an observer and removes itself from the subject when disposed.
     *
     * @param <T> the value type
     */
    static final class LastValueSubscriber<T> extends DeferredScalarDisposable<T> {

        private static final long serialVersionUID = 5629876084736248016L;

        /**
         * The subject state.
         */
        final LastValueSubject<T> parent;

        LastValueSubscriber(Observer<? super T> actual,
                            LastValueSubject<T> parent) {
            super(actual);
            this.parent = parent;
        }

        @Override
        public void dispose() {
            // Removes itself from the parent only when tryDispose returns true.
            if (super.tryDispose()) {
                parent.remove(this);
            }
        }

        void onComplete() {
            if (!isDisposed()) {
                downstream.onComplete();
            }
        }

        void onError(Throwable t) {
            if (isDisposed()) {
                // An error for a disposed subscriber goes to RxJavaPlugins rather than being lost;
                // onComplete for a disposed one is dropped.
                RxJavaPlugins.onError(t);
            } else {
                downstream.onError(t);
            }
        }
    }
}
