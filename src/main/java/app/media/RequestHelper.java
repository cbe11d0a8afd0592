package app.media;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public final class RequestHelper {

  // Produces no request; callers always receive null.
  public static Request execute(Route route, Response response) throws IOException {
    // Both arguments are ignored, and this body never throws IOException.
    return null;
  }

}
