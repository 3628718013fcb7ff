/*
 * Base for full-width dialog fragments whose content view a subclass supplies. newInstance builds
 * a subclass reflectively and stores the theme in the arguments. onCreate reads the theme back,
 * falls back to the style resource looked up by name when it is 0, and applies it without a title.
 * onCreateView returns whatever view was set beforehand, and onStart sizes the window to full
 * width, taking the height from adjustWindowHeight.
 */
package com.pritatix.sdk.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.pritatix.sdk.util.ResUtil;

/**
 * DialogFragment基类：子类在onCreateView中setContentView，再返回super.onCreateView
 */
public abstract class CustomDialog extends DialogFragment {

    private static final String KEY_THEME = "theme";

    private View mContentView;

    /**
     * 反射创建对话框
     *
     * @param theme 样式id，为0时使用名为CustomDialog的样式
     */
    public static <T extends CustomDialog> T newInstance(int theme, Class<T> clazz) {
        try {
            // Needs a no-argument constructor that can be called from here; any failure is printed
            // and the method returns null, so callers must check the result.
            T dialog = clazz.getDeclaredConstructor().newInstance();
            // 样式id存入参数，重建后仍可取到；为0时在onCreate中按名称查找
            Bundle args = new Bundle();
            args.putInt(KEY_THEME, theme);
            dialog.setArguments(args);
            return dialog;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments, as on an instance not made through newInstance, count as theme 0.
        int theme = getArguments() == null ? 0 : getArguments().getInt(KEY_THEME);
        if (theme == 0) {
            theme = ResUtil.getResId(getActivity(), "style", "CustomDialog");
        }
        setStyle(STYLE_NO_TITLE, theme);
    }

    public void setContentView(View view) {
        mContentView = view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mContentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Sizing waits for onStart, when the dialog and its window are set up; either may still be
        // null, so both are checked.
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, adjustWindowHeight());
        }
    }

    /**
     * 窗口高度，默认铺满
     */
    protected int adjustWindowHeight() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }
}
