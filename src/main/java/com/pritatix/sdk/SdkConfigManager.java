/*
 * Singleton holding the SDK configuration, made of two sources. Local values (channel number,
 * game, media, account URL and config URL) come from properties through loadLocalSdkConfig.
 * initConfig then fetches the server config on a worker thread and stores it, and later lookups of
 * channel config, plug config and text values read from it. Platform and OAID are set through
 * setters and sent with the config request. The class also keeps API name-to-path entries for the
 * account requests, records privacy agreement in preferences and in a record file, and reports
 * agreement to the account server.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.PrivacyPermissionBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.FileUtil;
import com.pritatix.sdk.util.HttpUtil;
import com.pritatix.sdk.util.ObjectUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreferencesUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * SDK配置：本地配置来自 properties，渠道、插件配置和文案由配置服务器下发
 */
public class SdkConfigManager {
    /**
     * Created lazily under the class lock by getInstanse, and every caller shares this one
     * instance.
     */
    private static SdkConfigManager _instance;

    /**
     * These stay empty strings until loadLocalSdkConfig runs, so requests built earlier send empty
     * values rather than null.
     */
    private String mChannelNo = "";
    private String mGame = "";
    private String mMedia = "";
    /**
     * Set only through setPlatform and setMoaid; initConfig sends whatever they hold at the moment
     * it is called.
     */
    private String mPlatform = "";
    private String mOaid = "";
    private String mAccountUrl = "";
    private String mConfigUrl = "";
    /**
     * Maps an API name to a path. PritatixSdkUser appends the path for names such as "login" and
     * "checkLogin" to the account URL, so those paths must be registered through setUrlApi before
     * the account requests run.
     */
    private final Map<String, String> mUrlApi = new HashMap<String, String>();
    /**
     * Starts empty so the lookups below work before initConfig runs. Only a reply with status "1"
     * replaces it, so a failed request keeps the previous config.
     */
    private ServerConfig mServerConfig = new ServerConfig();

    /** 配置服务器的应答 */
    private static class ServerConfig extends BaseBean {
        /**
         * Read from the config reply together with status and message from BaseBean. result is
         * passed to initConfig's callable as it is.
         */
        int result;
        /**
         * channels and plugs map a name to its config map, and resValues maps a text name to
         * server text. Any of them may be absent, and the getters treat an absent one as empty.
         */
        Map<String, Map<String, Object>> channels;
        Map<String, Map<String, Object>> plugs;
        Map<String, String> resValues;
    }

    public static synchronized SdkConfigManager getInstanse() {
        if (_instance == null) {
            _instance = new SdkConfigManager();
        }
        return _instance;
    }

    public void loadLocalSdkConfig(Context context) {
        mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        mMedia = PropertiesUtil.getPropertiesValue("media");
        mAccountUrl = PropertiesUtil.getPropertiesValue("accountUrl");
        mConfigUrl = PropertiesUtil.getPropertiesValue("configUrl");
    }

