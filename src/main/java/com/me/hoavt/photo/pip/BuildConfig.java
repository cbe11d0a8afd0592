package com.me.hoavt.photo.pip;

/**
 * Automatically generated file. DO NOT MODIFY 生成文件，请勿修改
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.me.hoavt.photo.pip";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  @Deprecated
  public static final String LIBRARY_PACKAGE_NAME = "com.me.hoavt.photo.pip";
}
