/*
 * Validates input strings: digit-only text, blank or "null" fields, and 18-character resident ID
 * numbers.
 */
package com.pritatix.sdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 参数校验
 */
public class PreCheck {

    private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CARD_CHECK_CODES = "10X98765432";

    public static boolean isNum(String str) {
        // The empty string fails, because \d+ needs at least one digit.
        return str != null && str.matches("\\d+");
    }

    /**
     * 任意一个为 null 或空白时返回 true
     */
    public static boolean isAnyBlank(String... strs) {
        // A null array counts as blank; an empty array has no blank member and gives false.
        if (strs == null) {
            return true;
        }
        for (String str : strs) {
            if (StringUtil.isEmpty(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 同 isAnyBlank，另把字符串 "null" 视为空
     */
    public static boolean isAnyBlankOrNull(String... strs) {
        // Running this check first guarantees that no str below is null.
        if (isAnyBlank(strs)) {
            return true;
        }
        for (String str : strs) {
            if ("null".equalsIgnoreCase(str.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 18位居民身份证号：17位数字加校验位(数字或X)，出生日期有效，校验位按 ISO 7064 MOD 11-2 计算
     */
    public static boolean isIdCard(String idCard) {
        // Length must be exactly 18, and only the last character may be X or x.
        if (idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Non-lenient parsing rejects dates such as month 13 or February 30 instead of rolling
        // them over. Characters 6 to 13 hold the date in yyyyMMdd form.
        format.setLenient(false);
        try {
            format.parse(idCard.substring(6, 14));
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
        }
        // The weighted sum mod 11 indexes the code string, so a remainder of 0 selects '1' and a
        // remainder of 2 selects 'X'. A lowercase x is upper-cased before the comparison.
        return Character.toUpperCase(idCard.charAt(17)) == ID_CARD_CHECK_CODES.charAt(sum % 11);
    }
}
