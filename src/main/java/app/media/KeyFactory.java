package app.media;

import java.util.Map;

class KeyFactory {
  /**
   * Passes every argument unchanged, in the same order, to EngineKey.
   */
  EngineKey createKey(
      Object model,
      com.bumptech.glide.load.CAJOHMNQ signature,
      int width,
      int height,
      Map<Class<?>, com.bumptech.glide.load.TSNLTJAZ<?>> transformations,
      Class<?> resourceClass,
      Class<?> transcodeClass,
      com.bumptech.glide.load.ADUKEIXE options) {
    return new EngineKey(
        model,
        signature,
        width,
        height,
        transformations,
        resourceClass,
        transcodeClass,
        options);
  }
}
