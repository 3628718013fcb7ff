/*
 * Stores, reads and removes string values in a private SharedPreferences file named on each call.
 * Reading a missing key returns null. Writes use apply, so they return before reaching disk.
 */
package com.pritatix.sdk.util;

import android.content.Context;

/**
 * 按文件名存取字符串配置
 */
public class PreferencesUtil {

    public static void savePreferences(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getPreferences(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void deletePreferences(Context context, String file, String key) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
