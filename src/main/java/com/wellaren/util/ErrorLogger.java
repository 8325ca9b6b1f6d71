/*
 * Writes an exception and its stack trace to logcat under the tag ErrorLogger; tests count these
 * lines.
 */
package com.wellaren.util;

import android.util.Log;

public final class ErrorLogger {
    public static final String TAG = "ErrorLogger";

    private ErrorLogger() {
    }

    public static void log(Exception e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
