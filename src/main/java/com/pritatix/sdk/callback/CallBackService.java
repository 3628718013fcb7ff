/*
 * Internal relay for SDK results: each method receives the result string together with the game's
 * callback, so an implementation can pass the result on or report it.
 */
package com.pritatix.sdk.callback;

/**
 * SDK内部对登录、支付等结果的转发(插件上报等)
 */
public interface CallBackService {
    void cancelCallBack(String s, IPritaTixCallback iPritaTixCallback);

    void registerCallBack(String s, IPritaTixCallback iPritaTixCallback);

    void loginCallBack(String s, IPritaTixCallback iPritaTixCallback);

    void quitCallBack(String s, IPritaTixCallback iPritaTixCallback);

    void payCallBack(String s, IPritaTixCallback iPritaTixCallback);

    void logoutCallBack(String s, IPritaTixCallback iPritaTixCallback);
}
