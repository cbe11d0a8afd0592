package app.media;

import java.util.concurrent.TimeUnit;

public final class TimedPool {

  final PoolStore cache;

  public TimedPool() {
    // Defaults to at most 5 entries, each kept for 5 minutes.
    this(5, 5L, TimeUnit.MINUTES);
  }

  public void cleanUp() {
    cache.cleanUp();
  }

  public int size() {
    return cache.size();
  }

  public TimedPool(int maximumSize, long duration, TimeUnit unit) {
    cache = new PoolStore(maximumSize, duration, unit);
  }

  public int count() {
    return cache.count();
  }
}
