/*
 * Thin static wrappers over android.util.Log, one per level, each passing the caller's tag
 * straight through.
 */
package ves.bkson.indianbrowser.utils;

import android.text.TextUtils;
import android.util.Log;

import java.net.URISyntaxException;

public class LogUtils {
    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, message);
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * The messages are joined with spaces into one debug line.
     */
    public static void logMessages(String tag, String... messages) {
        Log.d(tag, TextUtils.join(" ", messages));
    }

    /**
     * The exception is passed along, so the log entry carries its stack trace as well as the
     * message.
     */
    public static void logUriError(String tag, String message, URISyntaxException e) {
        Log.e(tag, message, e);
    }
}
