/*
 * Logs under the aw_sdk tag: errors always, warnings, debug and verbose only while isDebug is
 * true.
 */
package com.beldano.sdk.util;

import android.util.Log;

/**
 * Logging wrapper: errors always, the rest only while isDebug.
 */
public class LogTool {
    public static boolean isDebug = false;
    public static final String TAG_PUBLIC = "aw_sdk";

    public static void e(String msg) {
        // String.valueOf makes a null message print as the text null.
        Log.e(TAG_PUBLIC, String.valueOf(msg));
    }

    public static void e(Throwable t) {
        // Passing t as the third argument adds its stack trace to the entry.
        Log.e(TAG_PUBLIC, String.valueOf(t), t);
    }

    public static void w(String msg) {
        if (isDebug) Log.w(TAG_PUBLIC, String.valueOf(msg));
    }

    public static void d(String msg) {
        d(TAG_PUBLIC, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug) Log.d(tag, String.valueOf(msg));
    }

    public static void v(String msg) {
        v(TAG_PUBLIC, msg);
    }

    public static void v(String tag, String msg) {
        if (isDebug) Log.v(tag, String.valueOf(msg));
    }
}
