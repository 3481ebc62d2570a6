/*
 * Static wrappers that pass each tag and message straight to android.util.Log at debug, verbose or
 * warning level.
 */
package com.zalvovan;

/**
 * The SDK's log, written onto android.util.Log.
 */
public final class Log {
    private Log() {}

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void v(String tag, String message) {
        android.util.Log.v(tag, message);
    }

    public static void w(String tag, String message) {
        android.util.Log.w(tag, message);
    }
}
