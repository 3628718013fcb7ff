package com.pritatix.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.callback.IPritaTixInitCallback;
import com.pritatix.sdk.channel.base.BaseService;
import com.pritatix.sdk.channel.base.IChannelService;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

public class PritatixSDK {
    private static IChannelService _instance;
    private static BaseService mChannelService;
    private static BaseService mPritatixService;
    private static boolean initFlag;
    private static boolean initFromApplication;
    private static Map<String, String> mSdkEnv;
    public static boolean mInitFinnish;

    public PritatixSDK() {
    }

    @Deprecated
    public synchronized static void initSDK(Activity mActivity) {
        initSDK(mActivity, null);
    }

    /**
     * 设置oaid
     *
     * @param context 上下文
     */
    private static void setOaid(Context context) {
        //android 9.0以上设置oaid
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            PhoneUtil.getOAID(context, new Callable<Object>() {
                @Override
                public void call(Object arg) {
                    String oaid = String.valueOf(arg);
                    SdkConfigManager.getInstanse().setMoaid(oaid);
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "获取oaid为：" + oaid);
                }
            });
        }
    }

    /**
     * 初始化插件和配置信息
     *
     * @param context 上下文
     */
    public synchronized static void initPlugAndConfigOnApplication(Context context) {
        PropertiesUtil.defaultProperties(context);
        SdkConfigManager.getInstanse().loadLocalSdkConfig(context);
        PlugManager.getInstance().initOnApplication(context);
        setOaid(context);
        initFromApplication = true;
    }

    /**
     * 初始化游戏
     *
     * @param mActivity 上下文
     * @param callback  channel回调接口
     */
    public synchronized static void initSDK(Activity mActivity, IPritaTixCallback callback) {
        initSDK(mActivity, callback, new Callable<Boolean>() {
            @Override
            public void call(Boolean arg) {
            }
        });
    }
    /**
     * 初始化游戏
     *
     * @param mActivity 上下文
     * @param callback  channel回调接口
     * @param initCallback    app初始化完成之回调接口
     */
    public synchronized static void initSDK(final Activity mActivity, final IPritaTixCallback callback, final IPritaTixInitCallback initCallback) {
        initSDK(mActivity,callback, new Callable<Boolean>() {
            @Override
            public void call(Boolean result) {
                initCallback.initCommplete(result);
            }
        });
    }

    public synchronized static void initSDK(final Activity mActivity, final IPritaTixCallback callback, final Callable<Boolean> cb) {
        Log.d(ConstantUtil.TAG, "游戏调用 initSDK 接口");
        if (!initFromApplication) {
            initPlugAndConfigOnApplication(mActivity);
        }
        // The env map is rebuilt on every initSDK. SocketHooker reads FilesDir from it when
        // recording addresses.
        initEnv(mActivity);
        initService(mActivity, callback,cb);
    }

    /**
     * Each service is built once per process and receives the PritatixCommon from that first call.
     * Later calls still create a new PritatixCommon and run its initSDK, but the services keep the
     * first one as their observable. Reflection failures leave a service null.
     */
    private static void initService(Activity mActivity, IPritaTixCallback callback, Callable<Boolean>cb) {
        PritatixCommon pritatixCommon = new PritatixCommon(cb);
        String channels = PropertiesUtil.getPropertiesValue("channels").trim();
        if (mPritatixService == null) {
            try {
                mPritatixService = (BaseService) Class.forName(ResId.clazz.pritatix_service).getConstructor(Observable.class, CallBackService.class).newInstance(pritatixCommon, pritatixCommon);
            } catch (Exception e) {
            }
        }
        // With "pritatix,xyz" the query becomes ",xyz" and splits to ["", "xyz"]. With just
        // "pritatix" the query is empty and result stays null.
        String query = channels.replace("pritatix", "");
        String[] result = null;
        if (!TextUtils.isEmpty(query)) {
            result = query.split(",");
        }
        if (mChannelService == null) {
            try {
                mChannelService = (BaseService) Class.forName(ResId.clazz.channel_service)
                        .getConstructor(String[].class, Observable.class, CallBackService.class).newInstance(result, pritatixCommon, pritatixCommon);
            } catch (Exception e) {
            }
        }
        pritatixCommon.initSDK(mActivity);
        if (mPritatixService != null) {
            mPritatixService.initSDK(mActivity, callback);
        }
        if (mChannelService != null) {
            mChannelService.initSDK(mActivity, callback);
        }
        // The pritatix service is preferred as the default instance.
        _instance = mPritatixService != null ? mPritatixService : mChannelService;
        initFlag = true;
    }

    private static void initEnv(Context context) {
        mSdkEnv = new HashMap<String, String>();
        mSdkEnv.put("FilesDir", context.getFilesDir().getAbsolutePath());
        mSdkEnv.put("HotfixVersion", PropertiesUtil.getPropertiesValue("hotfixVersion"));
    }

    public static String getEnv(String key) {
        if (mSdkEnv != null) {
            return mSdkEnv.get(key);
        }
        return null;
    }

    public static Boolean getInitFlag() {
        // True only after initService has run and the current instance reports it is initialized.
        return initFlag && (_instance != null && _instance.isInit());
    }

    public static IChannelService getInstance() {
        return _instance;
    }

    /**
     * "pritatix" makes the pritatix service the default. "channel" returns the channel service
     * without changing the default. Any other name is set on the channel service, which must
     * already exist, and that service becomes the default.
     */
    public static IChannelService getInstance(String channel) {
        if ("pritatix".equals(channel)) {
            _instance = mPritatixService;
            return _instance;
        } else if ("channel".equals(channel)) {
            return mChannelService;
        }

        mChannelService.setChannel(channel);
        _instance = mChannelService;
        return _instance;
    }

    /**
     * Only the default reference is cleared. Both services stay cached and are reused by the next
     * initSDK.
     */
    public static synchronized void destroy() {
        if (_instance != null) {
            _instance.destroy();
            _instance = null;
        }
    }

}
