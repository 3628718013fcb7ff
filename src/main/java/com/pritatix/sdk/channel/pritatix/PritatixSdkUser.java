/*
 * Runs account and payment requests on new threads and reports every outcome as a Message to the
 * handler given at construction, so the handler's owner decides what the game sees. All login
 * paths use isLoginOk, which turns a null or non-"1" reply into a what-2 failure, and
 * sendLoginSuccess, which posts what 0 with the user as obj. Payment first places an order and
 * then queries its result. If the token is refused, payment becomes a prompt to log in again, and
 * payLogin then retries the payment. Progress dialogs are shown on the UI thread through the
 * activity.
 */
package com.pritatix.sdk.channel.pritatix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.PayBackBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.HttpUtil;
import com.pritatix.sdk.util.ObjectUtil;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号服务器的登录、游客注册和支付请求。请求在子线程中进行，结果只通过 Handler 交给 PritatixService：
 * 0 登录成功(obj 用户，arg1 为 1 表示新账号)，2 登录失败，5 支付成功，6 支付失败
 */
public class PritatixSdkUser {
    /**
     * Timeout value passed to every HttpUtil call in this class.
     */
    private static final int TIMEOUT = 5000;
    private static final String NET_ERROR_MSG = "网络异常，请稍后重试";
    private static final String LOGIN_LOADING_MSG = "正在登录...";
    private static final String PAY_LOADING_MSG = "正在支付...";
    /** 服务器不认可令牌时的状态 */
    private static final String TOKEN_REFUSED = "1002";
    /** 游戏订单 JSON 中随订单上报的字段 */
    private static final String[] ORDER_KEYS = {"cpOrderId", "money", "currency", "productId", "productName",
            "roleId", "roleName", "serverId"};

    private Activity mActivity;
    /**
     * Messages are sent to it from worker threads and handled on the thread of its own Looper.
     */
    private Handler mHandler;

