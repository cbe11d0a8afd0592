package app.media;

import javax.annotation.Nullable;

/**
 * Every callback is a no-op, so subclasses override only the events they need.
 */
public abstract class LogSink {
  public void onInfo(HttpClient client, String message) {
  }

  public void onLevelMessage(HttpClient client, int level, String message) {
  }

  public void onMessage(HttpClient client, int level, String message) {
  }

  /**
   * The response is null when the failure happened before any response was received.
   */
  public void onError(HttpClient client, Throwable e, @Nullable HttpResponse response) {
  }

  public void onRequest(HttpClient client, HttpRequest request) {
  }

  public void onResponse(HttpClient client, HttpResponse response) {
  }
}
