/*
 * Shows one of three HTML pages from the app's assets in a full-screen dialog with a WebView. The
 * page number picks the file, and the style and views are found by resource name through ResUtil.
 * withButtons chooses between an agree/refuse pair that reports to the callback and a lone close
 * button. Each call builds a new Dialog and keeps it in mDialog, which the button handlers
 * dismiss.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.ResUtil;

/**
 * 协议内容弹框：加载assets/html下的页面
 * 页面：1 隐私协议 privacy.html，2 协议提示 protocolTips.html，3 用户许可协议 userLicense.html
 */
public class PrivacyPolicyDialog {

    private Activity mActivity;
    private Dialog mDialog;

    public PrivacyPolicyDialog(Activity activity) {
        mActivity = activity;
    }

    /**
     * @param withButtons 为true时显示同意和拒绝按钮且不可取消，同意回调"agree"，拒绝回调"cancel"；
     *                    为false时只有关闭按钮，callback可为null
     * @param page        1 隐私协议，2 协议提示，3 用户许可协议
     */
    @SuppressWarnings("unchecked")
    public void show(boolean withButtons, int page, final Callable callback) {
        String html;
        // Any number other than 2 or 3, including 1, 0 or negatives, falls back to the privacy
        // page.
        switch (page) {
            case 2:
                html = "protocolTips.html";
                break;
            case 3:
                html = "userLicense.html";
                break;
            default:
                html = "privacy.html";
                break;
        }

        mDialog = new Dialog(mActivity, ResUtil.getResId(mActivity, "style", ResId.id.lt_common_dialog_style));
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(mActivity).inflate(ResUtil.getLayoutId(mActivity, "lt_policy_dialog"), null);

        WebView webView = (WebView) view.findViewById(ResUtil.getId(mActivity, "lt_policy_webview"));
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        // The URL is built from the html folder in assets and the chosen file name.
        webView.loadUrl(ResUtil.getAssetFileUri(mActivity, "html", html, false));

        Button btnAgree = (Button) view.findViewById(ResUtil.getId(mActivity, "lt_policy_btn_agree"));
        Button btnRefuse = (Button) view.findViewById(ResUtil.getId(mActivity, "lt_policy_btn_refuse"));
        Button btnClose = (Button) view.findViewById(ResUtil.getId(mActivity, "lt_policy_btn_close"));

        if (withButtons) {
            // Agree and refuse both dismiss first, then pass "agree" or "cancel"; with a null
            // callback they just close the dialog.
            btnClose.setVisibility(View.GONE);
            btnAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    if (callback != null) {
                        callback.call("agree");
                    }
                }
            });
            btnRefuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    if (callback != null) {
                        callback.call("cancel");
                    }
                }
            });
        } else {
            // Close only dismisses; the callback is not called on this path.
            btnAgree.setVisibility(View.GONE);
            btnRefuse.setVisibility(View.GONE);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }

        // 带按钮时必须选择同意或拒绝
        mDialog.setCancelable(!withButtons);
        // Touches outside never close the dialog in either mode; the back key can, but only when
        // there are no buttons.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(view);
        mDialog.show();
        // Sized after show(), once the content is attached and the window is displayed.
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
