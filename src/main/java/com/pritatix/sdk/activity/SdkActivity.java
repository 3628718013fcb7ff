/*
 * Full-screen WebView page set up from intent extras, with JavaScript and DOM storage turned on
 * and a plain WebViewClient that keeps links inside the view. The user JSON is parsed into a
 * UserBean. That bean, this activity and the WebView are passed to the class named by objectName,
 * which is built by reflection and exposed to page script as jsObject. Pressing back moves through
 * the web history before it closes the page.
 */
package com.pritatix.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

/**
 * 账号中心等网页。extras: url 页面地址；objectName 页面 JS 对象的类名(BaseObject 子类)；userInfo 用户 JSON
 */
public class SdkActivity extends Activity {
    private WebView mWebView;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        setContentView(mWebView);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());

        Bundle extras = getIntent().getExtras();
        // With no extras there is no URL to load, so the page closes at once.
        if (extras == null) {
            finish();
            return;
        }
        String userInfo = extras.getString("userInfo");
        // A missing or empty userInfo gives a blank UserBean instead of parsing.
        UserBean userBean = TextUtils.isEmpty(userInfo) ? new UserBean() : new Gson().fromJson(userInfo, UserBean.class);
        String objectName = extras.getString("objectName");
        if (!TextUtils.isEmpty(objectName)) {
            try {
                // The named class needs a public constructor taking (Activity, WebView, UserBean).
                // Any failure is only logged, and the page still loads without the bridge.
                Object jsObject = Class.forName(objectName).getConstructor(Activity.class, WebView.class, UserBean.class)
                        .newInstance(this, mWebView, userBean);
                // Registered before loadUrl, so the first page that loads can already reach the
                // object.
                mWebView.addJavascriptInterface(jsObject, "jsObject");
            } catch (Exception e) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "页面对象" + objectName + "创建失败：" + e);
            }
        }
        mWebView.loadUrl(extras.getString("url"));
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
