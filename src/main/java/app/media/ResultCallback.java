package app.media;

import io.reactivex.ObservableEmitter;
import io.reactivex.annotations.NonNull;

/**
 * onResult may throw any exception back to its invoker.
 */
public interface ResultCallback<T> {
  /**
   * Receives the callback through which results are delivered.
   *
   * @param emitter the callback to deliver results to.
   */
  void onResult(@NonNull ObservableEmitter<T> emitter) throws Exception;
}
