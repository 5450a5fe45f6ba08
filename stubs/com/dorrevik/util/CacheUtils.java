/*
 * Stand-in for the pay SDK's cache (com.dorrevik.util.CacheUtils): values kept in shared
 * preferences, objects as JSON.
 */
package com.dorrevik.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class CacheUtils {
    public static final String PREFS = "dorrevik_pay_cache";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void saveObject(Context context, String key, Object value) {
        prefs(context).edit().putString(key, new Gson().toJson(value)).apply();
    }
}
