/*
 * Keeps at most one general loading dialog and one payment-tip dialog in static fields. Each show
 * replaces the previous dialog of its kind, and each dismiss clears the matching field.
 */
package com.pritatix.sdk.util;

import android.app.Activity;

import com.pritatix.sdk.view.CustomProgressDialog;

/**
 * 加载框：普通加载和支付提示各用一个
 */
public class ProgressUtil {

    private static CustomProgressDialog sProgressDialog;
    private static CustomProgressDialog sPayTipDialog;

    public static void show(Activity activity, String msg) {
        // Closing the old dialog first keeps a second one from being left on screen with no
        // reference to it.
        dismiss();
        // Stays null when the activity is unusable, so a following dismiss does nothing.
        sProgressDialog = create(activity, msg);
    }

    public static void showPayTip(Activity activity, String msg) {
        dismissPayTip();
        sPayTipDialog = create(activity, msg);
    }

    public static void dismiss() {
        if (sProgressDialog != null && sProgressDialog.isShowing()) {
            sProgressDialog.dismiss();
        }
        // Cleared even when the dialog is not showing, which drops the reference to its Activity.
        sProgressDialog = null;
    }

    public static void dismissPayTip() {
        if (sPayTipDialog != null && sPayTipDialog.isShowing()) {
            sPayTipDialog.dismiss();
        }
        sPayTipDialog = null;
    }

    /**
     * Activity为空、正在结束或已销毁
     */
    public static boolean isDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * Activity已不可用时不显示，返回null
     */
    private static CustomProgressDialog create(Activity activity, String msg) {
        if (isDestroyed(activity)) {
            return null;
        }
        CustomProgressDialog dialog = new CustomProgressDialog(activity);
        dialog.setMessage(msg);
        // The back key cannot close it; only dismiss or dismissPayTip can.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
