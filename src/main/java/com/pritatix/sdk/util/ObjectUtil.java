/*
 * Turns a string map into a URL-encoded form body for HttpUtil.
 */
package com.pritatix.sdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 对象转换
 */
public class ObjectUtil {

    /**
     * Map 转为 URL 编码（UTF-8）的 "k=v&k2=v2"，值为 null 时写空串
     */
    public static String map2HttpParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // A null map gives an empty string, which HttpUtil posts as an empty body.
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The separator goes before every entry except the first, so there is no leading
                // or trailing '&'.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                // Both key and value are encoded, so {"a b": "x&y"} becomes "a+b=x%26y". Pairs
                // follow the map's iteration order.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
