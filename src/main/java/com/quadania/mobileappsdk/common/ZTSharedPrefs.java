/*
 * Wraps a private SharedPreferences file named after the app's package. Writes commit
 * synchronously and ignore the result, and reads default to "".
 */
package com.quadania.mobileappsdk.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 首选项，文件名为应用包名
 */
public class ZTSharedPrefs {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static void putPair(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    /**
     * Stores an int, which getString cannot read back: reading such a key as a String throws
     * ClassCastException.
     */
    public static void putPair(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    /** 没有该值时返回 "" */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }
}
