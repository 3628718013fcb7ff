/*
 * Drives one feed ad slot from the game's request to an ad drawn over the game window. The
 * constructor builds the view, the renderer and the loader. show() stores the placement and
 * geometry, then either draws the ad already held in nativeAd or waits for the load callback,
 * which calls doShow while mNeedShow is set. doShow attaches the view to the decor view and then
 * drops nativeAd, so each loaded ad is drawn once; hideFeedAd detaches the view and begins the
 * next load.
 */
package com.PritaTor.Ad;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.b.h;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.a_2;
import com.anythink.nativead.api.d;
import com.anythink.nativead.api.e;
import com.anythink.nativead.api.g;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * One feed ad slot. mLoading is set while a request is out, mNeedShow while a show waits for a
 * load, mShowing while the view is attached, and mReserved from the moment the game thread is
 * handed the slot until show() runs on the UI thread. The slot counts as busy when any of the last
 * three is set.
 */
public class ToponFeedAd {
    a_2 atNative;
    g nativeAd;
    Cocos2dxActivity mActivity;

    FeedAdInfo feedAdInfo;
    ATNativeAdView anyThinkNativeAdView;
    NativeDemoRender anyThinkRender;

    boolean mLoading = false;
    /**
     * The flags isBusy reads are volatile because the UI thread writes them while showFeedAd reads
     * them on the game thread.
     */
    volatile boolean mNeedShow = false;
    volatile boolean mShowing = false;
    volatile boolean mReserved = false;

    String placement = "";
    int x,y, width, height;
    int type;

    public int getType()
    {
        return type;
    }

    public boolean isLoading()
    {
        return mLoading;
    }

    public boolean isBusy()
    {
        return mShowing || mNeedShow || mReserved;
    }

    private void jsAdLog(int action)
    {
        com.PritaTor.HermesAdBridge.jsADLog(placement, "feedAd", action);
    }

    public ToponFeedAd(int type, Cocos2dxActivity activity)
    {
        nativeAd = null;
        this.type = type;
        mActivity = activity;
        // type must be a valid index into feedAdInfos; the ID and size read here fix what this
        // slot loads for its whole life.
        feedAdInfo = ToponAdConst.feedAdInfos[this.type];
        init();
    }

    private void init()
    {
        anyThinkNativeAdView = new ATNativeAdView(mActivity);
        anyThinkRender = new NativeDemoRender(mActivity);
        atNative = new a_2(mActivity, feedAdInfo.ID, new e(){

            // This override, which logs onNativeAdLoaded, stores the result of atNative.b() as the
            // next ad to draw and draws it at once if a show is waiting.
            @Override
            public void a() {
                Log.e(ToponAdConst.TAG, "onNativeAdLoaded");
                mLoading = false;
                nativeAd = atNative.b();
                initNativeAd();
                if (mNeedShow){
                    doShow();
                }
            }

            @Override
            public void a(h h) {
                Log.e(ToponAdConst.TAG, "onNativeAdLoadFail, " +h.d());
                mLoading = false;
                // mNeedShow stays set after a failure, so the slot stays busy until hide() clears
                // it or a later load draws the ad.
                if (mNeedShow){
                    // report failure
                    jsAdLog(0);
                }
            }
        });

        Map<String, Object> extraMap = new HashMap<String, Object>();

        // In order to obtain exact width and height, set the following parameter for image size.
        extraMap.put("tt_image_width", feedAdInfo.W);
        extraMap.put("tt_image_height", feedAdInfo.H);
        atNative.a(extraMap);
    }

