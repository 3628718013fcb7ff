/*
 * Gathers device details: the locale tag, model, serial, and two identifiers. When needed, the
 * identifiers fall back to random UUIDs generated on first use and kept in the pritatix_device
 * preferences under separate keys. Each one then stays the same across calls until the app's data
 * is cleared.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.pritatix.sdk.callback.Callable;

import java.util.Locale;
import java.util.UUID;

/**
 * 设备信息
 */
public class PhoneUtil {
    private static final String DEVICE_FILE = "pritatix_device";
    private static final String KEY_OAID = "oaid";
    private static final String KEY_SERIAL = "serial";

    /**
     * 获取 OAID 并回调。
     * 厂商 OAID SDK 不在本工程中，这里以替代实现给出：首次生成一个随机 UUID 保存在本地，之后一直返回它。
     */
    public static void getOAID(Context context, Callable<Object> callable) {
        // Returns the UUID stored under the oaid key and passes it to the callback on the calling
        // thread; with a null callable the id is still created and stored.
        String oaid = getStoredId(context, KEY_OAID);
        if (callable != null) {
            callable.call(oaid);
        }
    }

    /**
     * 当前语言的 BCP 47 标签，如 "zh-CN"
     */
    public static String getLanguage(Context context) {
        Configuration config = context.getResources().getConfiguration();
        Locale locale;
        // From API 24 the first entry of the configured locale list is used; older versions read
        // the single locale field, with the process default as a last fallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = config.getLocales().get(0);
        } else {
            locale = config.locale;
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale.toLanguageTag();
    }

    public static String getDeviceMODEL() {
        return Build.MODEL;
    }

    /**
     * 设备序列号，取不到时为 "unknown"
     */
    @SuppressWarnings("deprecation")
    public static String getSerialno() {
        String serial = Build.SERIAL;
        // A null or empty Build.SERIAL becomes "unknown".
        return TextUtils.isEmpty(serial) ? "unknown" : serial;
    }

    /**
     * ANDROID_ID，取不到时用本地保存的随机 UUID
     */
    public static String getUniqueSerial(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty or null ANDROID_ID falls back to the UUID under the serial key, which is
        // separate from the oaid one.
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        return getStoredId(context, KEY_SERIAL);
    }

    /**
     * Synchronized on the class, so two first calls cannot each generate and store a different
     * UUID for the same key.
     */
    private static synchronized String getStoredId(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(DEVICE_FILE, Context.MODE_PRIVATE);
        String id = sp.getString(key, null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            // apply updates memory at once, so a later read in this process sees the id before the
            // disk write finishes.
            sp.edit().putString(key, id).apply();
        }
        return id;
    }
}
