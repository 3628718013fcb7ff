/*
 * Preloads and plays a rewarded video ad through the ad SDK and reports the outcome to
 * HermesAdBridge. preload() or showRewardVideoAD starts loadRewardAd, whose load callback stores
 * the ad and attaches an interaction listener. showRewardVideoAD plays the stored ad once, clears
 * it and requests the next one. If no ad is stored, it reports a failed show and reloads unless a
 * load is running. rewardValid carries the verify result from onRewardVerify to onAdClose, which
 * passes it to the close callback and then resets it.
 */
package com.PritaTor;

import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import org.cocos2dx.lib.Cocos2dxActivity;

public class HermesRewardAd
{
    Cocos2dxActivity mActivity;
    private TTAdNative mTTAdNative;

    private TTRewardVideoAd mttRewardVideoAd;
    private boolean mHasShowDownloadActive = false;
    /**
     * Shared across ads: onRewardVerify sets it, and a skip or any close clears it.
     */
    private boolean rewardValid = false;
    private boolean mCached = false;
    private boolean mIsExpress = true;
    private boolean mLoading = false;

    public HermesRewardAd(Cocos2dxActivity activity, TTAdNative ttAdNative)
    {
        mActivity = activity;
        mTTAdNative = ttAdNative;
    }

    public void preload()
    {
        loadRewardAd(HermesAdConst.REWARD_VIDEO_ID, TTAdConstant.VERTICAL);
    }

    /**
     * A missing ad gives an immediate false show result, while a successful show result comes
     * later from onAdShow.
     */
    public void showRewardVideoAD(String id)
    {
        if(mttRewardVideoAd==null) // 缓存没加载好
        {
            HermesAdBridge.invokeCallback(HermesAdConst.SHOW_CALLBACK_NAME, false);
            if(mttRewardVideoAd == null && !mLoading) // 没有正在加载时，再加载一次
                loadRewardAd(HermesAdConst.REWARD_VIDEO_ID, TTAdConstant.VERTICAL);
            return;
        }

        mCached = false; // 显示时缓存没有了
        //在获取到广告后展示
        mttRewardVideoAd.showRewardVideoAd(mActivity);
        mttRewardVideoAd = null; // 只允许播放一次
        // 重新加载广告，再次使用
        loadRewardAd(HermesAdConst.REWARD_VIDEO_ID, TTAdConstant.VERTICAL);
    }


    public void onDestroy()
    {

    }

    /**
     * Both slot variants request a reward named 金币 with amount 3. The express one (mIsExpress is
     * true here) uses the HermesAdConst reward size, an empty user ID and a media extra, while the
     * other uses a 500 by 500 size and a fixed user ID.
     */
    private void loadRewardAd(String codeId, int orientation)
    {
        Log.e(HermesAdConst.TAG, "loadRewardAd!");
        AdSlot adSlot = null;

        if(mIsExpress)
        {
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setRewardName("金币")
                    .setRewardAmount(3)
                    .setExpressViewAcceptedSize(HermesAdConst.REWARD_AD_WIDTH, HermesAdConst.REWARD_AD_HEIGHT)//期望模板广告view的size,单位dp
                    .setUserID("")//用户id
                    .setMediaExtra("media_extra") //附加参数
                    .setOrientation(orientation) //期望视频的播放方向：TTAdConstant.HORIZONTAL or TTAdConstant.VERTICAL
                    .build();
        }
        else
        {
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setRewardName("金币") //奖励的名称
                    .setRewardAmount(3) //奖励的数量
                    .setExpressViewAcceptedSize(500,500)//期望模板广告view的size,单位dp
                    .setUserID("123")//用户id
                    .setOrientation(orientation) //期望视频的播放方向：TTAdConstant.HORIZONTAL or TTAdConstant.VERTICAL
                    .build();
        }

        //请求广告
        mLoading = true;
        // onError, onRewardVideoCached and onRewardVideoAdLoad each clear mLoading, so a later
        // show call can start a new request after any of them.
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener()
        {
            @Override
            public void onError(int code, String message) // 加载失败；播放阶段的错误在 onVideoError 中处理
            {
                mLoading = false;
                Log.e(HermesAdConst.TAG, "onError: " + code + ", " + message);
                TToast.show(mActivity, message);
                // A load failure is reported as a failed show, even when the load came from
                // preload or from the reload that follows a show.
                HermesAdBridge.invokeCallback(HermesAdConst.SHOW_CALLBACK_NAME, false);
            }

            //视频资源缓存到本地的回调
            @Override
            public void onRewardVideoCached()
            {
                mLoading = false;
                Log.e(HermesAdConst.TAG, "onRewardVideoCached");
                TToast.show(mActivity, "rewardVideoAd video cached");
                mCached = true;
            }

            //视频广告素材加载完毕的回调
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad)
            {
                mLoading = false;
                Log.e(HermesAdConst.TAG, "onRewardVideoAdLoad");

                TToast.show(mActivity, "rewardVideoAd loaded 广告类型：" + getAdType(ad.getRewardVideoAdType()));
                // Stored as soon as the material loads; showRewardVideoAD does not wait for
                // onRewardVideoCached.
                mttRewardVideoAd = ad;

                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener()
                {
                    @Override
                    public void onAdShow()
                    {
                        TToast.show(mActivity, "rewardVideoAd show");
                        HermesAdBridge.invokeCallback(HermesAdConst.SHOW_CALLBACK_NAME, true);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    TToast.show(mActivity, "rewardVideoAd bar click");
                    }

                    @Override
                    public void onAdClose()
                    {
                        TToast.show(mActivity, "rewardVideoAd close");
                        // Example: onRewardVerify(true, ...) followed by a close sends true, and a
                        // close with no verify sends false. The reset keeps one ad's result from
                        // carrying into the next.
                        HermesAdBridge.invokeCallback(HermesAdConst.CLOSE_CALLBACK_NAME, rewardValid);
                        rewardValid = false;
                    }

                    //视频播放完成回调
                    @Override
                    public void onVideoComplete()
                    {
                        TToast.show(mActivity,"rewardVideoAd complete");
                    }

                    @Override
                    public void onVideoError()
                    {
                        TToast.show(mActivity,"rewardVideoAd error");
                        // A playback error uses the same show callback as a load error and reports
                        // false.
                        HermesAdBridge.invokeCallback(HermesAdConst.SHOW_CALLBACK_NAME, false);
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName)
                    {
                        TToast.show(mActivity, "verify:" + rewardVerify + " amount:" + rewardAmount +
                                " name:" + rewardName);
                        // Only the verify flag is kept; the amount and name are displayed but not
                        // stored.
                        rewardValid = rewardVerify;
                    }

                    @Override
                    public void onSkippedVideo() {
                        TToast.show(mActivity, "rewardVideoAd has onSkippedVideo");
                        // onAdClose follows a skip and reports close once; a skip makes it report
                        // false regardless of an earlier onRewardVerify.
                        rewardValid = false;
                    }
                });
            }
        });
    }

    /**
     * Same mapping as the full-screen helper but with reward-video labels; it is static because it
     * reads no instance state.
     */
    private static String getAdType(int type) {
        switch (type) {
            case TTAdConstant.AD_TYPE_COMMON_VIDEO:
                return "普通激励视频，type=" + type;
            case TTAdConstant.AD_TYPE_PLAYABLE_VIDEO:
                return "Playable激励视频，type=" + type;
            case TTAdConstant.AD_TYPE_PLAYABLE:
                return "纯Playable，type=" + type;
            default:
                return "未知类型+type=" + type;
        }
    }
}
