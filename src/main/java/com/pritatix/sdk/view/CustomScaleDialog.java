/*
 * Hosts a named layout in a DialogFragment whose window size is a fraction of the screen, chosen
 * separately for landscape and portrait. Callers set ratios, layout name and listeners, then call
 * show(Activity) to add the fragment. onCreateView reads the display size, resolves mWidth,
 * mHeight and the layout resource, inflates the layout into a SupportGrayFrameLayout and passes
 * the inflated view to IOnCreateViewListener. onStart runs later and applies the stored size to
 * the window. The back key goes to KeyListener only when mCanceledOnTouchOutside is true.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.ResUtil;

/**
 * 自定义宽高缩放比例的Dialog，前提是实现OnCreateViewListener
 * 指定布局文件的命名格式为：contentViewName_portrait(landscape),可以根据需要自定义，设置一个view的访问方法即可
 */
public class CustomScaleDialog extends DialogFragment {
    public static final int DIALOG_TYPE_WITH_LOGO = 0;//用于带logo的对话框
    public static final int DIALOG_TYPE_NORMAL = 1;//用于普通的对话框

    public int mScreenOrientation;//横竖屏，0为横屏，1为竖屏

    protected String mDialogName = "";//对话框名称

    /**
     * All four ratios are read in onCreateView. Zero or below gives WRAP_CONTENT. For widths, a
     * value above 1 gives MATCH_PARENT; for heights, 1 or more does. Any other value is a fraction
     * of the screen's pixel size.
     */
    private float mPorttaitWidthRatio = 0.9f;//竖屏情况下宽度的缩放比例
    private float mPorttaitHeightRatio = 0.0f;//竖屏情况下高度的缩放比例

    private float mLandscapeWidthRatio = 0.7f;//横屏情况下宽度的缩放比例
    private float mLandscapeHeightRatio = 0.7f;//横屏情况下高度的缩放比例

    /**
     * Read as width divided by height. It is used only when positive and exactly one side wraps
     * content; that side is then derived from the other.
     */
    private float mRatio = 0.0f;//宽高比例，保持不变

    //实际设置的宽高
    private int mWidth;
    /**
     * Both are filled in onCreateView and applied in onStart. Each holds either a pixel count or a
     * WRAP_CONTENT/MATCH_PARENT constant.
     */
    private int mHeight;

    private boolean mCanceledOnTouchOutside;//为true时返回键交给mKeyListener处理
    private String mContentViewName;//文件布局名称，竖屏为xxx_portrait，横屏==xxx_landscape

    private KeyListener mKeyListener;//返回键的点击事件

    private IOnCreateViewListener mOnCreateViewListener;//视图创建监听器
    /**
     * When true, mContentViewName is used unchanged. When false, onCreateView appends _portrait or
     * _landscape.
     */
    private boolean isAutoAdaptLayout = false;

    /**
     * Both presets use 0.85 of the width and wrapped height in portrait. They differ only in
     * landscape width: 0.8 with a logo, 0.5 otherwise. Any dialogType other than
     * DIALOG_TYPE_WITH_LOGO gets the normal preset.
     */
    public static CustomScaleDialog newInstance(Context context, int dialogType) {
        CustomScaleDialog dialog = new CustomScaleDialog();
        dialog.setStyle(STYLE_NO_FRAME, ResUtil.getResId(context, "style", ResId.id.lt_common_dialog_style));
        if (dialogType == DIALOG_TYPE_WITH_LOGO) {
            dialog.setLayoutRatio(0.85f, -1.0f, 0.8f, -1.0f);
        } else {
            dialog.setLayoutRatio(0.85f, -1.0f, 0.5f, -1.0f);
        }
        return dialog;
    }

    /**
     * Theme 0 leaves the theme choice to the framework; newInstance replaces it with the common
     * dialog style.
     */
    public CustomScaleDialog() {
        setStyle(STYLE_NO_FRAME, 0);
    }

