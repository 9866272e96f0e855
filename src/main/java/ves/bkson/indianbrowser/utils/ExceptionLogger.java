/*
 * Logs a throwable as an error under a fixed tag, with its text as the message.
 */
package ves.bkson.indianbrowser.utils;

import android.util.Log;

public class ExceptionLogger {
    private static final String TAG = "ExceptionLogger";

    /**
     * Writes the exception with its stack trace to the Android log.
     */
    public static void log(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
