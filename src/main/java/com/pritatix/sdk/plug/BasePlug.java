package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;

/**
 * 插件基类。插件类名为 com.pritatix.sdk.plug.{名称}Plug，由 properties 的 plugs 指定
 */
public abstract class BasePlug {

    public void initOnApplication(Context context) {
    }

    public void initOnActivity(Activity activity) {
    }

    public void register(String result) {
    }

    public void login(String result) {
    }

    public void pay(String result) {
    }

    public void logout(String result) {
    }

    public void eventReport(String event, String extInfo) {
    }

    /**
     * 工具类插件(如客服)的入口
     */
    public void start(Activity activity, String param1, String param2) {
    }
}
