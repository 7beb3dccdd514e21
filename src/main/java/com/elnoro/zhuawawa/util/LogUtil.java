/*
 * Three thin wrappers over android.util.Log, all gated by ENABLED. log writes at info level under
 * the app tag or a given one; debug writes at debug level under the app tag.
 */
package com.elnoro.zhuawawa.util;

import android.util.Log;

/**
 * App log lines over android.util.Log, like com.elnoro.chat.DebugLog.
 */
public class LogUtil {
    private static final String TAG = "ZHUAWAWA";
    /**
     * Global switch; when false, nothing is written.
     */
    private static final boolean ENABLED = true;

    public static void log(String msg) {
        if (ENABLED) {
            Log.i(TAG, msg);
        }
    }

    public static void log(String tag, String msg) {
        if (ENABLED) {
            Log.i(tag, msg);
        }
    }

    public static void debug(String msg) {
        if (ENABLED) {
            Log.d(TAG, msg);
        }
    }
}
