package com.pritatix.sdk.pay;

import android.app.Activity;
import android.content.Intent;

import com.pritatix.sdk.SdkConfigManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 渠道支付：这里没有接入计费 SDK，只记录界面生命周期和待处理的界面结果
 */
public class PritatixPay {
    private static PritatixPay _instance;

    private String mState = "";
    private final List<Intent> mPendingResults = new ArrayList<Intent>();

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
        Intent result = data == null ? new Intent() : new Intent(data);
        result.putExtra("requestCode", requestCode);
        result.putExtra("resultCode", resultCode);
        mPendingResults.add(result);
    }

    public void onStart() {
        mState = "start";
    }

    public void onResume() {
        mState = "resume";
    }

    public void onPause() {
        mState = "pause";
    }

    public void onStop() {
        mState = "stop";
    }

    public void onRestart() {
        mState = "restart";
    }

    public void onDestroy() {
        mState = "destroy";
        mPendingResults.clear();
    }

    /**
     * 最近一次生命周期回调
     */
    public String getState() {
        return mState;
    }

    /**
     * 尚未处理的界面结果(附带 requestCode、resultCode)
     */
    public List<Intent> getPendingResults() {
        return mPendingResults;
    }
}
