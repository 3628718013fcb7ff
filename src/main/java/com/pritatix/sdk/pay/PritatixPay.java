package com.pritatix.sdk.pay;

import android.app.Activity;
import android.content.Intent;

import com.pritatix.sdk.SdkConfigManager;

/**
 * 渠道支付的替身：渠道计费 SDK 无法获得，界面生命周期和界面结果到此为止
 */
public class PritatixPay {
    private static PritatixPay _instance;

    public static synchronized PritatixPay getInstance() {
        if (_instance == null) {
            _instance = new PritatixPay();
        }
        return _instance;
    }

    /**
     * 服务器配置 pritatix 渠道的 channelPayOnly 为 "1" 时由渠道支付处理
     */
    public boolean isChannelPayOnly() {
        Object value = SdkConfigManager.getInstanse().getChannelConfig("pritatix").get("channelPayOnly");
        return "1".equals(String.valueOf(value));
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onDestroy() {
    }
}
