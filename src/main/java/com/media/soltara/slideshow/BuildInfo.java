/*
 * Holds fixed build constants: application id, version name and code, an empty flavor, a release
 * build type with debug off.
 */
package com.media.soltara.slideshow;

/**
 * Build information constants.
 */
public final class BuildInfo {

    public static final String APPLICATION_ID = "com.videoeffect.slideshow.videomaker.love";
    public static final String VERSION_NAME = "1.0.1";
    public static final String flavor = "";
    public static final int VERSION_CODE = 1;
    public static final boolean debug = false;
    public static final String buildType = "release";
}
