package com.pritatix.sdk.service;

import android.app.Activity;

import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.FileUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.PreferencesUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import org.json.JSONObject;

/**
 * 检查隐私提示页是否有新版本，新版本存到 files/html/protocolTips.html，隐私弹框优先使用它
 */
public class DownloadHtmlManager {
    private static final String HTML_FILE = "protocolTips.html";
    private static DownloadHtmlManager _instance;

    public static synchronized DownloadHtmlManager getInstance() {
        if (_instance == null) {
            _instance = new DownloadHtmlManager();
        }
        return _instance;
    }

    public void checkHtmlUpdate(final Activity activity) {
        final String dir = activity.getFileStreamPath("html").getAbsolutePath();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String version = PreferencesUtil.getPreferences(activity, "htmlVersion", HTML_FILE);
                if (version == null) {
                    version = "0";
                }
                String result = HttpUtils.get(PropertiesUtil.getPropertiesValue("configUrl") + "/sdk/html/protocolTips", "version=" + version);
                try {
                    JSONObject json = new JSONObject(result);
                    if ("1".equals(json.optString("status"))) {
                        FileUtil.saveData(json.getString("html"), dir, HTML_FILE);
                        PreferencesUtil.savePreferences(activity, "htmlVersion", HTML_FILE, json.getString("version"));
                    }
                } catch (Exception e) {
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, "隐私页更新失败：" + e);
                }
            }
        }).start();
    }
}