    /**
     * 是否自适应资源文件，如果不需自适应，资源文件名需要按照一定的规则，eg:filename_portrait filename_landscape
     *
     * @param resName 对应的布局文件
     * @param isAuto  是否自适应
     */
    public void setContentView(String resName, boolean isAuto) {
        this.isAutoAdaptLayout = isAuto;
        mContentViewName = resName;
    }

    public void setDialogName(String dialogName) {
        mDialogName = dialogName;
    }

    /**
     * 设置横竖屏的尺寸占比
     *
     * @param portraitWidth    竖屏下宽
     * @param portraitHeight   竖屏下高
     * @param landscapeWidth   横屏下宽
     * @param landscapeHeight  横屏下高
     */
    public void setLayoutRatio(float portraitWidth, float portraitHeight, float landscapeWidth, float landscapeHeight) {
        mPorttaitWidthRatio = portraitWidth;
        mPorttaitHeightRatio = portraitHeight;
        mLandscapeWidthRatio = landscapeWidth;
        mLandscapeHeightRatio = landscapeHeight;
    }

    /**
     * Also sets the fixed width-to-height ratio; the four-argument form leaves mRatio as it was.
     */
    public void setLayoutRatio(float portraitWidth, float portraitHeight, float landscapeWidth, float landscapeHeight, float ratio) {
        mPorttaitWidthRatio = portraitWidth;
        mPorttaitHeightRatio = portraitHeight;
        mLandscapeWidthRatio = landscapeWidth;
        mLandscapeHeightRatio = landscapeHeight;
        mRatio = ratio;
    }


    /**
     * 监听回退键
     *
     * @param cancled 为true时返回键交给KeyListener处理
     */
    public void setCanceledOnTouchOutside(boolean cancled) {
        mCanceledOnTouchOutside = cancled;
    }

    public void setKeyListener(KeyListener listener) {
        mKeyListener = listener;
    }


    /**
     * 设置Dialog基础信息
     */
    public interface IOnCreateViewListener {
        void setViewAction(View view, int screenOrientation);
    }


