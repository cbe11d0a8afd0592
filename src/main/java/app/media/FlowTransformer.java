package app.media;

import io.reactivex.Flowable;
import io.reactivex.annotations.NonNull;

/**
 * Interface to compose computation on a flow source.
 *
 * @param <Upstream> the upstream value type
 * @param <Downstream> the downstream value type
 */
public interface FlowTransformer<Upstream, Downstream> {
  /**
   * Applies a function to the upstream flow and returns the downstream flow.
   *
   * @param upstream the upstream instance
   * @return the downstream instance
   */
  @NonNull
  Flowable<Downstream> transform(@NonNull Flowable<Upstream> upstream);
}
