/*
 * Wraps an OkHttp RealConnectionPool and passes the eviction and connection count calls to it.
 */
package app.media;

import java.util.concurrent.TimeUnit;

import okhttp3.internal.connection.RealConnectionPool;

public final class TimedPool {

  final RealConnectionPool delegate;

  public TimedPool() {
    // By default the pool keeps up to 5 idle connections, each alive for 5 minutes.
    this(5, 5L, TimeUnit.MINUTES);
  }

  public void evictAll() {
    delegate.evictAll();
  }

  public int idleConnectionCount() {
    return delegate.idleConnectionCount();
  }

  public TimedPool(int maxIdleConnections, long keepAliveDuration, TimeUnit timeUnit) {
    delegate = new RealConnectionPool(maxIdleConnections, keepAliveDuration, timeUnit);
  }

  public int connectionCount() {
    return delegate.connectionCount();
  }
}
