/*
 * Declares no-op callbacks for WebSocket events (info, leveled messages, errors, requests,
 * responses); a subclass overrides only the events it wants, and every other call does nothing.
 */
package app.media;

import javax.annotation.Nullable;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;

public abstract class LogSink {
  public void onInfo(WebSocket client, String message) {
  }

  public void onLevelMessage(WebSocket client, int level, String message) {
  }

  public void onMessage(WebSocket client, int level, String message) {
  }

  /**
   * The response may be null, so an override must check it before reading it.
   */
  public void onError(WebSocket client, Throwable e, @Nullable Response response) {
  }

  public void onRequest(WebSocket client, Request request) {
  }

  public void onResponse(WebSocket client, Response response) {
  }
}
