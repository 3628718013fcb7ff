/*
 * A WebView that keeps scrolling from moving on a disabled axis. After each scroll change, it
 * scrolls back so that a disabled direction stays at 0. By default vertical scrolling is on and
 * horizontal is off.
 */
package com.pritatix.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 实现是否可以滑动
 *
 */
public class LWebView extends WebView {

    private boolean mVerticalScroll = true;
    private boolean mHorizontalScroll = false;

    public LWebView(Context context) {
        super(context);
    }

    public LWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 是否支持滑动
     *
     * @param vertical   是否可纵向滑动
     * @param horizontal 是否可横向滑动
     */
    public void setCanScroll(boolean vertical, boolean horizontal) {
        mVerticalScroll = vertical;
        mHorizontalScroll = horizontal;
    }

    /**
     * 都不能滑动时回到原点，否则固定不能滑动的方向
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (!mVerticalScroll && !mHorizontalScroll) {//纵向和横向都不能滑动了
            scrollTo(0, 0);
        } else {
            // For example, with only vertical scrolling on, a move to (40, 300) is put back to (0,
            // 300). With both axes off, the view is held at (0, 0).
            scrollTo(mHorizontalScroll ? l : 0, mVerticalScroll ? t : 0);
        }
    }
}
