/*
 * Builds a progress dialog with a transparent window background, whose content is a layout looked
 * up by name through ResUtil. setMessage shows or collapses the single text view and returns the
 * dialog so calls can be chained.
 */
package com.pritatix.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.ResUtil;

public class CustomProgressDialog extends Dialog {

    private TextView tvMessage;

    public CustomProgressDialog(Context context) {
        super(context, ResUtil.getResId(context, "style", "CustomProgressDialog"));
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);// 背景透明
        // The layout is inflated with no parent, so its root's XML layout attributes are not
        // applied; addContentView below gives it MATCH_PARENT on both sides instead.
        View view = LayoutInflater.from(context).inflate(ResUtil.getResId(context, "layout", "lt_dialog_custom_progress"), null);
        tvMessage = (TextView) view.findViewById(ResUtil.getResId(context, "id", ResId.id.lt_tv_message));
        addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }


    /**
     * A null or empty message sets the text view to GONE so it takes no space; the old text is
     * left in place and is not cleared.
     */
    public CustomProgressDialog setMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(message);
        } else {
            tvMessage.setVisibility(View.GONE);
        }
        return this;
    }
}
