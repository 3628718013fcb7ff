package com.pritatix.sdk.util;

/**
 * 登录校验串及 cookie 加密
 */
public class CookieUtil {

    /**
     * 登录校验串：用户名、sid 和密钥拼接后的 MD5，相同输入得到相同结果
     */
    public static String encryptLoginCookie(String user, String sid, String key) {
        return MD5Util.getMD5(user + "|" + sid + "|" + key);
    }

    /**
     * 用密钥 DES 加密 sid，失败返回 null
     */
    public static String encryptMobileCookie(String sid, String key) {
        return DesUtil.encrypt(sid, key);
    }
}
