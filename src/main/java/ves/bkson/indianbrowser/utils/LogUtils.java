package ves.bkson.indianbrowser.utils;

import java.net.URISyntaxException;

// Logging is disabled: every method here does nothing.
public class LogUtils {
    public static void logDebug(String tag, String message) {
    }

    public static void logWarning(String tag, String message) {
    }

    public static void logInfo(String tag, String message) {
    }

    public static void logError(String tag, String message) {
    }

    /**
     * Callers still build their arguments, so formatting costs the same even though nothing is
     * written.
     */
    public static void logMessages(String tag, String... messages) {
    }

    public static void logUriError(String tag, String message, URISyntaxException e) {
    }
}
