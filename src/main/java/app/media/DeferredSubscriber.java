package app.media;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.reactivestreams.Subscription;

import io.reactivex.FlowableSubscriber;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.ListCompositeDisposable;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import io.reactivex.internal.util.EndConsumerHelper;

/**
 * An abstract subscriber that holds a single upstream Subscription and allows
 *  associating further resources that are disposed together with it.
 * @param <T> the value type consumed
 */
public abstract class DeferredSubscriber<T> implements FlowableSubscriber<T>, Disposable {

  /** The active subscription. */
  private final AtomicReference<Subscription> subscription = new AtomicReference<Subscription>();

  /** Contains any resource associated with this subscriber. */
  private final ListCompositeDisposable resources = new ListCompositeDisposable();

  /** The current outstanding request amount. */
  private final AtomicLong requested = new AtomicLong();

  /**
   * Cancels the subscription (if any) and disposes the resources associated with
   * this Subscriber (if any).
   */
  @Override
  public final void dispose() {
    // Resources are disposed only when this call actually performed the cancellation, so repeated
    // dispose() calls do not dispose them again.
    if (SubscriptionHelper.cancel(subscription)) {
      resources.dispose();
    }
  }

  /**
   * Adds a {@link Disposable} to this Subscriber to support
   * disposing it together with this Subscriber.
   * @param resource the resource to add, not null
   */
  public final void add(Disposable resource) {
    ObjectHelper.requireNonNull(resource, "resource is null");
    resources.add(resource);
  }

  /**
   * Atomically sets the single Subscription and requests the missed amount from it.
   * @param s the subscription to set, not null
   * @see EndConsumerHelper#setOnce(AtomicReference, Subscription, Class)
   */
  @Override
  public final void onSubscribe(Subscription s) {
    // Only the first subscription is kept; setOnce decides what happens to later ones.
    if (EndConsumerHelper.setOnce(this.subscription, s, getClass())) {
      // A missed request of 0 means nothing was requested before the subscription arrived, so no
      // upstream request is sent.
      long r = requested.getAndSet(0L);
      if (r != 0L) {
        s.request(r);
      }

      // onStart runs after the missed amount is forwarded, so its own request adds to it rather
      // than racing with it.
      onStart();
    }
  }

  /**
   * Called once the single upstream Subscription has been set and the missed request
   * amount has been sent.
   * <p>
   * Subclasses can override it to request their own amount.
   */
  protected void onStart() {
    // By default asks for Long.MAX_VALUE, the conventional unbounded demand.
    request(Long.MAX_VALUE);
  }

  /**
   * Requests from the upstream Subscription.
   * @param n the request amount
   * @see SubscriptionHelper#deferredRequest(AtomicReference, AtomicLong, long)
   */
  protected final void request(long n) {
    // Before onSubscribe, the amount accumulates in requested and is forwarded once the
    // subscription is set.
    SubscriptionHelper.deferredRequest(subscription, requested, n);
  }

  /**
   * Returns true if the downstream has disposed this Subscriber via dispose().
   * @return true if cancelled
   */
  @Override
  public final boolean isDisposed() {
    return subscription.get() == SubscriptionHelper.CANCELLED;
  }
}