    /**
     * onStart follows onCreateView, so mWidth and mHeight are already resolved when they are
     * applied to the window here.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(mWidth, mHeight);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the host activity to DialogStack each time the fragment resumes.
        DialogStack.getInstance().onStart(getActivity());
    }

    /**
     * display and hide only toggle the existing Dialog and commit no fragment transaction. Both do
     * nothing before the dialog has been created.
     */
    public void display() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.show();
        }
    }

    public void hide() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.hide();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the ACTION_DOWN of BACK is consumed, and only when the flag is set and a
        // KeyListener exists. In every other case this returns false and default key handling
        // proceeds.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mCanceledOnTouchOutside) {
                        if (mKeyListener != null) {
                            mKeyListener.pressBackKey();
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Orientation comes from comparing pixel sizes, not from the configuration; a square
        // display counts as portrait.
        if (outMetrics.widthPixels > outMetrics.heightPixels) {//如果宽大于高，为横屏
            mScreenOrientation = 0;
            if (mLandscapeWidthRatio <= 0) {//小于0时取包裹内容
                mWidth = FrameLayout.LayoutParams.WRAP_CONTENT;
            } else if (mLandscapeWidthRatio > 1) {
                mWidth = FrameLayout.LayoutParams.MATCH_PARENT;
            } else {
                mWidth = (int) (outMetrics.widthPixels * mLandscapeWidthRatio);
            }
            if (mLandscapeHeightRatio <= 0) {
                mHeight = FrameLayout.LayoutParams.WRAP_CONTENT;
            } else if (mLandscapeHeightRatio >= 1) {
                mHeight = FrameLayout.LayoutParams.MATCH_PARENT;
            } else {
                mHeight = (int) (outMetrics.heightPixels * mLandscapeHeightRatio);
            }
        } else {
            mScreenOrientation = 1;
            if (mPorttaitWidthRatio <= 0) {//小于0时取包裹内容
                mWidth = FrameLayout.LayoutParams.WRAP_CONTENT;
            } else if (mPorttaitWidthRatio > 1) {
                mWidth = FrameLayout.LayoutParams.MATCH_PARENT;
            } else {
                // For example, a 1080x1920 portrait screen with ratio 0.85 gives (int)(1080 *
                // 0.85) = 918 px.
                mWidth = (int) (outMetrics.widthPixels * mPorttaitWidthRatio);
            }

            if (mPorttaitHeightRatio <= 0) {
                mHeight = FrameLayout.LayoutParams.WRAP_CONTENT;
            } else if (mPorttaitHeightRatio >= 1) {
                mHeight = FrameLayout.LayoutParams.MATCH_PARENT;
            } else {
                mHeight = (int) (outMetrics.heightPixels * mPorttaitHeightRatio);
            }
        }

        // For example, mWidth 918 with mRatio 1.5 and a wrapped height gives mHeight 612. Nothing
        // changes when both sides are pixels, or when either side is MATCH_PARENT (-1).
        if (mRatio > 0) {//说明横纵比不为0,包裹内容的宽高比例不能保证
            if (mWidth > 0 && mHeight == FrameLayout.LayoutParams.WRAP_CONTENT) {
                mHeight = (int) (mWidth / mRatio);
            } else if (mHeight > 0 && mWidth == FrameLayout.LayoutParams.WRAP_CONTENT) {
                mWidth = (int) (mHeight * mRatio);
            }
        }

        Activity activity = getActivity();
        int resId;
        //是否自适应横纵屏
        if (isAutoAdaptLayout) {
            resId = ResUtil.getResId(activity, "layout", mContentViewName);
        } else {
            if (mScreenOrientation == 1) {//竖屏
                resId = ResUtil.getResId(activity, "layout", mContentViewName + "_portrait");
            } else {//横屏
                resId = ResUtil.getResId(activity, "layout", mContentViewName + "_landscape");
            }
        }

        //layout布局
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        SupportGrayFrameLayout layout = new SupportGrayFrameLayout(activity);
        layout.setLayoutParams(params);
        View view = View.inflate(activity, resId, null);
        if (view != null) {
            layout.addView(view);
        }
        // The listener gets the view that was added, plus 0 for landscape or 1 for portrait.
        if (mOnCreateViewListener != null) {
            mOnCreateViewListener.setViewAction(view, mScreenOrientation);
        }
        return layout;
    }

    public interface KeyListener {
        void pressBackKey();
    }

    public void setOnCreateViewListener(IOnCreateViewListener listener) {
        mOnCreateViewListener = listener;
    }

    /**
     * If the fragment is already added, only a show transaction is committed. Otherwise a remove
     * is committed first, then an add tagged with mDialogName. These commits allow state loss, so
     * they can run after the activity has saved state. Any exception is printed and swallowed.
     */
    public void show(Activity activity) {
        try {
            FragmentManager manager = activity.getFragmentManager();
            if (isAdded()) {
                manager.beginTransaction().show(this).commitAllowingStateLoss();
            } else {
                manager.beginTransaction().remove(this).commitAllowingStateLoss(); //去除之前已经add的fragment
                manager.beginTransaction().add(this, mDialogName).commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Does nothing unless the fragment is added. On API 24 and later, the removal is committed
     * synchronously, so the fragment is gone before this returns. Older versions fall back to
     * dismissAllowingStateLoss.
     */
    @Override
    public void dismiss() {
        if (isAdded()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.remove(this);
                fragmentTransaction.commitNowAllowingStateLoss();
            } else {
                dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Copies only the five size ratios to the other dialog. The layout name, listeners, name and
     * flags are not copied.
     */
    public void cloneDialog(CustomScaleDialog cloned) {
        if (cloned != null) {
            cloned.setLayoutRatio(mPorttaitWidthRatio,
                    mPorttaitHeightRatio,
                    mLandscapeWidthRatio,
                    mLandscapeHeightRatio,
                    mRatio);
        }
    }
}
