/*
 * Logs info-level messages under one fixed tag, but only while the public enabled flag is true.
 */
package com.elnoro.chat;

import android.util.Log;

public class DebugLog {
    public static boolean enabled = true;
    public static void log(String msg){
        if (enabled) {
            Log.i("ZHUAWAWA_DEBUG", msg);
        }
    }
}
