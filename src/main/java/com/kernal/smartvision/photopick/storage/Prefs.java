/*
 * Static helpers that read and write int and boolean values in one private SharedPreferences file
 * named by PREFS_NAME. The put methods commit synchronously and return whether the write
 * succeeded. The get methods return the given default when a key is absent.
 */
package com.kernal.smartvision.photopick.storage;

import android.content.Context;
import android.content.SharedPreferences;

/** 存储首选项。*/
public class Prefs {

    private static String PREFS_NAME = "config";

    /** Get {@code int} preference. */
    public static int getIntPref(Context ctx, String key, int defaultValue) {
        return getPrefs(ctx).getInt(key, defaultValue);
    }

    /** Set {@code int} preference. */
    public static boolean putIntPref(Context ctx, String key, int value) {
        SharedPreferences.Editor editor = getPrefs(ctx).edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    /**
     * Every helper goes through here, so all keys share the single config file.
     */
    public static SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Set {@code boolean} preference. */
    public static boolean putBooleanPref(Context ctx, String key, Boolean value) {
        SharedPreferences.Editor editor = getPrefs(ctx).edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /** Get {@code boolean} preference. */
    public static boolean getBooleanPref(Context ctx, String key, Boolean defaultValue) {
        return getPrefs(ctx).getBoolean(key, defaultValue);
    }
}
