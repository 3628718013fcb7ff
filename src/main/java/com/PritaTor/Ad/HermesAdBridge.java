/*
 * Static entry points the game calls to run ads. initFromApplication sets up process-wide
 * libraries, initFromActivity builds the reward, fullscreen and splash objects and five feed
 * slots, and the show and hide methods post work for them to the UI thread. The reward, fullscreen
 * and feed objects read their placement IDs from ToponAdConst when built, so initFromJs must run
 * before initFromActivity for its IDs to take effect. initFromActivity must come before preload
 * and every show or hide call, because those use the static fields without null checks.
 */
package com.PritaTor.Ad;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import com.anythink.core.b.f;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.stetho.Stetho;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class HermesAdBridge{
    /**
     * Kept for runOnUiThread; it stays null until initFromActivity runs.
     */
    private static Cocos2dxActivity mActivity;

    private static ToponRewardAd hRewardAd;
    private static ToponFullscreenVideo hFullscreenVideoAd;
    /**
     * Feed slots; a slot's index is the number showFeedAd returns and the number hideFeedAd takes
     * back.
     */
    private static List<ToponFeedAd> listFeedAds = new ArrayList<>();
    private static ToponSplashAd hSplashAd;

    public static void initFromApplication(Context gameCtx, Context appCtx)
    {
        // Since Android P, processes can't share a WebView data directory, so a process whose name
        // differs from the package name gets its own suffix. This must happen before any WebView
        // is created in the process, which is why it runs first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ) {
            String processName = Application.getProcessName();
            if (!gameCtx.getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
        Stetho.initializeWithDefaults(appCtx);
        Fresco.initialize(appCtx);
        f.a(appCtx);
        f.a(gameCtx, ToponAdConst.APP_ID, ToponAdConst.APP_KEY);
    }

    public static void initFromActivity(Cocos2dxActivity activity)
    {
        Log.e("Ad","AdType: TOPON");
        mActivity = activity;
        hRewardAd = new ToponRewardAd(mActivity);
        hFullscreenVideoAd = new ToponFullscreenVideo(mActivity);
        hSplashAd = new ToponSplashAd(mActivity);

        // every slot uses the first (and only) feed ad configuration
        for (int i=0; i<5; i++){
            listFeedAds.add(new ToponFeedAd(0, mActivity));
        }
    }

    public static void initFromJs(String jsApp, String jsAppID, String jsAppKey, String adSplashID, String adFeedID1, String adFeedID2,
                                  String adFeedID3, String adFullscreenVideoID, String toponRewardID)
    {
        boolean jsAppMatched = false;
        // Both the ID and the key must equal the built-in values; on any mismatch every placement
        // ID keeps its default.
        if (ToponAdConst.APP_ID.equals(jsAppID) && ToponAdConst.APP_KEY.equals(jsAppKey)){
            jsAppMatched = true;
        }else{
            Log.e(ToponAdConst.TAG, "app not match "+jsAppID);
        }
        if (jsAppMatched){
            ToponAdConst.SPLASH_ID = adSplashID;
            ToponAdConst.feedAdInfos[0].ID = adFeedID1;
            ToponAdConst.FULLSCREEN_AD_ID = adFullscreenVideoID;
            ToponAdConst.REWARD_VIDEO_ID = toponRewardID;
        }
    }

    public static void preload()
    {
        // Only slot 0 is loaded ahead of time; the other slots start loading the first time they
        // are shown, and the splash is not touched here.
        hRewardAd.preload();
        hFullscreenVideoAd.preload();
        listFeedAds.get(0).preload();
    }

    public static void showRewardVideoAD(final String placement) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hRewardAd.showRewardVideoAD(placement);
            }
        });


    }

    public static void showInterstitialAD(final String placement) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hFullscreenVideoAd.show();
            }
        });

    }

    public static void showSplashAd() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hSplashAd.show();
            }
        });
    }

    public static int showFeedAd(final String placement, final int x, final int y, final int width, final int height, int w_type)
    {
        ToponFeedAd choosedFeedAd = null;
        int type = -1;
        // Takes the first slot that isBusy reports free: with slots 0 and 1 showing it reserves
        // and returns 2, and with all five busy it returns -1 and posts nothing.
        for (int i=0; i <listFeedAds.size(); ++i){
            ToponFeedAd feedAd = listFeedAds.get(i);
            if (!feedAd.isBusy()){
                // Reserved here, on the game thread, so a second call before the posted show runs
                // picks another slot.
                feedAd.mReserved = true;
                choosedFeedAd = feedAd;
                type = i;
                break;
            }
        }
        if (type == -1){
            Log.e(ToponAdConst.TAG_FEED, "NO FREE FEED AD AVAILABLE!!! type " + w_type + " " + listFeedAds.size());
            return -1;
        }
        final ToponFeedAd feedAd = choosedFeedAd;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                feedAd.show(placement, x, y, width, height);
            }
        });
        return type;
    }

    public static void hideFeedAd(int index)
    {
        Log.e(ToponAdConst.TAG_FEED, "hideFeedAd! "+index);
        // The -1 from a failed showFeedAd, or any other out-of-range index, is dropped after the
        // log.
        if (index >= 0 && index < listFeedAds.size()){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listFeedAds.get(index).hide();
                }
            });
        }
    }

    public static void onDestroy()
    {
        // The null checks make these lifecycle hooks do nothing before initFromActivity. Only the
        // reward object receives onDestroy, and only the splash receives onResume and onStop.
        if (hRewardAd != null){
            hRewardAd.onDestroy();
        }
    }

    public static void onResume()
    {
        if (hSplashAd != null){
            hSplashAd.onResume();
        }

    }

    public static void onStop()
    {
        if (hSplashAd != null){
            hSplashAd.onStop();
        }
    }

    public static String getAdMedia()
    {
        return "topon";
    }
}
