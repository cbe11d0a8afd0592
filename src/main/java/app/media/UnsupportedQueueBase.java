/*
 * Abstract RxJava QueueSubscription base that is also an AtomicLong; it leaves the remaining queue
 * and subscription methods to subclasses and makes both offer overloads final.
 */
package app.media;

import io.reactivex.internal.fuseable.QueueSubscription;

import java.util.concurrent.atomic.AtomicLong;

public abstract class UnsupportedQueueBase<T> extends AtomicLong implements QueueSubscription<T> {


    /**
     * AtomicLong is Serializable, so this hierarchy declares a fixed serialVersionUID.
     */
    private static final long serialVersionUID = -6671519529404341862L;

    @Override
    public final boolean offer(T v) {
        // should never be called
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public final boolean offer(T v1, T v2) {
        // should never be called
        throw new UnsupportedOperationException("Should not be called!");
    }
}
