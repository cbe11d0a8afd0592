/*
 * Builds an EngineKey from every argument, passed through unchanged and in the same order. The
 * factory holds no fields, so one instance can create keys for any request.
 */
package com.bumptech.glide.load.engine;

import java.util.Map;

class KeyFactory {
  EngineKey createKey(
      Object model,
      com.bumptech.glide.load.Key signature,
      int width,
      int height,
      Map<Class<?>, com.bumptech.glide.load.Transformation<?>> transformations,
      Class<?> resourceClass,
      Class<?> transcodeClass,
      com.bumptech.glide.load.Options options) {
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
