/*
 * Drives SDK start-up for a game Activity: privacy consent and permission prompts, then remote
 * config, then a result handed back to the game. initSDK always ends in afterRequestPermission,
 * whether permissions are granted or denied, and the config callback reaches onConfigSDK, which on
 * success enables the IP check, starts plugins and notifies observers. PritatixSDK gives the same
 * object to its services as both observable and CallBackService, so their register, login, pay and
 * logout requests are forwarded to PlugManager.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.pritatix.lthook.SocketHooker;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.service.DownloadHtmlManager;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PreferencesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.PrivacyPolicyIndexDialog;

import java.util.Observable;

public class PritatixCommon extends Observable implements CallBackService {
    private Activity mActivity;
    private Callable<Boolean> mCallback;
    /**
     * Set in initSDK and read again by checkIp, so initSDK must run first.
     */
    private String mChannelNo;

    public PritatixCommon(Callable<Boolean> callback) {
        this.mCallback = callback;
    }

    public void initSDK(Activity activity) {
        mActivity = activity;
        mChannelNo = SdkConfigManager.getInstanse().getChannelNo();
        // Channels starting with "31" skip the privacy dialog and the permission request, so
        // "3101", for example, goes straight to config loading.
        if (mChannelNo.startsWith("31")) {
            afterRequestPermission();
        } else {
            // A purely numeric game value picks the "jys" dialog variant; anything else picks
            // "lt".
            boolean isJys = PreCheck.isNum(SdkConfigManager.getInstanse().getGame());
            String gameType = isJys ? "jys" : "lt";
            boolean isPolicyAgreed = SdkConfigManager.getInstanse().isPrivacyPolicyExist(activity);
            // Without a recorded agreement the dialog is shown, and start-up waits until its
            // positive button is pressed.
            if (!isPolicyAgreed) {
                PrivacyPolicyIndexDialog privacyDialog = new PrivacyPolicyIndexDialog(activity,gameType);
                privacyDialog.setOnClickBottomListener(new PrivacyPolicyIndexDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        // Agreement is stored first, so it is kept whatever the permission
                        // outcome.
                        SdkConfigManager.getInstanse().addAgreePrivacyPolicy(activity, "policy_exist_file_23", "policy_exist_type_23");
                        PermissionUtil.requestPermission(mActivity,
                                260, ResUtil.getString(mActivity, "lt_request_permission_msg"),
                                0,
                                new PermissionUtil.PermissionGrant() {
                                    @Override
                                    public void onPermissionGranted(int requestCode) {
                                        afterRequestPermission();
                                    }
                                },
                                new PermissionUtil.PermissionDenied() {
                                    @Override
                                    public boolean onPermissionDenied(int requestCode) {
                                        // Denial continues start-up exactly as a grant does.
                                        afterRequestPermission();
                                        return true;
                                    }
                                }
                        );
                    }
                });
                privacyDialog.show();
            } else {
                PermissionUtil.requestPermission(mActivity,
                        260,
                        ResUtil.getString(mActivity, "lt_request_permission_msg"),
                        1,
                        new PermissionUtil.PermissionGrant() {
                            @Override
                            public void onPermissionGranted(int requestCode) {
                                afterRequestPermission();
                            }
                        },
                        new PermissionUtil.PermissionDenied() {
                            @Override
                            public boolean onPermissionDenied(int requestCode) {
                                afterRequestPermission();
                                return true;
                            }
                        }
                );
            }
        }
    }

    /**
     * 权限请求结束后执行以下操作
     */
    private void afterRequestPermission() {
        // savePreConfig and the HTML update check run once initConfig returns, whether or not its
        // callback has fired yet.
        SdkConfigManager.getInstanse().initConfig(mActivity, new Callable<Integer>() {
            @Override
            public void call(Integer arg) {
                onConfigSDK(arg);
            }
        });
        savePreConfig();
        DownloadHtmlManager.getInstance().checkHtmlUpdate(mActivity);
    }

    public void onConfigSDK(final int result) {
        // Handling is posted to the UI thread because it shows dialogs and works with the
        // Activity.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only 1 and 2 are handled; any other result leaves mInitFinnish unchanged and
                // never calls the game's callback.
                if (result == 1) {
                    // The IP check is set up before plugins start and before observers and the
                    // game learn that init finished.
                    checkIp(); //加载so 检查ip
                    PlugManager.getInstance().initOnActivity(mActivity);
                    // Without setChanged, notifyObservers does nothing; the observers are the
                    // services built around this object.
                    setChanged();
                    notifyObservers();
                    PritatixSDK.mInitFinnish = true;
                    if (mCallback != null) {
                        mCallback.call(true);
                    }
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "回调游戏initSDK 完成");
                } else if (result == 2) {
                    PritatixSDK.mInitFinnish = false;
                    if (mCallback != null) {
                        mCallback.call(false);
                    }
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "回调游戏initSDK 结束");
                    // The dialog cannot be dismissed, and its only button kills the process, so a
                    // result of 2 ends the app after the game has been told false.
                    new AlertDialog.Builder(mActivity).setTitle(ResUtil.getString(mActivity, "lt_package_abnormal_text")).setMessage(ResUtil.getString(mActivity, "lt_package_abnormal_msg")).setCancelable(false).setPositiveButton(ResUtil.getString(mActivity, "lt_confirm_text"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }).show();

                }
            }
        });

    }

    private void checkIp() {
        // String.valueOf turns a missing value into "null", so only a value equal to "1" enables
        // the check.
        String ipCheckState= String.valueOf(SdkConfigManager.getInstanse().getPlugConfig("ipCheck").get("isNeed"));
        if(!PreCheck.isAnyBlankOrNull(ipCheckState) && "1".equals(ipCheckState)){
            if (!mChannelNo.startsWith("31")) {
                // The context is set before Run so that SocketHooker.onConnect has an Activity for
                // its database calls.
                SocketHooker.getInstance().setContext(mActivity);
                try {
                    SocketHooker.getInstance().Run();
                } catch (UnsatisfiedLinkError e) {
                    // The library did not load, so there is no hook to run.
                    e.printStackTrace();
                }
            }
        }
    }

    public void savePreConfig() {
        // Stores the device language under the key "language" in the "preConfig" preferences.
        PreferencesUtil.savePreferences(mActivity, "preConfig", "language", PhoneUtil.getLanguage(mActivity));
    }

    /**
     * Cancel and quit have empty bodies, so those requests have no effect here.
     */
    @Override
    public void cancelCallBack(String s, IPritaTixCallback iPritaTixCallback) {

    }

    @Override
    public void registerCallBack(String s, IPritaTixCallback iPritaTixCallback) {
        // Only the string is forwarded; none of these handlers uses the IPritaTixCallback
        // argument.
        PlugManager.getInstance().register(s);
    }

    @Override
    public void loginCallBack(String s, IPritaTixCallback iPritaTixCallback) {
        PlugManager.getInstance().login(s);
    }

    @Override
    public void quitCallBack(String s, IPritaTixCallback iPritaTixCallback) {

    }

    @Override
    public void payCallBack(String s, IPritaTixCallback iPritaTixCallback) {
        PlugManager.getInstance().pay(s);
    }

    @Override
    public void logoutCallBack(String s, IPritaTixCallback iPritaTixCallback) {
        PlugManager.getInstance().logout(s);
    }

}
