package app.media;

import java.util.concurrent.atomic.AtomicInteger;

import org.reactivestreams.Subscriber;

import io.reactivex.annotations.Nullable;
import io.reactivex.internal.fuseable.QueueSubscription;
import io.reactivex.internal.subscriptions.SubscriptionHelper;

/**
 * A Subscription that signals a single value followed by an onComplete
 * intended to support fuseable onSubscribe.
 * @param <T> the value type
 */
public final class ScalarSubscription<T>
        extends AtomicInteger
        implements QueueSubscription<T> {

    /**
     * Initial status of the subscription, is waiting a request or cancellation signal.
     */
    static final int STATE_NEW = 0;
    /**
     * The subscriber has requested the value or retrieved it through natural fusion, the next
     * step is to signal the value and completion.
     */
    static final int STATE_CONSUMED = 1;
    /**
     * The subscription was cancelled.
     */
    static final int STATE_CANCELLED = 2;

    /**
     * Extends AtomicInteger, whose value holds one of the STATE_ constants.
     */
    private static final long serialVersionUID = -3830916580126663321L;

    final Subscriber<? super T> downstream;

    final T value;

    public ScalarSubscription(Subscriber<? super T> downstream, T value) {
        this.downstream = downstream;
        this.value = value;
    }

    @Override
    public void cancel() {
        // lazySet suffices because request rereads the state with get after onNext.
        lazySet(STATE_CANCELLED);
    }

    @Override
    public void clear() {
        lazySet(STATE_CONSUMED);
    }

    @Override
    public boolean isEmpty() {
        // Empty once the value was taken, cleared or cancelled.
        return get() != STATE_NEW;
    }

    public boolean isCancelled() {
        return get() == STATE_CANCELLED;
    }

    @Override
    public boolean offer(T v1) {
        // single value, can't enqueue
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public boolean offer(T v1, T v2) {
        // single value, can't enqueue
        throw new UnsupportedOperationException("Should not be called!");
    }

    /**
     * The fused path: the first poll returns the value and later polls return null.
     */
    @Override
    public @Nullable T poll() {
        if (get() == STATE_NEW) {
            lazySet(STATE_CONSUMED);
            return value;
        }
        return null;
    }

    /**
     * The compareAndSet from STATE_NEW lets only one request emit, even when requests race;
     * invalid amounts emit nothing.
     */
    @Override
    public void request(long elements) {
        if (SubscriptionHelper.validate(elements)) {
            if (compareAndSet(STATE_NEW, STATE_CONSUMED)) {
                Subscriber<? super T> subscriber = downstream;
                subscriber.onNext(value);
                // The subscriber might have cancelled at this point
                if (get() != STATE_CANCELLED) {
                    subscriber.onComplete();
                }
            }
        }
    }

    @Override
    public int requestFusion(int mode) {
        // only the lowest mode bit is accepted
        return mode & SYNC;
    }
}
