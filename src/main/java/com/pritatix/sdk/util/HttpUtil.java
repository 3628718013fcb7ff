/*
 * Sends a form-encoded POST and maps a 2xx JSON reply onto a class the caller supplies, using
 * Gson. Every failure is logged and returned as null. The call blocks until the reply arrives or
 * the timeout passes, so callers such as ActivateDialog run it on a worker thread and build the
 * body with ObjectUtil.map2HttpParams.
 */
package com.pritatix.sdk.util;

import com.google.gson.Gson;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 表单 POST 请求，应答 JSON 解析为对象
 */
public class HttpUtil {

    /**
     * POST application/x-www-form-urlencoded（params 形如 "a=1&b=2"），应答正文用 Gson 解析为 clazz；
     * 网络错误、非 2xx 应答或解析失败都返回 null
     */
    public static <T> T httpPostJson(Class<T> clazz, String url, String params, int timeoutMs) {
        HttpURLConnection conn = null;
        try {
            // A null params posts an empty body instead of failing.
            byte[] body = (params == null ? "" : params).getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The exact byte count is sent as Content-Length, so the whole body must be written
            // before the reply is read.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream os = conn.getOutputStream();
            try {
                os.write(body);
            } finally {
                os.close();
            }

            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "POST " + url + " answered " + code);
                return null;
            }
            String result = FileUtil.readText(conn.getInputStream());
            // Gson returns null for an empty body, so an empty reply also ends as null.
            return new Gson().fromJson(result, clazz);
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "POST " + url + " failed: " + e);
            return null;
        } finally {
            // Runs on every path, including the early return for a non-2xx status.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
