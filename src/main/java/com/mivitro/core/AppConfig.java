/*
 * Compile-time build constants for the app: package and application id, version code and name,
 * build type, flavor and a debug flag that is false here.
 */
package com.mivitro.core;

public final class AppConfig {
  public static final String PACKAGE_NAME = "com.mivitro.core";
  public static final int VERSION_CODE = 1;
  public static final String FLAVOR = "";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String VERSION_NAME = "1.0";
  @Deprecated
  public static final String APPLICATION_ID = "com.mivitro.core";
}
