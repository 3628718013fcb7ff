/*
 * Loads assets/pritatix.properties once into a static Properties object and serves trimmed values
 * by key. defaultProperties must run before getPropertiesValue; until then, and for any missing
 * key, the lookup returns an empty string.
 */
package com.pritatix.sdk.util;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 读取 assets/pritatix.properties 中的SDK配置
 */
public class PropertiesUtil {
    public static final String GAME = "game";
    public static final String CHANNEL_TYPE = "channelType";

    private static final String FILE_NAME = "pritatix.properties";
    private static Properties sProperties;

    public static synchronized void defaultProperties(Context context) {
        // Later calls keep the first load, even if that load failed.
        if (sProperties != null) {
            return;
        }
        Properties properties = new Properties();
        try {
            InputStream in = context.getAssets().open(FILE_NAME);
            // Read as UTF-8 through a Reader, so non-Latin values need no escaping in the file.
            properties.load(new InputStreamReader(in, "UTF-8"));
            in.close();
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "读取" + FILE_NAME + "失败：" + e);
        }
        // Stored even when loading failed, so a missing or unreadable file leaves an empty set and
        // is not retried.
        sProperties = properties;
    }

    /**
     * 未配置时返回空字符串
     */
    public static String getPropertiesValue(String key) {
        if (sProperties == null) {
            return "";
        }
        return sProperties.getProperty(key, "").trim();
    }
}
