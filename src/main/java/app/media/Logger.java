package app.media;

/**
 * Logging helpers; logging is disabled, so every call does nothing.
 */
public final class Logger {

    private static final String TAG = "MusicVideoMaker";

    private static final boolean ENABLED = false;

    /**
     * Callers still evaluate their text arguments, even though nothing is logged.
     */
    public static void debug(String text) {
    }

    public static void debug(String tag, String text) {
    }

    public static void info(String text) {
    }

    public static void info(String tag, String text) {
    }
}
