/*
 * Returns one fixed user-agent string; the private constructor blocks instances.
 */
package app.media;

public final class UserAgent {

  private UserAgent() {
  }
  public static String getUserAgent() {
    return "okhttp/3.14.4";
  }
}
