/*
 * Computes MD5 digests and renders the string form as lowercase hex.
 */
package com.pritatix.sdk.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class MD5Util {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * 字符串（UTF-8）的 MD5，32 位小写十六进制
     */
    public static String getMD5(String str) {
        byte[] digest = md5(str.getBytes(Charset.forName("UTF-8")));
        // The 16 digest bytes give exactly 32 hex characters.
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Masking with 0x0f undoes sign extension. Byte 0xAB is -85, -85 >> 4 is -6, and -6 &
            // 0x0f is 10, giving "a"; then 0xAB & 0x0f is 11, giving "b".
            sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
        }
        return sb.toString();
    }

    static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            // every Java platform has MD5
            throw new IllegalStateException(e);
        }
    }
}
