package app.media;

import com.google.common.annotations.GwtCompatible;
import com.google.common.cache.RemovalNotification;

/**
 * Receives an {@link RemovalNotification} for a key/value pair.
 */
@FunctionalInterface
@GwtCompatible
public interface Subscriber<K, V> {
  /**
   * This is the single abstract method, so a lambda can implement it.
   */
  void accept(RemovalNotification<K, V> notification);

}
