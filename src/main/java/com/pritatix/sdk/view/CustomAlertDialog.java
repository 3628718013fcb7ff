/*
 * Wraps one AlertDialog.Builder so a caller can chain title, message, two buttons and
 * cancelability, then build and show the dialog. The setters only feed the builder; create() turns
 * it into mDialog, show() builds on first use, and dismiss() acts only on a built, visible dialog.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 提示对话框，基于系统AlertDialog.Builder，设置方法可链式调用
 */
public class CustomAlertDialog {

    private AlertDialog.Builder mBuilder;
    /**
     * Stays null until create() or the first show(); setter calls made after that change only the
     * builder, not this dialog.
     */
    private AlertDialog mDialog;

    public CustomAlertDialog(Activity activity) {
        mBuilder = new AlertDialog.Builder(activity);
    }

    public CustomAlertDialog setTitle(String title) {
        mBuilder.setTitle(title);
        return this;
    }

    public CustomAlertDialog setMessage(String message) {
        mBuilder.setMessage(message);
        return this;
    }

    public CustomAlertDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        mBuilder.setPositiveButton(text, listener);
        return this;
    }

    public CustomAlertDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(text, listener);
        return this;
    }

    public CustomAlertDialog setCancelable(boolean cancelable) {
        mBuilder.setCancelable(cancelable);
        return this;
    }

    /**
     * 按已设置的内容生成对话框；之后再调用设置方法需重新create
     */
    public CustomAlertDialog create() {
        mDialog = mBuilder.create();
        return this;
    }

    /**
     * 未create时先create
     */
    public void show() {
        if (mDialog == null) {
            create();
        }
        mDialog.show();
    }

    public void dismiss() {
        // Does nothing when the dialog was never built or is already hidden.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
