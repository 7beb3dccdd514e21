/*
 * Shows toasts. The three plain variants do nothing while the static enabled flag is false, and
 * showSingleToast ignores that flag.
 */
package com.elnoro.zhuawawa.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static Toast toast;
    public static boolean enabled = true;

    public static void showToast(Context context, CharSequence text) {
        if (enabled)
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        if (enabled)
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToastWithDuration(Context context, CharSequence text, int duration) {
        if (enabled)
            Toast.makeText(context, text, duration).show();
    }

    /**
     * 不连续的显示Toast
     */
    public static void showSingleToast(Context context, String text) {
        // One static Toast is reused, so rapid calls update the shown text instead of queueing
        // separate toasts. The toast keeps the context from its first call.
        if (toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
