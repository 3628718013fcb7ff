package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.ResUtil;

/**
 * 登录成功后的欢迎条，约2秒后自动消失
 */
public class WelcomeBar {

    private static final long SHOW_TIME = 2000;

    private Activity mActivity;
    private int mStyle;

    public WelcomeBar(Activity activity, int style) {
        mActivity = activity;
        mStyle = style;
    }

    public void show(String username) {
        final Dialog dialog = new Dialog(mActivity, mStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(mActivity).inflate(ResUtil.getLayoutId(mActivity, "lt_welcome_bar"), null);
        TextView tvWelcome = (TextView) view.findViewById(ResUtil.getId(mActivity, "lt_welcome_text"));
        tvWelcome.setText(String.format(ResUtil.getString(mActivity, "lt_welcome_msg"), username));
        dialog.setContentView(view);

        // 显示在顶部，不抢焦点也不拦截触摸，游戏可继续操作
        Window window = dialog.getWindow();
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.show();

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Activity已销毁时窗口已不在，不再dismiss
                if (dialog.isShowing() && !ProgressUtil.isDestroyed(mActivity)) {
                    dialog.dismiss();
                }
            }
        }, SHOW_TIME);
    }
}
