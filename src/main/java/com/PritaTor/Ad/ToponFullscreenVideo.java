/*
 * Keeps one fullscreen ad loaded and shows it on request, reporting to the game through
 * didShowCallback and didCloseCallback. show() displays only when a load has completed. Otherwise
 * it starts a load if none is out and reports false at once, so the game must ask again later.
 * Closing the ad clears mShowing, starts the next load and reports didCloseCallback true.
 */
package com.PritaTor.Ad;

import android.util.Log;

import com.anythink.b.b.a_2;
import com.anythink.b.b.b_2;
import com.anythink.core.b.h;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ToponFullscreenVideo {
    Cocos2dxActivity mActivity;
    a_2 mInterstitialAd;

    /**
     * mLoaded is set only by the load callback and cleared when a show begins; mLoading blocks a
     * second load request while one is out.
     */
    private boolean mLoading = false;
    private boolean mLoaded = false;
    private boolean mShowing = false;

    public ToponFullscreenVideo(Cocos2dxActivity activity)
    {
        mActivity = activity;
        init();
    }

    public void preload()
    {
        load();
    }

    public void show()
    {
        if (mShowing){
            com.PritaTor.HermesAdBridge.invokeCallback("didShowCallback", false);
            return;
        }
        if (!mLoaded){
            if (!mLoading){
                load();
            }
            com.PritaTor.HermesAdBridge.invokeCallback("didShowCallback", false);
        }else{
            Log.e(ToponAdConst.TAG,"fullscreen show: show immediate");
            doShow();
        }
    }

    private void doShow(){
        this.mShowing = true;
        // Clearing mLoaded here lets the load() in the close callback pass its guard.
        this.mLoaded = false;
        mInterstitialAd.a(mActivity);
    }

    private void load() {
        if (mLoading || mLoaded){
            Log.e(ToponAdConst.TAG,"fullscreen video load (mLoading || mLoaded) ");
            return;
        }
        mLoading = true;
        mInterstitialAd.a();
    }

    private void init()
    {
        // FULLSCREEN_AD_ID is read once here, so later changes to it don't reach this object.
        mInterstitialAd = new a_2(mActivity, ToponAdConst.FULLSCREEN_AD_ID);

        mInterstitialAd.a(new b_2() {
            @Override
            public void a() {
                Log.e(ToponAdConst.TAG, "onInterstitialAdLoaded");
                mLoading = false;
                mLoaded = true;
            }

            @Override
            public void a(h h) {
                Log.e(ToponAdConst.TAG, "onInterstitialAdLoadFail:\n" + h.d());
                // There is no retry after a failed load; the next show() or preload() starts one.
                mLoading = false;
            }

            @Override
            public void a(com.anythink.core.b.a_2 atAdInfo) {
                Log.e(ToponAdConst.TAG, "onInterstitialAdClicked:\n" + atAdInfo.toString());
            }

            @Override
            public void b(com.anythink.core.b.a_2 atAdInfo) {
                Log.e(ToponAdConst.TAG, "onInterstitialAdShow:\n" + atAdInfo.toString());
                // The true result for a show comes from this callback, not from doShow.
                com.PritaTor.HermesAdBridge.invokeCallback("didShowCallback", true);
            }

            @Override
            public void c(com.anythink.core.b.a_2 atAdInfo) {
                Log.e(ToponAdConst.TAG, "onInterstitialAdClose:\n" + atAdInfo.toString());
                mShowing = false;
                load();
                com.PritaTor.HermesAdBridge.invokeCallback("didCloseCallback", true);
            }

            @Override
            public void d(com.anythink.core.b.a_2 atAdInfo) {
                Log.e(ToponAdConst.TAG, "onInterstitialAdVideoStart:\n" + atAdInfo.toString());
            }

            @Override
            public void e(com.anythink.core.b.a_2 atAdInfo) {
                Log.e(ToponAdConst.TAG, "onInterstitialAdVideoEnd:\n" + atAdInfo.toString());
            }

            @Override
            public void b(h h) {
                Log.e(ToponAdConst.TAG, "onInterstitialAdVideoError:\n" + h.d());
            }
        });
        
    }
}