    private void initNativeAd()
    {
        if (nativeAd ==null) {
            return;
        }
        nativeAd.a(new d() {
            @Override
            public void a(ATNativeAdView anyThinkNativeAdView, com.anythink.core.b.a_2 atAdInfo) {
                Log.e(ToponAdConst.TAG_FEED, "native ad onAdImpressed:\n" + atAdInfo.toString());
            }

            @Override
            public void b(ATNativeAdView anyThinkNativeAdView, com.anythink.core.b.a_2 atAdInfo) {
                Log.e(ToponAdConst.TAG_FEED, "native ad onAdClicked:\n" + atAdInfo.toString());
            }

            @Override
            public void a(ATNativeAdView anyThinkNativeAdView) {
                Log.e(ToponAdConst.TAG_FEED, "native ad onAdVideoStart");
            }

            @Override
            public void b(ATNativeAdView anyThinkNativeAdView) {
                Log.e(ToponAdConst.TAG_FEED, "native ad onAdVideoEnd");
            }

            @Override
            public void a(ATNativeAdView anyThinkNativeAdView, int i) {
                Log.e(ToponAdConst.TAG_FEED, "native ad onAdVideoProgress:" + i);
            }
        });
    }

    public void preload()
    {
        loadFeedAd();
    }

    public void show(String placement, int x, int y, int width, int height)
    {
        if (mShowing){
            mReserved = false;
            Log.e(ToponAdConst.TAG_FEED,"show! isShowing");
            return ;
        }
        Log.e(ToponAdConst.TAG_FEED,"show ");
        // mNeedShow is set before mReserved is cleared so that isBusy never sees the slot free in
        // between, which would let showFeedAd hand it out twice.
        this.mNeedShow = true;
        mReserved = false;
        this.placement = placement;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // With no ad held, a load is started unless one is already out; either way the load
        // callback draws the ad because mNeedShow is now set.
        if (nativeAd == null) {
            if (!mLoading) {
                loadFeedAd();
            }
            return;
        }
        doShow();
    }


    public void hide()
    {
        // Clearing mNeedShow also cancels a show that is still waiting on a load.
        mNeedShow = false;
        if (mShowing){
            hideFeedAd();
        }
    }

    private void loadFeedAd()
    {
        if (mLoading) {
            Log.e(ToponAdConst.TAG_FEED,"loadFeedAd! mLoading == true");
            return;
        }
        mLoading = true;
        atNative.a();
    }

    void doShow()
    {
        // This guard keeps the view from being added to the window twice.
        if (mShowing){
            return;
        }
        mShowing = true;
        mNeedShow = false;

        View rootView = mActivity.getWindow().getDecorView();

        int rootW = rootView.getWidth();
        int rootH = rootView.getHeight();

        Log.e(ToponAdConst.TAG_FEED, String.format("showFeedAd! pos(%d, %d) size(%d*%d) windowW(%d) windowH(%d)", x, y, this.width, this.height, rootW, rootH));

        if(rootView instanceof FrameLayout) {
            // y is measured from the bottom of the window
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Example: a 1080x1920 window, x 100, y 200 and size 600x400 give margins of left 100,
            // right 380, top 1320 and bottom 200, so the MATCH_PARENT view fills exactly that box.
            layoutParams.leftMargin = x;
            layoutParams.rightMargin = rootW - x - width;
            layoutParams.topMargin = rootH - y - height;
            layoutParams.bottomMargin = y;
            ((FrameLayout) rootView).addView(anyThinkNativeAdView, layoutParams);
        }

        // On an exception nativeAd is kept, so the next show() tries the same ad again without
        // loading.
        try {
            nativeAd.a(anyThinkNativeAdView, anyThinkRender);
        }catch (Exception e){
            // report failure and free the slot
            jsAdLog(0);
            mShowing = false;
            ((ViewGroup) rootView).removeView(anyThinkNativeAdView);
            return;
        }
        // report shown
        jsAdLog(1);
        nativeAd.a(anyThinkNativeAdView);
        // Dropping the ad makes the next show() load a fresh one if the load started by hideFeedAd
        // hasn't filled nativeAd yet.
        nativeAd = null;
    }

    void hideFeedAd()
    {
        if (!mShowing){
            Log.e(ToponAdConst.TAG_FEED, "hideFeedAd !this.isShowing()");
            return;
        }
        mShowing = false;
        Log.e(ToponAdConst.TAG_FEED, "hideFeedAd!");
        // report closed
        jsAdLog(2);

        ViewGroup fl = (ViewGroup)mActivity.getWindow().getDecorView();
        fl.removeView(anyThinkNativeAdView);

        // Starts loading the next ad right away so that a later show() can draw without waiting.
        loadFeedAd();
    }
}
