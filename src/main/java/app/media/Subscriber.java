package app.media;

/**
 * Receives an {@link Emitter} for a key/value pair.
 */
@FunctionalInterface
@GwtCompatible
public interface Subscriber<K, V> {
  /**
   * This is the single abstract method, so a lambda can implement it.
   */
  void accept(Emitter<K, V> emitter);

}
