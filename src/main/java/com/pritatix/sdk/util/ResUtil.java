/*
 * Looks up resource ids by type and name in the app's own package. getIdentifier returns 0 when
 * nothing matches; getString turns that into an empty string, and the other lookups return the 0
 * unchanged.
 */
package com.pritatix.sdk.util;

import android.content.Context;

/**
 * 按名称查找资源
 */
public class ResUtil {

    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(Context context, String name) {
        int id = getResId(context, "string", name);
        return id == 0 ? "" : context.getString(id);
    }

    public static int getId(Context context, String name) {
        return getResId(context, "id", name);
    }

    public static int getLayoutId(Context context, String name) {
        return getResId(context, "layout", name);
    }

    /**
     * assets 下文件的地址，如 file:///android_asset/html/privacy.html
     */
    public static String getAssetFileUri(Context context, String dir, String file, boolean withDir) {
        return "file:///android_asset/" + dir + "/" + file;
    }
}
