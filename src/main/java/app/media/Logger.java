/*
 * Helpers that write to the Android log. While ENABLED is false, log, d and error skip the Log
 * call. The debug and info methods have empty bodies, so they do nothing whatever the flag is.
 */
package app.media;

import android.util.Log;

/**
 * Logging helpers; logging is disabled, so every call does nothing.
 */
public final class Logger {

    private static final String TAG = "MusicVideoMaker";

    /**
     * A compile-time constant; setting it to true turns on only log, d and error.
     */
    private static final boolean ENABLED = false;

    public static void debug(String text) {
    }

    public static void debug(String tag, String text) {
    }

    public static void info(String text) {
    }

    public static void info(String tag, String text) {
    }

    public static void log(String text) {
        if (ENABLED) Log.d(TAG, text);
    }

    public static void log(String tag, String text) {
        if (ENABLED) Log.d(tag, text);
    }

    public static void d(String text) {
        if (ENABLED) Log.d(TAG, text);
    }

    public static void d(String tag, String text) {
        if (ENABLED) Log.d(tag, text);
    }

    public static void error(String tag, String text) {
        if (ENABLED) Log.e(tag, text);
    }
}