    /**
     * 向配置服务器请求配置，回调 1 正常，2 包异常，0 请求失败
     */
    public void initConfig(final Activity activity, final Callable<Integer> callable) {
        // Every value is read on the calling thread before the worker thread starts, so a later
        // setPlatform or setMoaid call does not change this request.
        final Map<String, String> params = new HashMap<String, String>();
        params.put("game", mGame);
        params.put("channelNo", mChannelNo);
        params.put("media", mMedia);
        params.put("packageName", activity.getPackageName());
        params.put("versionCode", String.valueOf(ApkUtil.getVersionCode(activity)));
        params.put("platform", mPlatform);
        params.put("oaid", mOaid);
        params.put("language", PhoneUtil.getLanguage(activity));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks the worker thread for up to the 5000 timeout value, and a null result is
                // treated as failure.
                ServerConfig config = HttpUtil.httpPostJson(ServerConfig.class, mConfigUrl + "/sdk/config", ObjectUtil.map2HttpParams(params), 5000);
                // Stays 0 unless the reply status is exactly "1". For example, status "0" or a
                // null reply reports 0 and keeps the old mServerConfig.
                int result = 0;
                if (config != null && "1".equals(config.getStatus())) {
                    mServerConfig = config;
                    result = config.result;
                } else {
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, "获取配置失败");
                }
                // Runs on the worker thread, so a callable that touches views has to switch to the
                // main thread itself.
                callable.call(result);
            }
        }).start();
    }

    public String getChannelNo() {
        return mChannelNo;
    }

    public String getGame() {
        return mGame;
    }

    public String getMedia() {
        return mMedia;
    }

    public void setPlatform(String platform) {
        mPlatform = platform;
    }

    public void setMoaid(String oaid) {
        mOaid = oaid;
    }

    public String getAccountUrl() {
        return mAccountUrl;
    }

    /**
     * Returns null for a name that was never set.
     */
    public String getUrlApi(String name) {
        return mUrlApi.get(name);
    }

    public void setUrlApi(String name, String path) {
        mUrlApi.put(name, path);
    }

    /**
     * 服务器下发的渠道配置，没有时为空表
     */
    public Map<String, Object> getChannelConfig(String channel) {
        // When channels is absent or has no entry, this returns a fresh empty map, so callers need
        // no null check; writes to that map are not kept. A map that is found is the one from the
        // reply itself.
        Map<String, Object> map = mServerConfig.channels == null ? null : mServerConfig.channels.get(channel);
        return map == null ? new HashMap<String, Object>() : map;
    }

    public Map<String, Object> getPlugConfig(String plug) {
        // Same empty-map fallback as getChannelConfig, but over plugs.
        Map<String, Object> map = mServerConfig.plugs == null ? null : mServerConfig.plugs.get(plug);
        return map == null ? new HashMap<String, Object>() : map;
    }

    /**
     * 服务器下发的文案优先，否则取字符串资源
     */
    public String getResValue(Context context, String name) {
        // A null or empty server value falls through to the string resource of the same name, so
        // the server can replace text but cannot blank it out.
        if (mServerConfig.resValues != null && !TextUtils.isEmpty(mServerConfig.resValues.get(name))) {
            return mServerConfig.resValues.get(name);
        }
        return ResUtil.getString(context, name);
    }

    public boolean isPrivacyPolicyExist(Context context) {
        return isPrivacyPolicyExist(context, "policy_exist_file_23", "policy_exist_type_23");
    }

    public boolean isPrivacyPolicyExist(Context context, String file, String type) {
        // Counts as agreed only when the stored value is exactly "1", which is the value
        // addAgreePrivacyPolicy writes.
        return "1".equals(PreferencesUtil.getPreferences(context, file, type));
    }

    public void addAgreePrivacyPolicy(Context context, String file, String type) {
        PreferencesUtil.savePreferences(context, file, type, "1");
    }

    /**
     * 是否已上报：上报后在应用目录留有记录文件
     */
    public boolean isPrivacyPolicyReport(String file) {
        // Any non-empty content in the record file counts as reported; the file lives under the
        // "FilesDir" env value.
        return !TextUtils.isEmpty(FileUtil.loadData(PritatixSDK.getEnv("FilesDir"), file));
    }

    public void addAgreePrivacyPolicyRecord(String file) {
        try {
            // A failed write is only logged, so isPrivacyPolicyReport stays false afterwards.
            FileUtil.saveData("1", PritatixSDK.getEnv("FilesDir"), file);
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "记录上报失败：" + e);
        }
    }

    /**
     * 上报隐私政策(type 2)或用户协议(type 1)的同意(agree 1)或拒绝(agree 2)，请求结束后在主线程回调
     */
    public void reportPrivacyPolicyPermission(UserBean userBean, boolean isRegister, String agree, String type, final Callable callable) {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("username", userBean.getUsername());
        params.put("sid", userBean.getSid());
        params.put("game", mGame);
        params.put("channelNo", mChannelNo);
        // Sent as "1" for registration and "0" otherwise.
        params.put("isRegister", isRegister ? "1" : "0");
        params.put("agree", agree);
        params.put("type", type);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The bean may be null on failure and is passed to the callable as it is.
                final BaseBean bean = HttpUtil.httpPostJson(BaseBean.class, mAccountUrl + "/sdk/privacy/report", ObjectUtil.map2HttpParams(params), 5000);
                // Posting to the main looper lets the callable update the UI, and a null callable
                // means no one is notified.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callable != null) {
                            callable.call(bean);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * assets/permission.json：权限组名 -> 图标、名称、说明
     */
    public Map<String, PrivacyPermissionBean> getPrivacyPermissionMap(Context context) throws Exception {
        // Throws if the asset is missing or cannot be opened, and the finally block closes the
        // reader whether or not parsing succeeds.
        InputStreamReader reader = new InputStreamReader(context.getAssets().open("permission.json"), "UTF-8");
        try {
            // The anonymous TypeToken keeps the full Map<String, PrivacyPermissionBean> type that
            // erasure would lose, so values are parsed into beans and not into plain maps.
            return new Gson().fromJson(reader, new TypeToken<Map<String, PrivacyPermissionBean>>() {
            }.getType());
        } finally {
            reader.close();
        }
    }
}
