package com.pritatix.sdk.filter;

/**
 * 回调给游戏前的结果过滤
 */
public class CommonFilter {
    private static CommonFilter _instance;

    public static synchronized CommonFilter getInstanse() {
        if (_instance == null) {
            _instance = new CommonFilter();
        }
        return _instance;
    }

    /**
     * 登录结果原样交给游戏，null 时为空字符串
     */
    public String loginCallBackFilter(String json) {
        return json == null ? "" : json;
    }
}
