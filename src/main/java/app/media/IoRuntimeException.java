/*
 * Wraps an IOException as an unchecked exception; each later failure is added to the first as
 * suppressed, while lastException tracks the newest.
 */
package app.media;

import java.io.IOException;
import lombok.Getter;
import okhttp3.internal.Util;

/**
 * An IOException wrapped into a RuntimeException.
 */
@Getter
public final class IoRuntimeException extends RuntimeException {

  private IOException firstException;
  private IOException lastException;

  IoRuntimeException(IOException e) {
    super(e);
    firstException = e;
    lastException = e;
  }

  void addException(IOException e) {
    Util.addSuppressedIfPossible(firstException, e);
    lastException = e;
  }
}
