/*
 * A subject that keeps only the latest value, or the terminal event once the stream ends, and
 * sends it to each new observer before passing on live values. Writers store the state and bump a
 * version number under a write lock. New subscribers read both under a read lock, so the value
 * they replay matches the version they record. The observer array is copy-on-write and swapped by
 * compare-and-set, and it becomes the TERMINATED sentinel for good after onComplete or onError.
 * Each ReplaySubscriber handles the race between its initial replay and concurrent onNext calls by
 * queuing live values until the replay finishes, then switching to direct delivery.
 */
package app.media;

import io.reactivex.Observer;
import io.reactivex.annotations.Experimental;
import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.util.AppendOnlyLinkedArrayList;
import io.reactivex.internal.util.ExceptionHelper;
import io.reactivex.internal.util.NotificationLite;
import io.reactivex.plugins.RxJavaPlugins;

import java.lang.reflect.Array;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class LatestValueSubject<T> extends Outcome<T> {
    /**
     * Holds a NotificationLite-encoded state: null before any value, a plain value, or a complete
     * or error marker that replaces the last value at termination.
     */
    final AtomicReference<Object> value;
    /**
     * Set only once, by compare-and-set. ExceptionHelper.TERMINATED means completion, and any
     * other Throwable means an error. While it is non-null, onNext drops values.
     */
    final AtomicReference<Throwable> terminalEvent;

    /**
     * The write lock pairs each version increment with its value write. The read lock lets
     * replayInitial read the two as one matching pair.
     */
    final ReadWriteLock rwLock = new ReentrantReadWriteLock();
    final Lock readLock = rwLock.readLock();
    final Lock writeLock = rwLock.writeLock();

    /**
     * Compared by identity with TERMINATED. Both sentinels have length 0, so identity is the only
     * way to tell them apart.
     */
    final AtomicReference<LatestValueSubject.ReplaySubscriber<T>[]> subscribers = new AtomicReference<LatestValueSubject.ReplaySubscriber<T>[]>(EMPTY_SUBSCRIBERS);

    private static final Object[] EMPTY_VALUES = new Object[0];

    @SuppressWarnings("rawtypes")
    static final LatestValueSubject.ReplaySubscriber[] EMPTY_SUBSCRIBERS = new LatestValueSubject.ReplaySubscriber[0];

    @SuppressWarnings("rawtypes")
    static final LatestValueSubject.ReplaySubscriber[] TERMINATED = new LatestValueSubject.ReplaySubscriber[0];

    // Incremented on every value change; lets subscribers skip values they already replayed
    long version;

    LatestValueSubject() {
        this.value = new AtomicReference<Object>();
        this.terminalEvent = new AtomicReference<Throwable>();
    }

    LatestValueSubject(T defaultValue) {
        this();
        // A null default is rejected with a NullPointerException, so createDefault always starts
        // with a value.
        this.value.lazySet(ObjectHelper.requireNonNull(defaultValue, "defaultValue is null"));
    }

    @Experimental
    @NonNull
    public static <T> LatestValueSubject<T> createDefault(T defaultValue) {
        return new LatestValueSubject<T>(defaultValue);
    }

    @Experimental
    @NonNull
    public static <T> LatestValueSubject<T> create() {
        return new LatestValueSubject<T>();
    }

    @Deprecated
    public Object[] getValues() {
        // When there is no value, the overload returns the array it was given. That case is
        // detected by identity and swapped for a fresh array, so callers never get the shared
        // EMPTY_VALUES. When there is a value, a new one-element array is built because the array
        // passed in has length 0.
        Object[] values = getValues((T[]) EMPTY_VALUES);
        if (values == EMPTY_VALUES) {
            return new Object[0];
        }
        return values;
    }

    public boolean hasValue() {
        Object o = value.get();
        // Also false after termination, because the terminal marker overwrites the last value.
        return o != null && !NotificationLite.isComplete(o) && !NotificationLite.isError(o);
    }

    @Nullable
    public T getValue() {
        Object o = value.get();
        if (NotificationLite.isComplete(o) || NotificationLite.isError(o)) {
            return null;
        }
        return NotificationLite.getValue(o);
    }

    @Override
    public boolean hasThrowable() {
        return NotificationLite.isError(value.get());
    }

    /**
     * The version bump and the value write happen under the same write lock. Without it,
     * replayInitial could record a version that belongs to a different value.
     */
    void setCurrent(Object o) {
        final Lock wl = writeLock;
        wl.lock();
        try {
            version++;
            value.lazySet(o);
        } finally {
            wl.unlock();
        }
    }

    /**
     * getAndSet swaps in TERMINATED atomically, so later add calls fail. Only the first caller
     * stores the terminal value. A repeat call gets TERMINATED back, and since it has length 0 the
     * caller's loop does nothing.
     */
    LatestValueSubject.ReplaySubscriber<T>[] terminate(Object terminalValue) {

        LatestValueSubject.ReplaySubscriber<T>[] a = subscribers.getAndSet(TERMINATED);

        if (a != TERMINATED) {
            setCurrent(terminalValue);
        }

        return a;
    }

    /**
     * A compare-and-set retry loop. For example, removing B from [A, B, C] copies A and then C
     * into a new array of length 2. It returns without change if the array is empty or terminated
     * or does not hold ps. It retries if another thread swapped the array meanwhile.
     */
    void remove(LatestValueSubject.ReplaySubscriber<T> ps) {
        for (; ; ) {
            LatestValueSubject.ReplaySubscriber<T>[] a = subscribers.get();
            int n = a.length;
            if (n == 0) {
                return;
            }

            int j = -1;
            for (int i = 0; i < n; i++) {
                if (a[i] == ps) {
                    j = i;
                    break;
                }
            }

            if (j < 0) {
                return;
            }

            LatestValueSubject.ReplaySubscriber<T>[] b;
            if (n == 1) {
                b = EMPTY_SUBSCRIBERS;
            } else {
                b = new LatestValueSubject.ReplaySubscriber[n - 1];
                System.arraycopy(a, 0, b, 0, j);
                System.arraycopy(a, j + 1, b, j, n - j - 1);
            }
            if (subscribers.compareAndSet(a, b)) {
                return;
            }
        }
    }

    int subscriberCount() {
        return subscribers.get().length;
    }

    @Override
    public boolean isComplete() {
        return NotificationLite.isComplete(value.get());
    }

    @Override
    @Nullable
    public Throwable getError() {
        Object o = value.get();
        return NotificationLite.isError(o) ? NotificationLite.getError(o) : null;
    }

    /**
     * onSubscribe comes before add so the observer can dispose at once. In that case it is taken
     * out again before any replay.
     */
    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        LatestValueSubject.ReplaySubscriber<T> rs = new LatestValueSubject.ReplaySubscriber<T>(observer, this);
        observer.onSubscribe(rs);

        if (add(rs)) {
            if (rs.cancelled) {
                remove(rs);
            } else {
                rs.replayInitial();
            }
        } else {
            Throwable ex = terminalEvent.get();
            if (ex == ExceptionHelper.TERMINATED) {
                observer.onComplete();
            } else {
                observer.onError(ex);
            }
        }
    }

    @Override
    public void onSubscribe(Disposable subscription) {
        // Disposes the upstream only when this subject has already terminated. Otherwise the
        // Disposable is not kept.
        if (terminalEvent.get() != null) {
            subscription.dispose();
        }
    }

    @Override
    public void onComplete() {
        // Whichever of onComplete and onError wins this compare-and-set is the only terminal
        // event. A repeated onComplete is dropped silently.
        if (!terminalEvent.compareAndSet(null, ExceptionHelper.TERMINATED)) {
            return;
        }

        Object o = NotificationLite.complete();

        LatestValueSubject.ReplaySubscriber<T>[] as = terminate(o);

        for (LatestValueSubject.ReplaySubscriber<T> rs : as) {
            rs.emitNext(o, version);
        }
    }

    @Override
    public void onError(Throwable t) {
        ObjectHelper.requireNonNull(t, "onError called with null. Null values are generally not allowed in 2.x operators and sources.");
        // A second terminal event is not delivered. The error is reported through RxJavaPlugins
        // instead.
        if (!terminalEvent.compareAndSet(null, t)) {
            RxJavaPlugins.onError(t);
            return;
        }
        Object o = NotificationLite.error(t);

        for (LatestValueSubject.ReplaySubscriber<T> rs : terminate(o)) {
            rs.emitNext(o, version);
        }
    }

    @Override
    public void onNext(T t) {
        ObjectHelper.requireNonNull(t, "onNext called with null. Null values are generally not allowed in 2.x operators and sources.");

        // values arriving after termination are ignored
        if (terminalEvent.get() != null) {
            return;
        }
        Object o = NotificationLite.next(t);

        setCurrent(o);

        // The observer array is read after setCurrent. A subscriber added in between may replay
        // this value and also receive it here. emitNext skips it when its version equals the index
        // that replayInitial recorded.
        LatestValueSubject.ReplaySubscriber<T>[] as = subscribers.get();
        for (LatestValueSubject.ReplaySubscriber<T> rs : as) {
            rs.emitNext(o, version);
        }
    }

    /**
     * Puts the current value at index 0 and, if there is room, null at index 1 as an end marker.
     * For example, an array of length 3 becomes [v, null, old third element]. An array of length 0
     * is replaced by a new one of length 1 with the same component type. With no value, index 0 is
     * set to null.
     */
    @Deprecated
    public T[] getValues(T[] array) {
        Object o = value.get();
        if (o == null || NotificationLite.isComplete(o) || NotificationLite.isError(o)) {
            if (array.length != 0) {
                array[0] = null;
            }
            return array;
        }
        T v = NotificationLite.getValue(o);
        if (array.length != 0) {
            array[0] = v;
            if (array.length != 1) {
                array[1] = null;
            }
        } else {
            array = (T[]) Array.newInstance(array.getClass().getComponentType(), 1);
            array[0] = v;
        }
        return array;
    }

    @Override
    public boolean hasObservers() {
        return subscribers.get().length != 0;
    }

    /**
     * Copy-on-write append: [A] plus B becomes a new [A, B], put in place by compare-and-set and
     * retried on contention. It returns false for good once the array is TERMINATED.
     */
    boolean add(LatestValueSubject.ReplaySubscriber<T> rs) {
        for (; ; ) {
            LatestValueSubject.ReplaySubscriber<T>[] a = subscribers.get();
            if (a == TERMINATED) {
                return false;
            }

            int n = a.length;
            LatestValueSubject.ReplaySubscriber<T>[] b = new LatestValueSubject.ReplaySubscriber[n + 1];
            System.arraycopy(a, 0, b, 0, n);
            b[n] = rs;

            if (subscribers.compareAndSet(a, b)) {
                return true;
            }
        }
    }

    /**
     * Acts both as the Disposable given to the observer and as the predicate for the queue's
     * forEachWhile, where a true result stops the walk.
     */
    static final class ReplaySubscriber<T> implements Disposable, AppendOnlyLinkedArrayList.NonThrowingPredicate<Object> {

        final Observer<? super T> downstream;
        final LatestValueSubject<T> parent;

        /**
         * Volatile so the early checks outside the monitor see a dispose from another thread.
         */
        volatile boolean cancelled;

        /**
         * Both are guarded by this object's monitor. emitting is true while the initial value is
         * being delivered. missed is set by whichever of replayInitial and emitNext gets the
         * monitor first, so replayInitial does nothing if live delivery has already begun.
         */
        boolean emitting;
        boolean missed;

        /**
         * The parent version recorded during replayInitial. A live value with the same version is
         * the one already replayed.
         */
        long index;

        AppendOnlyLinkedArrayList<Object> queue;

        /**
         * Not volatile. emitNext sets it after its locked first pass, and from then on calls skip
         * the monitor.
         */
        boolean fastPath;

        ReplaySubscriber(Observer<? super T> actual, LatestValueSubject<T> parent) {
            this.downstream = actual;
            this.parent = parent;
        }

        @Override
        public void dispose() {
            // Calling dispose again does nothing, because only the first call sees cancelled as
            // false.
            if (!cancelled) {
                cancelled = true;

                parent.remove(this);
            }
        }

        @Override
        public boolean isDisposed() {
            return cancelled;
        }

        @Override
        public boolean test(Object o) {
            // NotificationLite.accept passes the notification to the observer and returns true for
            // a terminal one, so replay and draining stop after termination or dispose.
            return cancelled || NotificationLite.accept(o, downstream);
        }

        void replayInitial() {
            if (cancelled) {
                return;
            }
            Object o;
            synchronized (this) {
                if (cancelled) {
                    return;
                }
                if (missed) {
                    return;
                }

                // The version and value are read as a pair under the read lock while this object's
                // monitor is held. The observer gets the value only after both are released.
                LatestValueSubject<T> p = parent;

                Lock lock = p.readLock;
                lock.lock();
                index = p.version;
                o = p.value.get();
                lock.unlock();

                // emitting is set only when there is something to deliver. With no value, live
                // emissions go straight to the fast path.
                emitting = o != null;
                missed = true;
            }
            if (o != null) {
                // A true result means the value was terminal or the subscriber was disposed, so
                // there is no queue to drain.
                if (test(o)) {
                    return;
                }

                drainLoop();
            }

        }

        /**
         * The first call takes the locked path. It skips a value whose version equals the replayed
         * index, queues it if the initial replay is still running, and otherwise marks missed and
         * switches to fastPath. Later values go straight to test.
         */
        void emitNext(Object value, long stateVersion) {
            if (cancelled) {
                return;
            }
            if (!fastPath) {
                synchronized (this) {
                    if (cancelled) {
                        return;
                    }
                    if (index == stateVersion) {
                        return;
                    }
                    if (emitting) {
                        AppendOnlyLinkedArrayList<Object> q = queue;
                        if (q == null) {
                            // The queue is built lazily, only when a value arrives during the
                            // initial replay.
                            q = new AppendOnlyLinkedArrayList<Object>(4);
                            queue = q;
                        }
                        q.add(value);
                        return;
                    }
                    missed = true;
                }
                fastPath = true;
            }
            test(value);
        }

        /**
         * Each pass takes the whole queue under the monitor and delivers it outside. When it finds
         * no queue, it clears emitting under the same lock, so the next emitNext switches to
         * direct delivery.
         */
        void drainLoop() {
            for (; ; ) {
                if (cancelled) {
                    return;
                }
                AppendOnlyLinkedArrayList<Object> q;
                synchronized (this) {
                    q = queue;
                    if (q == null) {
                        emitting = false;
                        return;
                    }
                    queue = null;
                }

                q.forEachWhile(this);
            }
        }
    }
}
