package app.media;

import java.util.concurrent.TimeUnit;

import okhttp3.internal.connection.RealConnectionPool;

public final class TimedPool {

  final RealConnectionPool cache;

  public TimedPool() {
    // Defaults to at most 5 entries, each kept for 5 minutes.
    this(5, 5L, TimeUnit.MINUTES);
  }

  public void cleanUp() {
    cache.evictAll();
  }

  public int size() {
    return cache.idleConnectionCount();
  }

  public TimedPool(int maximumSize, long duration, TimeUnit unit) {
    cache = new RealConnectionPool(maximumSize, duration, unit);
  }

  public int count() {
    return cache.connectionCount();
  }
}
