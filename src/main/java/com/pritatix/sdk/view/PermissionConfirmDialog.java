/*
 * Wraps a CustomScaleDialog that shows an icon, a title, a message and two buttons from the
 * lt_permission_confirm_dialog layout. The inner dialog is built in the constructor, but its views
 * are found and filled only when the fragment creates its view. So setIcon, setTitle and setMsg
 * must be called before show for their values to appear. Either button dismisses the dialog first
 * and then calls confirm or cancle on the listener.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;

/**
 * 权限确认对话框
 *
 * 资源文件为lt_permission_confirm_dialog
 */
public class PermissionConfirmDialog {

    private ImageView iv_icon;
    private TextView alertdialog_title_text;
    private TextView tv_content;
    private TextView btn_cancle;
    private Button btn_positive;

    private String mIcon;
    private String mTitle;
    private String mMsg;

    private CustomScaleDialog mDialog;

    private Context mContext;
    private PermissionTipListener mListener;

    /**
     * show casts this context to Activity, so it must be an Activity.
     */
    public PermissionConfirmDialog(Context context) {
        mContext = context;
        setContentView();
    }

    private void setContentView() {
        mDialog = CustomScaleDialog.newInstance(mContext, CustomScaleDialog.DIALOG_TYPE_WITH_LOGO);
        // The layout name is used without an orientation suffix. setCancelable(false) stops the
        // back key and outside touches from cancelling the dialog.
        mDialog.setContentView("lt_permission_confirm_dialog", true);
        mDialog.setCancelable(false);
        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
            @Override
            public void setViewAction(View view, int screenOrientation) {
                // These lookups run each time the fragment builds its view, so the fields always
                // point at the latest inflated views.
                iv_icon = view.findViewById(ResUtil.getResId(mContext, "id", "iv_icon"));
                alertdialog_title_text = view.findViewById(ResUtil.getResId(mContext, "id", "alertdialog_title_text"));
                tv_content = view.findViewById(ResUtil.getResId(mContext, "id", "tv_content"));
                btn_positive = view.findViewById(ResUtil.getResId(mContext, "id", "btn_positive"));
                btn_cancle = view.findViewById(ResUtil.getResId(mContext, "id", "btn_cancle"));

                // The icon name is turned into a drawable id only here, at view creation.
                iv_icon.setImageResource(ResUtil.getResId(mContext, "drawable", mIcon));
                alertdialog_title_text.setText(mTitle);
                tv_content.setText(mMsg);

                btn_positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (mListener != null) {
                            mListener.confirm();
                        }
                    }
                });
                btn_cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (mListener != null) {
                            mListener.cancle();
                        }
                    }
                });
            }
        });
    }

    /**
     * 设置监听器
     *
     * @param listener 确认和取消的回调
     */
    public void setListener(PermissionTipListener listener) {
        mListener = listener;
    }

    /**
     * 设置图标
     *
     * @param icon 图标的drawable名称，为空时使用默认图标
     */
    public void setIcon(String icon) {
        // Blank input falls back to a built-in drawable name. setTitle and setMsg below fall back
        // to fixed text in the same way.
        mIcon = PreCheck.isAnyBlank(icon) ? "lt_ic_permission_phone" : icon;
    }

    /**
     * 设置标题
     *
     * @param title 标题，为空时使用默认标题
     */
    public void setTitle(String title) {
        mTitle = PreCheck.isAnyBlank(title) ? "提示" : title;
    }

    /**
     * 设置内容
     *
     * @param msg 内容，为空时使用默认内容
     */
    public void setMsg(String msg) {
        mMsg = PreCheck.isAnyBlank(msg) ? "无内容" : msg;
    }

    /**
     * 显示
     */
    public void show() {
        if (mDialog != null) {
            mDialog.show((Activity) mContext);
        }
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }


    public interface PermissionTipListener {
        void confirm();

        void cancle();
    }
}
