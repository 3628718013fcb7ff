/*
 * Channel-service contract that the SDK drives for the game. It covers setup through initSDK and
 * account flows that take the game's callback. It also covers pay and report calls that carry
 * text, and lifecycle hooks that mirror the game activity. BaseService provides the shared setup,
 * plug reporting, page opening and empty lifecycle hooks.
 */
package com.pritatix.sdk.channel.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;

/**
 * 游戏可调用的SDK接口
 */
public interface IChannelService {
    void initSDK(Activity activity, IPritaTixCallback callback);

    boolean isInit();

    void destroy();

    void setChannel(String channel);

    void login(IPritaTixCallback callback);

    boolean logout(IPritaTixCallback callback);

    void pritatixLogin(IPritaTixCallback callback);

    void fastRegister(IPritaTixCallback callback);

    void register(IPritaTixCallback callback);

    void findPwd(IPritaTixCallback callback);

    /**
     * params is the game's order JSON; PritatixSdkUser reads cpOrderId, money, currency and
     * related keys from it.
     */
    void pay(String params, IPritaTixCallback callback);

    /**
     * Answers through callable rather than through a return value.
     */
    void getChannelExtInfo(String extMethod, String extInfo, Callable<String> callable);

    boolean quit(IPritaTixCallback callback);

    void loginNotify(String extInfo);

    void security(IPritaTixCallback callback);

    void protocol(IPritaTixCallback callback);

    void accountCenter(IPritaTixCallback callback);

    void helper(String gameRoleName, String gameRoleID, String gameServerID, IPritaTixCallback callback);

    void helperUnLogin(IPritaTixCallback callback);

    void switchAccount(IPritaTixCallback callback);

    void modifyPwd(IPritaTixCallback callback);

    void rechargeList(IPritaTixCallback callback);

    void spendingList(IPritaTixCallback callback);

    void bindAccount(IPritaTixCallback callback);

    void upgradePhone(IPritaTixCallback callback);

    void bindPhone(IPritaTixCallback callback);

    void activate(IPritaTixCallback callback);

    void createRoleReport(String extInfo, IPritaTixCallback callback);

    void levelUpReport(String extInfo, IPritaTixCallback callback);

    void showHelpPage();

    void onConfigurationChanged(Configuration newConfig);

    /**
     * Forwarded by the game activity after its own super call, as ExampleGameActivity shows.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onRestart();

    void onDestroy();
}
