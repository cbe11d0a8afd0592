package app.media;

import java.io.IOException;

public final class RequestHelper {

  // Produces no request; callers always receive null.
  public static HttpRequest execute(HttpRequest2 httpRequest, HttpResponse content) throws IOException {
    // Both arguments are ignored, and this body never throws IOException.
    return null;
  }

}
