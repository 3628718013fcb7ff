package com.pritatix.sdk.util;

public class BaseConstantUtil {
    /** 返回给游戏的结果在 Intent 中的键 */
    public static final String RESULT = "result";
    /** 关闭登录框时设置的 resultCode */
    public static final int REQUEST_CODE_NO_BACK = 1001;
}
