package app.media;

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
  @NonNullable
  RxFlow<Downstream> transform(@NonNullable RxFlow<Upstream> upstream);
}
