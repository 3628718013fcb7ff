/*
 * A Dialog base class that waits until onCreate to inflate its content and chooses the layout by
 * name. With auto-adapt the name is used as given; otherwise "_landscape" or "_portrait" is added,
 * based on the "screenOrientation" property. All constructors and setters are private, so
 * instances come only from Builder, which collects the options and applies them in build().
 * onCreate wraps the inflated root in a SupportGrayFrameLayout and gives the root and the
 * orientation to the listener before installing the content.
 */
package com.pritatix.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

/**
 * 自定义dialog父类
 * 未开启自动适配时, 布局文件名需带后缀: 横屏为 {自定义的xml名}_landscape, 竖屏为 {自定义的xml名}_portrait
 */
public class SystemBaseDialog extends Dialog {
    /**
     * 0 means landscape and 1 means portrait. A blank property or "0" gives 0, and any other value
     * gives 1.
     */
    private int mScreenOrientation;
    private Context mCtx;
    private IOnCreateViewListener mOnCreateViewListener;
    private String mContentViewName;
    private boolean isAutoAdaptLayout = false;

    private SystemBaseDialog(Context context){
        // The theme is looked up by style-resource name at runtime rather than through a compiled
        // R constant.
        super(context, ResUtil.getResId(context,"style", ResId.id.lt_common_dialog_style));
        init(context);
    }

    private SystemBaseDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    private SystemBaseDialog(Context context, boolean isCanceled, OnCancelListener cancelListener) {
        super(context, isCanceled, cancelListener);
        init(context);
    }

    private void setOnCreateViewListener(IOnCreateViewListener listener) {
        mOnCreateViewListener = listener;
    }

    /**
     * For example, a property of "1" or "portrait" gives 1, and an empty property gives 0.
     */
    private void init(Context context) {
        mCtx = context;
        String strScreen = PropertiesUtil.getPropertiesValue("screenOrientation");
        if(PreCheck.isAnyBlank(strScreen)){
            mScreenOrientation = 0;
        }else{
            if(strScreen.equalsIgnoreCase("0")){
                mScreenOrientation = 0;
            }else {
                // 展示竖屏
                mScreenOrientation = 1;
            }
        }
    }

    /**
     * Only stores the name and the flag. Inflation waits until onCreate, which runs on the first
     * show().
     */
    private void setContentView(String contentViewName, boolean autoAdaptLayout) {
        isAutoAdaptLayout = autoAdaptLayout;
        mContentViewName = contentViewName;
    }

    private void setCanceled(final boolean isCanceled) {
        // When isCanceled is false, touches outside do nothing, and the key listener consumes the
        // first BACK press by returning true. Other keys, and BACK repeats, pass through.
        setCanceledOnTouchOutside(isCanceled);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {// 捕获返回键的方法
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {// 按下的如果是BACK，同时没有重复
                    if (isCanceled) {
                        return false;
                    } else {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int realViewId;
        // For example, name "x_dialog" with orientation 1 and auto-adapt off resolves to layout
        // "x_dialog_portrait".
        if(isAutoAdaptLayout){
            realViewId = ResUtil.getResId(mCtx, "layout", mContentViewName);
        } else {
            if(mScreenOrientation == 0){
                // 横屏
                realViewId = ResUtil.getResId(mCtx, "layout", mContentViewName + "_landscape");
            }else{
                // 竖屏
                realViewId = ResUtil.getResId(mCtx, "layout", mContentViewName + "_portrait");
            }
        }

        FrameLayout.LayoutParams fullLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        SupportGrayFrameLayout realContainer = new SupportGrayFrameLayout(mCtx);
        realContainer.setLayoutParams(fullLayoutParams);

        // The inflated view has no parent yet and is added to the gray container only when it is
        // not null. The listener receives it in either case.
        View realRootView = View.inflate(mCtx, realViewId, null);
        if(realRootView != null){
            realContainer.addView(realRootView);
        }

        // The listener runs before setContentView. Callers therefore find views through the root
        // passed to them, not through the dialog.
        if (mOnCreateViewListener != null) {
            mOnCreateViewListener.setViewAction(realRootView, mScreenOrientation);
        }

        setContentView(realContainer);
    }

    public static class Builder {
        /**
         * Holds the options until build(), which copies them onto a new dialog through its private
         * setters.
         */
        private final SystemBaseDialogParams params;

        public Builder(Context context) {
            params = new SystemBaseDialogParams(context);
        }

        public Builder setOnCreateViewListener(IOnCreateViewListener listener) {
            params.mOnCreateViewListener = listener;
            return this;
        }

        public Builder setContentView(String contentViewName, boolean autoAdaptLayout) {
            params.mContentViewName = contentViewName;
            params.isAutoAdaptLayout = autoAdaptLayout;
            return this;
        }

        public Builder setCanceled(boolean isCanceled) {
            params.mOutsideCancle = isCanceled;
            return this;
        }

        public SystemBaseDialog build() {
            // Always uses the themed constructor. The options are applied here, but content is
            // created later, in onCreate.
            SystemBaseDialog dialog = new SystemBaseDialog(params.mCtx);
            dialog.setContentView(params.mContentViewName, params.isAutoAdaptLayout);
            dialog.setOnCreateViewListener(params.mOnCreateViewListener);
            dialog.setCanceled(params.mOutsideCancle);
            return dialog;
        }
    }

    private static class SystemBaseDialogParams {
        public Context mCtx;
        public int mScreenOrientation;
        public IOnCreateViewListener mOnCreateViewListener;
        public String mContentViewName;
        public boolean mOutsideCancle;
        public boolean isAutoAdaptLayout = false;

        public SystemBaseDialogParams(Context context) {
            mCtx = context;
        }
    }

    // 视图创建后的回调接口
    public interface IOnCreateViewListener {
        /**
         * Called once from onCreate, with the inflated root and the orientation the dialog
         * computed (0 or 1).
         */
        void setViewAction(View rootView, int screenOrientation);
    }
}
