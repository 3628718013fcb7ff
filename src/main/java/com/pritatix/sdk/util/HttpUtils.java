/*
 * Performs a blocking GET with a fixed 10-second connect and read timeout. It returns the body
 * text of a 2xx reply, or null after logging any other status or exception.
 */
package com.pritatix.sdk.util;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET 请求（http 与 https，https 使用系统默认证书校验）
 */
public class HttpUtils {
    private static final int TIMEOUT_MS = 10000;

    /**
     * GET url?query（query 为空时不加 "?"），返回应答正文（UTF-8）；失败或非 2xx 应答返回 null
     */
    public static String get(String url, String query) {
        String fullUrl = (query == null || query.length() == 0) ? url : url + "?" + query;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(fullUrl).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setUseCaches(false);

            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "GET " + fullUrl + " answered " + code);
                return null;
            }
            return FileUtil.readText(conn.getInputStream());
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "GET " + fullUrl + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                // Releases the connection on every path, including the early return for a non-2xx
                // status.
                conn.disconnect();
            }
        }
    }
}
