/*
 * Multicasts each upstream value to every observer subscribed at that moment, and after an error
 * or completion replays that terminal signal at once to anyone who subscribes later. Observers sit
 * in an array that is never edited in place: add and remove build a new array and swap it in with
 * compare-and-set, and termination swaps in the TERMINATED sentinel. Each observer is wrapped in a
 * Subscriber whose disposed flag filters its signals and whose dispose call removes it from the
 * array.
 */
package app.media;

import io.reactivex.Observer;
import io.reactivex.annotations.CheckReturnValue;
import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class BroadcastSubject<T> extends Outcome<T> {

    /**
     * Readers such as onNext iterate whatever array they fetched, so a concurrent add or remove
     * never disturbs a loop in progress; the EMPTY and TERMINATED states are recognised by
     * reference identity.
     */
    final AtomicReference<Subscriber<T>[]> subscribers;

    /**
     * The error, write before terminating and read after checking subscribers.
     */
    Throwable error;

    /**
     * Both sentinels have length zero but are distinct instances, so an array with no subscribers
     * is never mistaken for the terminated state; remove reuses EMPTY when the last subscriber
     * leaves.
     */
    @SuppressWarnings("rawtypes")
    static final Subscriber[] EMPTY = new Subscriber[0];
    @SuppressWarnings("rawtypes")
    static final Subscriber[] TERMINATED = new Subscriber[0];

    /**
     * Constructs a BroadcastSubject.
     * @param <T> the value type
     * @return the new BroadcastSubject
     */
    @CheckReturnValue
    @NonNull
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static <T> BroadcastSubject<T> create() {
        return new BroadcastSubject();
    }


    /**
     * Constructs a BroadcastSubject.
     */
    @SuppressWarnings("unchecked")
    BroadcastSubject() {
        subscribers = new AtomicReference<>(EMPTY);
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Once terminated, a newly supplied upstream Disposable is disposed straight away;
        // otherwise it is not stored.
        if (subscribers.get() == TERMINATED) {
            d.dispose();
        }
    }

    @Override
    public void onNext(T t) {
        ObjectHelper.requireNonNull(t, "onNext called with null. Null values are generally not allowed " +
                "in 2.x operators and sources.");

        // Values reach only subscribers in this snapshot; after termination the array is
        // TERMINATED, which is empty, so nothing is emitted.
        for (Subscriber<T> s : subscribers.get()) {
            s.emitNext(t);
        }
    }

    @Override
    public void onError(Throwable t) {
        ObjectHelper.requireNonNull(t, "onError called with null. Null values are generally not allowed " +
                "in 2.x operators and sources.");
        // A second error, or an error after completion, goes to the global plugin handler.
        if (subscribers.get() == TERMINATED) {
            RxJavaPlugins.onError(t);
            return;
        }
        // The error is assigned before the swap to TERMINATED, so subscribeActual, which reads it
        // only after add fails, finds it set.
        error = t;

        // getAndSet hands back the array in place at termination, so each observer registered
        // before it gets the error once and every later add fails.
        for (Subscriber<T> s : subscribers.getAndSet(TERMINATED)) {
            s.emitError(t);
        }
    }

    @Override
    public void onComplete() {
        // A repeated completion, or completion after an error, is ignored.
        if (subscribers.get() == TERMINATED) {
            return;
        }

        for (Subscriber<T> s : subscribers.getAndSet(TERMINATED)) {
            s.emitComplete();
        }
    }

    /**
     * Attempts to add the given Subscriber to the subscribers array atomically.
     * @param subscriberToAdd the subscriber to add
     * @return true if successful, false if the subject has terminated
     */
    boolean add(Subscriber<T> subscriberToAdd) {
        // Copy-and-swap retry loop: if another thread replaces the array between get and
        // compareAndSet, the copy is discarded and rebuilt, e.g. from two subscribers a
        // length-three array with the new one at index 2.
        for (;;) {
            Subscriber<T>[] array = subscribers.get();
            if (array == TERMINATED) {
                return false;
            }

            int n = array.length;

            @SuppressWarnings("unchecked")
            Subscriber<T>[] newArray = new Subscriber[n + 1];
            System.arraycopy(array, 0, newArray, 0, n);
            newArray[n] = subscriberToAdd;
            if (subscribers.compareAndSet(array, newArray)) {
                return true;
            }
        }
    }

    /**
     * Atomically removes the given Subscriber if it is subscribed to the subject.
     * @param subscriberToRemove the subscriber to remove
     */
    @SuppressWarnings("unchecked")
    void remove(Subscriber<T> subscriberToRemove) {
        for (;;) {
            Subscriber<T>[] array = subscribers.get();
            // Neither sentinel can contain the subscriber, so there is nothing to remove.
            if (array == TERMINATED || array == EMPTY) {
                return;
            }

            int j = -1;
            int n = array.length;
            for (int i = 0; i < n; i++) {
                if (array[i] == subscriberToRemove) {
                    j = i;
                    break;
                }
            }

            if (j < 0) {
                return;
            }
            Subscriber<T>[] newArray;
            if (n == 1) {
                newArray = EMPTY;
            } else {
                newArray = new Subscriber[n - 1];
                // Copies the parts before and after the match, e.g. n = 4, j = 1: index 0 is
                // copied, then indices 2 and 3 move to 1 and 2 (n - j - 1 = 2 elements).
                System.arraycopy(array, 0, newArray, 0, j);
                System.arraycopy(array, j + 1, newArray, j, n - j - 1);
            }
            if (subscribers.compareAndSet(array, newArray)) {
                return;
            }
        }
    }

    @Override
    protected void subscribeActual(Observer<? super T> t) {
        Subscriber<T> ps = new Subscriber<T>(t, this);
        // onSubscribe runs before add so the downstream may dispose at once; that dispose calls
        // remove before the wrapper is in the array and removes nothing.
        t.onSubscribe(ps);
        if (add(ps)) {
            // if cancellation happened while a successful add, the remove() didn't work
            // so we need to do it again
            if (ps.isDisposed()) {
                remove(ps);
            }
        } else {
            // add fails only after termination; a null error means the subject completed.
            Throwable e = error;
            if (e != null) {
                t.onError(e);
            } else {
                t.onComplete();
            }
        }
    }

    @Override
    public boolean hasThrowable() {
        return subscribers.get() == TERMINATED && error != null;
    }

    @Override
    public boolean isComplete() {
        return subscribers.get() == TERMINATED && error == null;
    }

    @Override
    public boolean hasObservers() {
        // False both with no subscribers and after termination, since both sentinels are empty.
        return subscribers.get().length != 0;
    }

    @Override
    public @Nullable Throwable getError() {
        if (subscribers.get() == TERMINATED) {
            return error;
        }
        return null;
    }

    /**
     * Wraps the downstream observer and removes itself from the subject's
     * subscribers array when disposed.
     *
     * @param <T> the value type
     */
    static final class Subscriber<T> extends AtomicBoolean implements Disposable {

        private static final long serialVersionUID = 3562861878281475070L;

        final Observer<? super T> downstream;

        final BroadcastSubject<T> parent;

        Subscriber(Observer<? super T> downstream, BroadcastSubject<T> parent) {
            this.downstream = downstream;
            this.parent = parent;
        }

        public void emitNext(T value) {
            if (!get()) {
                downstream.onNext(value);
            }
        }

        public void emitComplete() {
            if (!get()) {
                downstream.onComplete();
            }
        }

        public void emitError(Throwable e) {
            // After disposal an error goes to RxJavaPlugins, while values and completion are
            // dropped.
            if (get()) {
                RxJavaPlugins.onError(e);
            } else {
                downstream.onError(e);
            }
        }

        @Override
        public boolean isDisposed() {
            return get();
        }

        @Override
        public void dispose() {
            // compareAndSet makes the removal run once, even when dispose is called repeatedly or
            // concurrently.
            if (compareAndSet(false, true)) {
                parent.remove(this);
            }
        }
    }
}
