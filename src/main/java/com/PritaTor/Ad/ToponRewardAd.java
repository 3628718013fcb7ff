/*
 * Keeps one rewarded video loaded and shows it on request, using the same load and show flags as
 * the fullscreen ad. A show reports didShowCallback false at once when no ad is ready or one is
 * already showing, and true from the play-start callback. rewardValid is reset when a show begins
 * and is set only by the callback that logs onReward. Its value at close becomes
 * didCloseCallback's argument, so the game learns whether that showing earned a reward. After a
 * close or a failed play, mShowing is cleared and the next load starts.
 */
package com.PritaTor.Ad;

import android.util.Log;

import com.anythink.c.b.a_2;
import com.anythink.c.b.b_2;
import com.anythink.core.b.h;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ToponRewardAd {
    Cocos2dxActivity mActivity;
    a_2 mRewardVideoAd;

    private boolean mLoading = false;
    private boolean mLoaded = false;
    private boolean mShowing = false;

    private boolean rewardValid = false;

    public ToponRewardAd(Cocos2dxActivity activity)
    {
        mActivity = activity;
        init();
    }

    public void preload()
    {
        Log.e(ToponAdConst.TAG, "Reward ad preload");
        load();
    }

    public void showRewardVideoAD(final String placement)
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
            Log.e(ToponAdConst.TAG, "reward show: show immediate");
            doShow();
        }
    }

    private void doShow()
    {
        this.mShowing = true;
        this.mLoaded = false;
        // Reset for each showing so that a reward from an earlier ad can't carry over to this
        // close.
        this.rewardValid = false;
        mRewardVideoAd.a(mActivity);
    }

    private void load()
    {
        if (mLoading || mLoaded){
            Log.e(ToponAdConst.TAG, "reward ad load, mLoading || mLoaded");
            return;
        }
        mLoading = true;
        mRewardVideoAd.a();
    }

    private void init()
    {
        // REWARD_VIDEO_ID is read once here, so initFromJs must have run before this object is
        // built.
        mRewardVideoAd = new a_2(mActivity, ToponAdConst.REWARD_VIDEO_ID);

        mRewardVideoAd.a("test_userid_001", "");

        mRewardVideoAd.a(new b_2() {

            @Override
            public void a() {
                Log.e(ToponAdConst.TAG, "onRewardedVideoAdLoaded");
                mLoading = false;
                // This is the ready flag that showRewardVideoAD checks; only doShow clears it.
                mLoaded = true;
            }

            @Override
            public void a(h h) {
                Log.e(ToponAdConst.TAG, "onRewardedVideoAdFailed error:" + h.d());
                // There is no retry here; the next showRewardVideoAD or preload starts a new load.
                mLoading = false;
            }

            @Override
            public void a(com.anythink.core.b.a_2 atAdInfo) {
                Log.e(ToponAdConst.TAG, "onRewardedVideoAdPlayStart:\n" + atAdInfo.toString());
                com.PritaTor.HermesAdBridge.invokeCallback("didShowCallback", true);
            }

            @Override
            public void b(com.anythink.core.b.a_2 atAdInfo) {
                Log.e(ToponAdConst.TAG, "onRewardedVideoAdPlayEnd:\n" + atAdInfo.toString());
            }

            @Override
            public void a(h h, com.anythink.core.b.a_2 atAdInfo) {
                Log.e(ToponAdConst.TAG, "onRewardedVideoAdPlayFailed error:"+h.d());
                // No close follows a failed play, so the flag is cleared and the next load started
                // here.
                mShowing = false;
                com.PritaTor.HermesAdBridge.invokeCallback("didShowCallback", false);
                load();
            }

            @Override
            public void c(com.anythink.core.b.a_2 atAdInfo) {
                Log.e(ToponAdConst.TAG, "onRewardedVideoAdClosed:\n" + atAdInfo.toString());
                mShowing = false;
                com.PritaTor.HermesAdBridge.invokeCallback("didCloseCallback", rewardValid);
                // load() passes its guard because doShow cleared mLoaded.
                load();
            }

            @Override
            public void d(com.anythink.core.b.a_2 atAdInfo) {
                Log.e(ToponAdConst.TAG, "onRewardedVideoAdPlayClicked:\n" + atAdInfo.toString());
            }

            @Override
            public void e(com.anythink.core.b.a_2 atAdInfo) {
                Log.e(ToponAdConst.TAG, "onReward:\n" + atAdInfo.toString());
                rewardValid = true;
            }
        });

    }

    public void onDestroy()
    {
    }
}