    public PritatixSdkUser(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    /**
     * 自动登录或游客登录：有令牌的用户校验令牌，游客用保存的密码登录
     */
    public void doSdkLogin(UserBean userBean, final boolean isAuto) {
        final Map<String, String> params = new HashMap<String, String>();
        put(params, "username", userBean.getUsername());
        final String url;
        // A token takes priority over a password. For example, a user with both a token and
        // userpwd goes to checkLogin with sid and token, and the password is not sent.
        if (!TextUtils.isEmpty(userBean.getToken())) {
            url = getAccountApi("checkLogin");
            put(params, "sid", userBean.getSid());
            put(params, "token", userBean.getToken());
        } else if (!TextUtils.isEmpty(userBean.getUserpwd())) {
            url = getAccountApi("login");
            put(params, "password", userBean.getUserpwd());
        } else {
            // With neither credential there is nothing to send, so failure is reported at once,
            // with no request and no progress dialog.
            loginFailNotify(null, ResUtil.getString(mActivity, "lt_data_format_msg"), isAuto);
            return;
        }
        addGameParams(params);
        showProgress(LOGIN_LOADING_MSG);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This class does not close the login progress dialog after the request finishes.
                UserBean user = HttpUtil.httpPostJson(UserBean.class, url, ObjectUtil.map2HttpParams(params), TIMEOUT);
                if (isLoginOk(user, isAuto)) {
                    // arg1 0 marks an existing account, while the guest registration path uses 1.
                    sendLoginSuccess(user, 0);
                }
            }
        }).start();
    }

    /**
     * 账号密码登录，成功后保存到账号列表(密码加密保存)
     */
    public void doSdkLogin(String user, final String pwd) {
        final Map<String, String> params = new HashMap<String, String>();
        put(params, "username", user);
        put(params, "password", pwd);
        addGameParams(params);
        showProgress(LOGIN_LOADING_MSG);
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserBean userBean = HttpUtil.httpPostJson(UserBean.class, getAccountApi("login"), ObjectUtil.map2HttpParams(params), TIMEOUT);
                if (isLoginOk(userBean, false)) {
                    // The encrypted password is in the bean only while the account is saved to the
                    // list; it is then cleared, so the user passed to the handler carries no
                    // password.
                    userBean.setUserpwd(DesUtil.encrypt(pwd, "pritatix"));
                    UserManager.getInstance().saveLoginUser(mActivity, userBean);
                    userBean.setUserpwd(null);
                    sendLoginSuccess(userBean, 0);
                }
            }
        }).start();
    }

    /**
     * 游客注册：保存新游客并登录
     */
    public void fastRegister(UserBean userBean) {
        final Map<String, String> params = new HashMap<String, String>();
        put(params, "imei", userBean.getImei());
        put(params, "phoneModel", userBean.getPhoneModel());
        put(params, "os", userBean.getOs());
        put(params, "serial", userBean.getSerial());
        put(params, "versionCode", String.valueOf(userBean.getVersionCode()));
        put(params, "versionName", userBean.getVersionName());
        put(params, "game", userBean.getGame());
        put(params, "channelNo", userBean.getChannelNo());
        put(params, "media", userBean.getMedia());
        showProgress(LOGIN_LOADING_MSG);
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserBean guest = HttpUtil.httpPostJson(UserBean.class, getAccountApi("fastRegister"), ObjectUtil.map2HttpParams(params), TIMEOUT);
                if (isLoginOk(guest, false)) {
                    // The guest is saved before success is posted, so the save is done by the time
                    // the handler runs.
                    UserManager.getInstance().saveGuestUser(guest);
                    // arg1 1 tells the handler that this is a newly registered account.
                    sendLoginSuccess(guest, 1);
                }
            }
        }).start();
    }

    /**
     * 用当前登录用户支付游戏订单
     */
    public void doSdkPay(String params) {
        // With no login user, pay reports failure instead of placing an order.
        pay(params, UserManager.getInstance().getLoginUser());
    }

    /**
     * 令牌失效后用保存的密码重新登录，成功后再次支付
     */
    public void payLogin(final String payMessage, UserBean userBean, final boolean isAuto) {
        String pwd = null;
        try {
            // getPassword may throw when the account is not in the list; that case is treated the
            // same as an empty password.
            pwd = UserManager.getInstance().getPassword(mActivity, userBean.getUsername());
        } catch (Exception e) {
            //账号列表中没有该账号
        }
        if (TextUtils.isEmpty(pwd)) {
            loginFailNotify(null, ResUtil.getString(mActivity, "lt_pay_login_fail"), isAuto);
            return;
        }
        final Map<String, String> params = new HashMap<String, String>();
        put(params, "username", userBean.getUsername());
        put(params, "password", pwd);
        addGameParams(params);
        showProgress(LOGIN_LOADING_MSG);
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserBean user = HttpUtil.httpPostJson(UserBean.class, getAccountApi("login"), ObjectUtil.map2HttpParams(params), TIMEOUT);
                if (isLoginOk(user, isAuto)) {
                    sendLoginSuccess(user, 0);
                    // Success is posted before paying again, so the handler sees the fresh login
                    // first, and pay uses the new sid and token.
                    pay(payMessage, user);
                }
            }
        }).start();
    }

    /**
     * status is null for local or network failures and holds the server's status otherwise; isAuto
     * lets the handler tell automatic login apart from other logins.
     */
    public void loginFailNotify(String status, String memo, boolean isAuto) {
        Message msg = mHandler.obtainMessage(2);
        Bundle bundle = new Bundle();
        bundle.putString("status", status);
        bundle.putString("memo", memo);
        bundle.putBoolean("isAuto", isAuto);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    public void loginSuccessNotify(UserBean userBean, boolean isAuto) {
        sendLoginSuccess(userBean, 0);
    }

    private void pay(final String payMessage, final UserBean user) {
        if (user == null) {
            sendPayFail(ResUtil.getString(mActivity, "lt_no_login_msg"));
            return;
        }
        final JSONObject order;
        try {
            // The order must be a JSON object; anything else fails with the data-format text.
            order = new JSONObject(payMessage);
        } catch (Exception e) {
            sendPayFail(ResUtil.getString(mActivity, "lt_data_format_msg"));
            return;
        }
        //上报数据：JSON 对象，空时不附带
        JSONObject report = order.optJSONObject("reportData");
        // reportData may arrive as a nested object or as a string that holds JSON. For example,
        // the text {"a":1} is parsed into an object, while text that cannot be parsed is dropped.
        if (report == null && !TextUtils.isEmpty(order.optString("reportData"))) {
            try {
                report = new JSONObject(order.optString("reportData"));
            } catch (JSONException e) {
                report = null;
            }
        }
        // An empty object, like a missing one, is sent as an empty string.
        final String reportData = report != null && report.length() > 0 ? report.toString() : "";

        final Map<String, String> params = new HashMap<String, String>();
        // Keys missing from the order become empty strings, because optString returns "" for them.
        for (String key : ORDER_KEYS) {
            put(params, key, order.optString(key));
        }
        put(params, "reportData", reportData);
        put(params, "username", user.getUsername());
        put(params, "sid", user.getSid());
        put(params, "token", user.getToken());
        addGameParams(params);

        // Shown through runOnUiThread because pay can run on a worker thread, as it does when
        // called from payLogin.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressUtil.showPayTip(mActivity, PAY_LOADING_MSG);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Read on the worker thread, and the order call and the result call both use this
                // base.
                String payUrl = PropertiesUtil.getPropertiesValue("payUrl");
                //下单
                PayBackBean orderBean = HttpUtil.httpPostJson(PayBackBean.class, payUrl + "/sdk/pay/order", ObjectUtil.map2HttpParams(params), TIMEOUT);
                if (orderBean == null) {
                    sendPayFail(NET_ERROR_MSG);
                    return;
                }
                // Checked before the general status test, so a refused token leads to a re-login
                // prompt rather than a failure message. The prompt receives the original order
                // JSON so the order can be paid again.
                if (TOKEN_REFUSED.equals(orderBean.getStatus())) {
                    //登录失效，提示重新登录后支付
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressUtil.dismissPayTip();
                            // Whether the user is a guest is passed to remindPayLogin together
                            // with the user and the order.
                            boolean isGuest = UserManager.getInstance().isGuestUser(user.getUsername());
                            UserManager.getInstance().remindPayLogin(mActivity, user, payMessage, false, isGuest);
                        }
                    });
                    return;
                }
                if (!"1".equals(orderBean.getStatus())) {
                    sendPayFail(orderBean.getMessage());
                    return;
                }

                //查询支付结果
                Map<String, String> resultParams = new HashMap<String, String>();
                put(resultParams, "pritatixNo", orderBean.getPritatixNo());
                put(resultParams, "username", user.getUsername());
                // Queried once, right after ordering. Any status other than "1" is reported as a
                // failure carrying the server's message.
                PayBackBean result = HttpUtil.httpPostJson(PayBackBean.class, payUrl + "/sdk/pay/result", ObjectUtil.map2HttpParams(resultParams), TIMEOUT);
                if (result == null) {
                    sendPayFail(NET_ERROR_MSG);
                } else if ("1".equals(result.getStatus())) {
                    Message msg = mHandler.obtainMessage(5);
                    Bundle bundle = new Bundle();
                    // Success message 5 carries the order number together with money and currency
                    // taken from the game's JSON, not from the server reply. It also carries the
                    // same reportData string that was sent.
                    bundle.putString("pritatixNo", orderBean.getPritatixNo());
                    bundle.putString("money", order.optString("money"));
                    bundle.putString("currency", order.optString("currency"));
                    bundle.putString("reportData", reportData);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                } else {
                    sendPayFail(result.getMessage());
                }
            }
        }).start();
    }

    /**
     * 服务器应答为成功时返回 true，否则发送登录失败
     */
    private boolean isLoginOk(UserBean user, boolean isAuto) {
        // For example, a null reply from a timeout is reported with status null and the network
        // text, while a reply with status "0" reports "0" and the server's message.
        if (user == null) {
            loginFailNotify(null, NET_ERROR_MSG, isAuto);
            return false;
        }
        if (!"1".equals(user.getStatus())) {
            loginFailNotify(user.getStatus(), user.getMessage(), isAuto);
            return false;
        }
        return true;
    }

    private void sendLoginSuccess(UserBean userBean, int isRegister) {
        // obj carries the user, and arg1 is 1 for a new guest and 0 otherwise.
        Message msg = mHandler.obtainMessage(0, userBean);
        msg.arg1 = isRegister;
        mHandler.sendMessage(msg);
    }

    private void sendPayFail(String resultMsg) {
        Message msg = mHandler.obtainMessage(6);
        Bundle bundle = new Bundle();
        bundle.putString("resultMsg", resultMsg);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    private void showProgress(final String message) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressUtil.show(mActivity, message);
            }
        });
    }

    private String getAccountApi(String name) {
        // Account base URL followed by the path registered for this name in SdkConfigManager.
        return SdkConfigManager.getInstanse().getAccountUrl() + SdkConfigManager.getInstanse().getUrlApi(name);
    }

    /**
     * 空值按空字符串提交
     */
    private static void put(Map<String, String> params, String key, String value) {
        params.put(key, value == null ? "" : value);
    }

    private void addGameParams(Map<String, String> params) {
        // game and channelNo are read from SdkConfigManager each time this is called.
        put(params, "game", SdkConfigManager.getInstanse().getGame());
        put(params, "channelNo", SdkConfigManager.getInstanse().getChannelNo());
    }
}
