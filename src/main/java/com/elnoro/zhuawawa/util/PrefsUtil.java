/*
 * Stores and reads single values in the private "share_data" preferences file, choosing the typed
 * setter or getter from the runtime class of the value or default. Writes go through EditorCompat,
 * which calls Editor.apply by reflection when that method exists and falls back to commit.
 */
package com.elnoro.zhuawawa.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PrefsUtil {

    public static void putValue(Context c, String key, Object value) {
        SharedPreferences.Editor editor = c.getSharedPreferences("share_data",
                Context.MODE_PRIVATE).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }
        EditorCompat.apply(editor);
    }

    /**
     * The default decides which getter runs, so it must match the stored type. A value saved as
     * text from another type reads back only with a String default. A default of any other type,
     * or null, returns null. A mismatch, such as an Integer default for a stored String, makes the
     * preferences throw ClassCastException.
     */
    public static Object getValue(Context c, String key, Object dft) {
        SharedPreferences p = c.getSharedPreferences("share_data",
                Context.MODE_PRIVATE);
        Object result = null;
        if (dft instanceof String) {
            result = p.getString(key, (String) dft);
        } else if (dft instanceof Integer) {
            result = p.getInt(key, ((Integer) dft).intValue());
        } else if (dft instanceof Boolean) {
            result = p.getBoolean(key, ((Boolean) dft).booleanValue());
        } else if (dft instanceof Float) {
            result = p.getFloat(key, ((Float) dft).floatValue());
        } else if (dft instanceof Long) {
            result = p.getLong(key, ((Long) dft).longValue());
        }
        return result;
    }


    private static class EditorCompat {
        /**
         * The lookup runs once, when the class initializes; null means apply is absent, and every
         * write then uses commit.
         */
        private static final Method applyMethod = findApplyMethod();

        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException | IllegalAccessException
                    | InvocationTargetException e) {
                // fall through
            }
            // commit writes synchronously. It runs when apply is absent or when invoking it fails.
            editor.commit();
        }

        private static Method findApplyMethod() {
            try {
                Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                // fall through
            }
            return null;
        }
    }
}
