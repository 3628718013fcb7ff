package com.pritatix.sdk.js;

import android.app.Activity;
import android.webkit.WebView;

import com.pritatix.sdk.bean.UserBean;

/**
 * SdkActivity 中网页的 JS 对象基类
 */
public class BaseObject {
    protected Activity activity;
    protected UserBean userBean;

    public BaseObject(Activity activity, WebView webView, UserBean userBean) {
        this.activity = activity;
        this.userBean = userBean;
    }
}
