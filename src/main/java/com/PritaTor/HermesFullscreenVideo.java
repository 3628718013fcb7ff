/*
 * Loads and plays one full-screen video ad through the ad SDK for a cocos2d-x activity. preload()
 * or show() starts a request via loadAd, and the load callback stores the ad in mttFullVideoAd.
 * show() plays that ad once, clears it and at once requests a replacement. mLoading is true from a
 * request until any load callback clears it, and show() checks it so that requests do not stack
 * while no ad is ready.
 */
package com.PritaTor;

import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import org.cocos2dx.lib.Cocos2dxActivity;

public class HermesFullscreenVideo
{
    Cocos2dxActivity mActivity;
    private TTAdNative mTTAdNative;

    private TTFullScreenVideoAd mttFullVideoAd;
    private TTNativeExpressAd mTTAd;
    private boolean mHasShowDownloadActive = false;
    private boolean mCached = false;
    private boolean mLoading = false;
    private boolean mIsExpress = true;

    public HermesFullscreenVideo(Cocos2dxActivity activity, TTAdNative ttAdNative)
    {
        mActivity = activity;
        mTTAdNative = ttAdNative;
    }

    /**
     * Destroys and clears mTTAd if it is set; a second call does nothing because the field is then
     * null.
     */
    public void saveDestroy_mTTAd()
    {
        if(mTTAd!=null)
        {
            mTTAd.destroy();
            mTTAd=null;
        }
    }

    public void onDestroy()
    {
        saveDestroy_mTTAd();
    }

    public void preload()
    {
        loadAd(HermesAdConst.FULLSCREEN_AD_ID, TTAdConstant.VERTICAL, HermesAdConst.FULLSCREEN_AD_WIDTH, HermesAdConst.FULLSCREEN_AD_HEIGHT);
    }

    /**
     * With no stored ad, it reports a failed show right away and starts a load only if none is
     * running; a load that finishes later does not play the ad, so the caller must call show()
     * again.
     */
    public void show()
    {
        if(mttFullVideoAd == null) // 缓存没加载好
        {
            HermesAdBridge.invokeCallback(HermesAdConst.SHOW_CALLBACK_NAME, false);
            if(mttFullVideoAd == null && !mLoading) // 没有正在加载时，再加载一次
                loadAd(HermesAdConst.FULLSCREEN_AD_ID, TTAdConstant.VERTICAL, HermesAdConst.FULLSCREEN_AD_WIDTH, HermesAdConst.FULLSCREEN_AD_HEIGHT);
            return;
        }

        mCached = false; // 显示时缓存没有了
        //在获取到广告后展示
        mttFullVideoAd.showFullScreenVideoAd(mActivity);
        mttFullVideoAd = null; // 只允许播放一次
        // 重新加载广告，再次使用
        loadAd(HermesAdConst.FULLSCREEN_AD_ID, TTAdConstant.VERTICAL, HermesAdConst.FULLSCREEN_AD_WIDTH, HermesAdConst.FULLSCREEN_AD_HEIGHT);
    }

    /**
     * Builds the slot for codeId. In express mode (mIsExpress is true here) it adds width and
     * height as the accepted view size; otherwise it sets only the ID, deep-link support and
     * orientation. preload and show pass the full-screen ID, vertical orientation and the
     * HermesAdConst sizes, 720 by 1280 unless reassigned.
     */
    private void loadAd(String codeId, int orientation, int width, int height)
    {
        Log.e(HermesAdConst.TAG, "loadFullscreenAd!");

        AdSlot adSlot = null;
        if(mIsExpress)
        {
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setExpressViewAcceptedSize(width, height)
                    .setSupportDeepLink(true)
                    .setOrientation(orientation)
                    .build();
        }
        else
        {
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setOrientation(orientation)
                    .build();
        }

        //请求广告
        mLoading = true;
        // Each listener callback below clears mLoading, so an error or either load step lets
        // show() request again.
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                mLoading = false;
                Log.e(HermesAdConst.TAG, "onError: " + code + ", " + message);
                TToast.show(mActivity, message);
            }

            //视频资源缓存到本地的回调
            @Override
            public void onFullScreenVideoCached() {
                mLoading = false;
                Log.e(HermesAdConst.TAG, "onFullScreenVideoCached");
                TToast.show(mActivity, "FullVideoAd video cached");
                mCached = true;
            }

            //视频广告的素材加载完毕的回调
            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad)
            {
                // The ad can be played from here on; show() checks only mttFullVideoAd and does
                // not wait for onFullScreenVideoCached.
                mLoading = false;
                Log.e(HermesAdConst.TAG, "onFullScreenVideoAdLoad");

                TToast.show(mActivity, "FullVideoAd loaded  广告类型：" + getAdType(ad.getFullVideoAdType()));

                // 保存广告，供 show() 播放
                mttFullVideoAd = ad;

                // 设置广告展示回调
                mttFullVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        TToast.show(mActivity, "FullVideoAd show");
                        // The successful show result is sent when the SDK reports the ad on
                        // screen, not when show() is called.
                        HermesAdBridge.invokeCallback(HermesAdConst.SHOW_CALLBACK_NAME, true);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    TToast.show(mActivity, "FullVideoAd bar click");
                    }

                    @Override
                    public void onAdClose() {
                        TToast.show(mActivity, "FullVideoAd close");
                        // Close always reports true here, while the reward ad passes its verified
                        // flag instead.
                        HermesAdBridge.invokeCallback(HermesAdConst.CLOSE_CALLBACK_NAME, true);
                    }

                    //视频播放完成回调
                    @Override
                    public void onVideoComplete() {
                    TToast.show(mActivity, "FullVideoAd complete");
                    }

                    @Override
                    public void onSkippedVideo() {
                    TToast.show(mActivity, "FullVideoAd skipped");
                    }
                });
            }
        });
    }

    /**
     * Maps the SDK ad type constant to a label with the raw number appended; any other value takes
     * the default branch.
     */
    private String getAdType(int type)
    {
        switch(type)
        {
            case TTAdConstant.AD_TYPE_COMMON_VIDEO:
                return "普通全屏视频，type=" + type;
            case TTAdConstant.AD_TYPE_PLAYABLE_VIDEO:
                return "Playable全屏视频，type=" + type;
            case TTAdConstant.AD_TYPE_PLAYABLE:
                return "纯Playable，type=" + type;
            default:
                return "未知类型+type=" + type;
        }
    }
}
