package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 加载 properties 中 plugs 指定的插件(逗号分隔)，并把登录、支付等结果转给它们
 */
public class PlugManager {
    private static final String PLUG_PACKAGE = "com.pritatix.sdk.plug.";
    private static PlugManager _instance;
    private final Map<String, BasePlug> mPlugs = new LinkedHashMap<String, BasePlug>();

    public static synchronized PlugManager getInstance() {
        if (_instance == null) {
            _instance = new PlugManager();
        }
        return _instance;
    }

    public void initOnApplication(Context context) {
        mPlugs.clear();
        String plugs = PropertiesUtil.getPropertiesValue("plugs");
        for (String name : plugs.split(",")) {
            name = name.trim();
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            try {
                BasePlug plug = (BasePlug) Class.forName(PLUG_PACKAGE + name + "Plug").newInstance();
                plug.initOnApplication(context);
                mPlugs.put(name, plug);
            } catch (Exception e) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "插件" + name + "加载失败：" + e);
            }
        }
    }

    public void initOnActivity(Activity activity) {
        for (BasePlug plug : mPlugs.values()) {
            plug.initOnActivity(activity);
        }
    }

    public void register(String result) {
        for (BasePlug plug : mPlugs.values()) {
            plug.register(result);
        }
    }

    public void login(String result) {
        for (BasePlug plug : mPlugs.values()) {
            plug.login(result);
        }
    }

    public void pay(String result) {
        for (BasePlug plug : mPlugs.values()) {
            plug.pay(result);
        }
    }

    public void logout(String result) {
        for (BasePlug plug : mPlugs.values()) {
            plug.logout(result);
        }
    }

    public void eventReport(String plugName, String event, String extInfo) {
        BasePlug plug = mPlugs.get(plugName);
        if (plug != null) {
            plug.eventReport(event, extInfo);
        }
    }

    public boolean isPlugSupport(String plugName) {
        return mPlugs.containsKey(plugName);
    }

    public BasePlug getToolPlug(String plugName, Activity activity) {
        return mPlugs.get(plugName);
    }
}
