/*
 * Shared base for channel services. initSDK stores the game's activity and callback and copies the
 * channel number, game and media from SdkConfigManager, so these are empty strings unless
 * loadLocalSdkConfig ran first. isInit only reports isServiceInit, destroy clears it, and it is
 * protected so subclasses can set it. eventReport passes events to a named plug through
 * PlugManager, and openSDKActivity shows SdkActivity pages. The lifecycle and activity-result
 * hooks are empty so that subclasses override only the ones they need.
 */
package com.pritatix.sdk.channel.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.plug.PlugManager;

/**
 * 渠道服务的公共部分：保存游戏的 Activity 和回调，读取渠道号、游戏和媒体
 */
public abstract class BaseService implements IChannelService {
    protected Activity mActivity;
    protected IPritaTixCallback mIPritaTixCallback;
    protected String mChannelNo;
    protected String mGame;
    protected String mMedia;
    protected boolean isServiceInit;

    @Override
    public void initSDK(Activity activity, IPritaTixCallback callback) {
        mActivity = activity;
        mIPritaTixCallback = callback;
        // Copied once at init, so later changes in SdkConfigManager reach this service only
        // through setChannel.
        mChannelNo = SdkConfigManager.getInstanse().getChannelNo();
        mGame = SdkConfigManager.getInstanse().getGame();
        mMedia = SdkConfigManager.getInstanse().getMedia();
    }

    @Override
    public boolean isInit() {
        return isServiceInit;
    }

    @Override
    public void destroy() {
        isServiceInit = false;
    }

    @Override
    public void setChannel(String channel) {
        // Changes only this service's channel number, not the one held by SdkConfigManager.
        mChannelNo = channel;
    }

    /**
     * 事件交给指定插件上报
     */
    protected void eventReport(String plug, String event, String extInfo) {
        PlugManager.getInstance().eventReport(plug, event, extInfo);
    }

    /**
     * 打开网页，objectClass 为页面 JS 对象的类名
     */
    protected void openSDKActivity(String objectClass, String url, String userJson, Bundle extras) {
        Intent intent = new Intent(mActivity, SdkActivity.class);
        // Extras are added first, so the url, objectName and userInfo keys set below replace any
        // entries with the same names.
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("url", url);
        intent.putExtra("objectName", objectClass);
        intent.putExtra("userInfo", userJson);
        // Uses request code 1, so the result comes back through the game activity's
        // onActivityResult.
        mActivity.startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onDestroy() {
    }
}
