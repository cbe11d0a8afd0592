/*
 * Serializes calls into actual: the caller that sets emitting under the lock delivers its event
 * directly, and callers that find emitting set add their event to queue and return. After
 * onSubscribe or onNext the emitter drains the queue in emitLoop, clearing emitting only once it
 * finds the queue empty. After done is set, onNext and onComplete are dropped, onError goes to
 * RxJavaPlugins.onError, and onSubscribe disposes its Disposable.
 */
package app.media;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.util.AppendOnlyLinkedArrayList;
import io.reactivex.internal.util.NotificationLite;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Wraps an Outcome so that its onSubscribe, onNext, onError and onComplete may be called from
 * several threads: one caller emits at a time, and the others queue their events for it.
 */
final class WrappedOutcome<T> extends Outcome<T> implements AppendOnlyLinkedArrayList.NonThrowingPredicate<Object> {
    /**
     * Observers and state queries go straight to this one.
     */
    final Outcome<T> actual;

    /** Set while one caller delivers events; guarded by synchronized(this). */
    boolean emitting;

    /** Events that arrived while another caller was emitting. */
    AppendOnlyLinkedArrayList<Object> queue;

    /**
     * Volatile so onNext can drop events after termination without taking the lock; it is only
     * written under the lock.
     */
    volatile boolean done;

    WrappedOutcome(final Outcome<T> actual) {
        this.actual = actual;
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        actual.subscribe(observer);
    }

    @Override
    public void onSubscribe(Disposable d) {
        boolean cancel;
        synchronized (this) {
            cancel = done;
            if (!cancel) {
                if (emitting) {
                    enqueue(NotificationLite.disposable(d));
                    return;
                }
                emitting = true;
            }
        }
        if (cancel) {
            d.dispose();
        } else {
            actual.onSubscribe(d);
            emitLoop();
        }
    }

    @Override
    public void onNext(T t) {
        if (done) {
            return;
        }
        synchronized (this) {
            if (done) {
                return;
            }
            if (emitting) {
                enqueue(NotificationLite.next(t));
                return;
            }
            emitting = true;
        }
        actual.onNext(t);
        emitLoop();
    }

    @Override
    public void onError(Throwable t) {
        boolean reportError;
        synchronized (this) {
            reportError = done;
            if (!reportError) {
                done = true;
                // Another caller is emitting and delivers the queued error in emitLoop; done is
                // already set, so nothing is accepted behind it.
                if (emitting) {
                    enqueue(NotificationLite.error(t));
                    return;
                }
                emitting = true;
            }
        }
        if (reportError) {
            RxJavaPlugins.onError(t);
            return;
        }
        // No emitLoop follows a terminal event, since done blocks every later one.
        actual.onError(t);
    }

    @Override
    public void onComplete() {
        synchronized (this) {
            if (done) {
                return;
            }
            done = true;
            if (emitting) {
                enqueue(NotificationLite.complete());
                return;
            }
            emitting = true;
        }
        actual.onComplete();
    }

    /**
     * Called only while holding the lock; the list grows in chunks of 4.
     */
    void enqueue(Object notification) {
        if (queue == null) {
            queue = new AppendOnlyLinkedArrayList<Object>(4);
        }
        queue.add(notification);
    }

    /** Delivers the queued events until none are left, then gives up emitting. */
    void emitLoop() {
        for (; ; ) {
            AppendOnlyLinkedArrayList<Object> q;
            synchronized (this) {
                q = queue;
                if (q == null) {
                    emitting = false;
                    return;
                }
                // The batch is taken and the field cleared under the lock, then delivered outside
                // it, so other callers can keep queueing meanwhile.
                queue = null;
            }
            q.forEachWhile(this);
        }
    }

    @Override
    public boolean test(Object o) {
        // acceptFull returns true for a completion or error, which stops forEachWhile, so nothing
        // queued behind a terminal event is delivered.
        return NotificationLite.acceptFull(o, actual);
    }

    @Override
    public boolean isComplete() {
        return actual.isComplete();
    }

    @Override
    public boolean hasThrowable() {
        return actual.hasThrowable();
    }

    @Override
    public Throwable getError() {
        return actual.getError();
    }

    @Override
    public boolean hasObservers() {
        return actual.hasObservers();
    }
}
