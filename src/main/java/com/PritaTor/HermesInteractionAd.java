/*
 * Loads one express interstitial ad through the ad SDK and shows it over the cocos2d-x activity
 * once it has rendered. loadExpressAd requests a single ad; on load, the previous mTTAd is
 * destroyed, the new one is stored, listeners are bound and render() starts. A render success
 * shows the ad and reports a successful show to HermesAdBridge, a render failure reports a failed
 * show, and a dismissal reports close. It keeps no cached ad: each call loads and, if rendering
 * succeeds, displays.
 */
package com.PritaTor;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class HermesInteractionAd
{
    Cocos2dxActivity mActivity;
    private Context mContext;
    private TTAdNative mTTAdNative;

    private TTNativeExpressAd mTTAd;
    /**
     * Set just before render() starts; both render callbacks log the milliseconds elapsed since
     * then.
     */
    private long startTime = 0;
    /**
     * Stays true after the first onDownloadActive, so the downloading message appears once per
     * object.
     */
    private boolean mHasShowDownloadActive = false;

    public HermesInteractionAd(Cocos2dxActivity activity, TTAdNative ttAdNative)
    {
        mActivity = activity;
        mTTAdNative = ttAdNative;
        mContext = activity.getBaseContext();
    }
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

    /**
     * Width and height become the accepted express view size. On a load error the listener passes
     * the code and message only to TToast.show and sends nothing to the bridge.
     */
    public void loadExpressAd(String codeId, int expressViewWidth, int expressViewHeight)
    {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .build();
        mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message)
            {
                TToast.show(mActivity, "load error : " + code + ", " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads)
            {
                // A null or empty list ends here, with no callback to the bridge.
                if (ads == null || ads.size() == 0)
                {
                    return;
                }
                // The earlier ad is destroyed before it is replaced, so at most one loaded ad is
                // held.
                saveDestroy_mTTAd();
                mTTAd = ads.get(0);

                bindAdListener(mTTAd);
                startTime = System.currentTimeMillis();
                // The result arrives in onRenderSuccess or onRenderFail, so the listener must be
                // bound before this call.
                mTTAd.render();

            }
        });
    }

    private void bindAdListener(TTNativeExpressAd ad)
    {
        ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdDismiss()
            {
                TToast.show(mContext, "广告关闭");
                HermesAdBridge.invokeCallback(HermesAdConst.CLOSE_CALLBACK_NAME, true);
            }

            @Override
            public void onAdClicked(View view, int type)
            {
                TToast.show(mContext, "广告被点击");
            }

            @Override
            public void onAdShow(View view, int type)
            {
                TToast.show(mContext, "广告展示");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ExpressView", "render fail:" + (System.currentTimeMillis() - startTime));
                TToast.show(mContext, msg + " code:" + code);

                HermesAdBridge.invokeCallback(HermesAdConst.SHOW_CALLBACK_NAME, false);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height)
            {
                Log.e("ExpressView", "render suc:" + (System.currentTimeMillis() - startTime));
                TToast.show(mContext, "渲染成功");

                // The ad is shown only after rendering succeeds, and the success callback follows
                // the show call.
                mTTAd.showInteractionExpressAd(mActivity);
                HermesAdBridge.invokeCallback(HermesAdConst.SHOW_CALLBACK_NAME, true);
            }
        });
        // Download listeners are attached only to ads whose interaction type is app download;
        // every other ad returns here with just the interaction listener.
        if(ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD)
        {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                TToast.show(mActivity, "点击开始下载", 1);
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName)
            {
                if (!mHasShowDownloadActive)
                {
                    mHasShowDownloadActive = true;
                    TToast.show(mActivity, "下载中，点击暂停", 1);
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName)
            {
                TToast.show(mActivity, "下载暂停，点击继续", 1);
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                TToast.show(mActivity, "下载失败，点击重新下载", 1);
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                TToast.show(mActivity, "点击安装", 1);
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                TToast.show(mActivity, "安装完成，点击图片打开", 1);
            }
        });
    }

}
