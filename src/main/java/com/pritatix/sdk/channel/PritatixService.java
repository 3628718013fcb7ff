/*
 * Connects the game-facing SDK calls (login, guest registration, pay, logout, quit, account pages
 * and lifecycle events) to a PritatixSdkUser, and turns that object's results into JSON callbacks.
 * Results come back as messages to one Handler, whose switch builds LoginCallBackBean or
 * PayBackBean JSON and passes it to the optional CallBackService and the game's IPritaTixCallback.
 * A successful login runs doAfterLoginSuccess, then finalAfterLoginSuccess, then loginComplete. On
 * the way it saves the user, may show the privacy dialog and reports consent once. initSDK must
 * run before the registered Observable notifies, because update writes into the login dialog that
 * initSDK creates.
 */
package com.pritatix.sdk.channel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.PayBackBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.callback.IOnLoginListener;
import com.pritatix.sdk.channel.base.BaseService;
import com.pritatix.sdk.channel.pritatix.PritatixSdkUser;
import com.pritatix.sdk.channel.pritatix.UserManager;
import com.pritatix.sdk.channel.pritatix.object.AccountObject;
import com.pritatix.sdk.channel.pritatix.object.LoginCallBackBean;
import com.pritatix.sdk.channel.pritatix.view.LoginDialog;
import com.pritatix.sdk.channel.pritatix.view.WelcomeBar;
import com.pritatix.sdk.filter.CommonFilter;
import com.pritatix.sdk.pay.PritatixPay;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.ActivateDialog;
import com.pritatix.sdk.view.PrivacyPolicyDialog;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * One instance is built per Observable. The constructor subscribes it, so every config
 * notification re-runs update for the current channel settings.
 */
public class PritatixService extends BaseService implements Observer {

    /**
     * Created in initSDK and reused for the whole session. The handler cases, login, accountCenter
     * and switchAccount all drive this single dialog.
     */
    private LoginDialog mLoginDialog;

    /**
     * Pay restriction level. It stays "1" unless the channel config supplies payLevel, and pay
     * reads it only for channel "110001".
     */
    private String mPayLevel = "1";

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this service, so
     * every case below runs on that thread. Each case reads extras from msg.getData(), which
     * returns an empty Bundle rather than null when none were set.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0://初始化登录成功后的回调
                    ProgressUtil.dismiss();
                    mLoginDialog.dismiss();//隐藏登录界面
                    Bundle bundle = msg.getData();
                    final boolean isRegister = msg.arg1 == 1;//是否是注册账号
                    final UserBean userBean = (UserBean) msg.obj;

                    // Used only when a reminder dialog is shown first. Once the reminder
                    // completes, login finishes with the welcome bar enabled (isShow true).
                    IOnLoginListener onLoginListener = new IOnLoginListener() {
                        @Override
                        public void onLogin(String str) {
                            doAfterLoginSuccess(userBean, isRegister, true);
                        }

                        @Override
                        public void onLogout(String str) {

                        }
                    };

                    // A user counts as a guest when its name equals the stored guest name or its
                    // isFast flag is already "1". Setting isFast to "1" makes the callback report
                    // it as a guest either way.
                    if (userBean.getUsername().equals(UserManager.getInstance().getGuestUserName()) ||
                            "1".equals(userBean.getIsFast())){//游客
                        userBean.setIsFast("1");
                        String visitorRemind = PropertiesUtil.getPropertiesValue("visitorRemind");
                        // With the visitorRemind property set to "1", the guest reminder is
                        // skipped and login finishes at once with isShow false, so no welcome bar
                        // appears on this path.
                        if (!TextUtils.isEmpty(visitorRemind) && "1".equals(visitorRemind)){
                            doAfterLoginSuccess(userBean, isRegister, false);
                            return;
                        }
                        UserManager.getInstance().remindFastRegister(mActivity, onLoginListener, userBean);
                    }else if ("110001".equals(mChannelNo)){
                        if (!"2".equals(userBean.getAdult())){
                            doAfterLoginSuccess(userBean, isRegister, true);
                        }else {
                            UserManager.getInstance().remindRealnameAuth(mActivity, onLoginListener, userBean);
                        }
                    }else {
                        doAfterLoginSuccess(userBean, isRegister, true);
                    }

                    break;
                case 2://登录失败
                    ProgressUtil.dismiss();
                    bundle = msg.getData();
                    // If the sender put no status, "2" is used. memo may be null, and it is passed
                    // on to the toast or the tip as is.
                    String status = bundle.getString("status", "2");
                    String memo = bundle.getString("memo");
                    final boolean isAuto = bundle.getBoolean("isAuto");
                    LoginCallBackBean loginCallBackBean = new LoginCallBackBean();
                    loginCallBackBean.setStatus(status);
                    loginCallBackBean.setMemo(memo);
                    String jsonResult = loginCallBackBean.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG,jsonResult);
                    if (mIPritaTixCallback != null){
                        mIPritaTixCallback.loginCallBack(jsonResult);
                    }
                    // When isAuto is true, the dialog falls back to its home page and the message
                    // shows as a toast. Otherwise the message appears as a tip inside the login
                    // dialog.
                    if (isAuto){
                        mLoginDialog.showHomePage();
                        Toast.makeText(mActivity, memo, Toast.LENGTH_SHORT).show();
                    }else {
                        mLoginDialog.showLoginTip(mActivity, memo);
                    }
                    break;
                case 5://支付成功回调
                    ProgressUtil.dismissPayTip();
                    bundle = msg.getData();
                    PayBackBean payBackBean = new PayBackBean();
                    // Status "1" marks success. The amounts and order number are copied as strings
                    // straight from the sender's bundle extras.
                    payBackBean.setStatus("1");
                    payBackBean.setPritatixNo(bundle.getString("pritatixNo"));
                    payBackBean.setMoney(bundle.getString("money"));
                    payBackBean.setCurrency(bundle.getString("currency"));
                    payBackBean.setResultMsg(ResUtil.getString(mActivity,"lt_pay_success_msg"));
                    String paySuccess = payBackBean.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG,paySuccess);
                    if (mCallBackService != null){
                        // Flat JSON example: paySuccess {"status":"1"} with reportData {"k":"v"}
                        // becomes {"status":"1","k":"v"}. The closing brace is turned into a comma
                        // and reportData's leading brace is dropped. Only CallBackService gets
                        // this merged form.
                        String reportData = bundle.getString("reportData");
                        //附带上报数据时，将其合并到回调的 JSON 中
                        String payResult = TextUtils.isEmpty(reportData) ? paySuccess
                                : paySuccess.replace("}",",") + reportData.substring(1);
                        mCallBackService.payCallBack(payResult,mIPritaTixCallback);
                    }
                    // The game callback always gets the plain pay JSON, never the merged report
                    // data.
                    if (mIPritaTixCallback != null){
                        mIPritaTixCallback.payCallBack(paySuccess);
                    }
                    break;
                case 6://支付失败
                    ProgressUtil.dismissPayTip();
                    bundle = msg.getData();
                    // A non-empty resultMsg from the sender wins. Otherwise the localized
                    // pay-failure string is used, and the status is always "2".
                    if (bundle != null && !TextUtils.isEmpty(bundle.getString("resultMsg"))){
                        memo = bundle.getString("resultMsg");
                    }else {
                        memo = ResUtil.getString(mActivity,"lt_pay_fail_msg");
                    }
                    payBackBean = new PayBackBean();
                    payBackBean.setStatus("2");
                    payBackBean.setResultMsg(memo);
                    String payFail = payBackBean.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG,payFail);
                    if (mIPritaTixCallback != null){
                        mIPritaTixCallback.payCallBack(payFail);
                    }
                    break;
                case 7://注销操作，成功回调(游戏内点击登出)
                    loginCallBackBean = new LoginCallBackBean();
                    bundle = msg.getData();
                    // When this case is reached through logout's empty message, both checks fail
                    // and the defaults apply: status "1" and the localized logout-success text.
                    // Both callback targets receive it.
                    if (bundle != null && !TextUtils.isEmpty(bundle.getString("status"))){
                        status = bundle.getString("status");
                    }else {
                        status = "1";
                    }
                    if (bundle != null && !TextUtils.isEmpty(bundle.getString("memo"))){
                        memo = bundle.getString("memo");
                    }else {
                        memo = ResUtil.getString(mActivity,"lt_logout_success_msg");
                    }
                    loginCallBackBean.setStatus(status);
                    loginCallBackBean.setMemo(memo);
                    jsonResult = loginCallBackBean.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG,jsonResult);
                    if (mCallBackService != null){
                        mCallBackService.logoutCallBack(jsonResult,mIPritaTixCallback);
                    }
                    if (mIPritaTixCallback != null){
                        mIPritaTixCallback.loginOutCallBack(jsonResult);
                    }
                    break;
                case 8://退出游戏
                    loginCallBackBean = new LoginCallBackBean();
                    bundle = msg.getData();
                    // Same defaulting as the logout case. The quit message from quit() carries no
                    // extras, so it yields status "1" and the quit-success text, and only the game
                    // callback is told.
                    if (bundle != null && !TextUtils.isEmpty(bundle.getString("status"))){
                        status = bundle.getString("status");
                    }else {
                        status = "1";
                    }
                    if (bundle != null && !TextUtils.isEmpty(bundle.getString("memo"))){
                        memo = bundle.getString("memo");
                    }else {
                        memo = ResUtil.getString(mActivity,"lt_quit_success_msg");
                    }
                    loginCallBackBean.setMemo(memo);
                    loginCallBackBean.setStatus(status);
                    jsonResult = loginCallBackBean.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG,jsonResult);
                    if (mIPritaTixCallback != null){
                        mIPritaTixCallback.quitCallBack(jsonResult);
                    }
                    break;
                case 11://隐藏加载条并显示提示信息
                    ProgressUtil.dismiss();
                    bundle = msg.getData();
                    // The loading indicator closes but the login dialog stays open, showing the
                    // given message as a tip.
                    final String loadingMessage = bundle.getString("message");
                    mLoginDialog.showLoginTip(mActivity, loadingMessage);
                    break;
                case 12://隐藏加载条
                    // Closes both the loading indicator and the login dialog, and sends no
                    // callback.
                    ProgressUtil.dismiss();
                    mLoginDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Built in initSDK with mHandler. A null value means initSDK has not run, which loginNotify
     * checks for.
     */
    private PritatixSdkUser mPritatixSdkUser;

    /**
     * Created lazily on the first activate call and reused after that, so the callback passed on
     * that first call stays bound to it.
     */
    private ActivateDialog activateDialog;

    /**
     * Optional second receiver of login, register, logout and pay results. Every use is guarded by
     * a null check.
     */
    private CallBackService mCallBackService;

    /**
     * Subscribing here means update fires on every notifyObservers of this Observable, which may
     * happen more than once.
     */
    public PritatixService(Observable observable, CallBackService callBackService){
        observable.addObserver(this);
        mCallBackService = callBackService;
    }

    /**
     * 当登录成功后，执行的操作
     * @param userBean   用户
     * @param registFlag 是否是注册账号：是 true；否 false
     */
    private void doAfterLoginSuccess(UserBean userBean, boolean registFlag, boolean isShow) {
        // The bean is stamped with this service's game and channel before it is saved in
        // finalAfterLoginSuccess, so the stored user carries them.
        userBean.setGame(mGame);
        userBean.setChannelNo(mChannelNo);
        LoginCallBackBean loginCallBackBean = new LoginCallBackBean();
        loginCallBackBean.setUserId(userBean.getSid());
        loginCallBackBean.setChannelNo(mChannelNo);
        loginCallBackBean.setGame(mGame);
        loginCallBackBean.setUserName(userBean.getUsername());
        loginCallBackBean.setStatus(userBean.getStatus());
        loginCallBackBean.setMemo(ResUtil.getString(mActivity,"lt_login_success_msg"));
        // statusCode "0" is fixed for every success callback. The status field instead carries
        // whatever the server put on the user.
        loginCallBackBean.setStatusCode("0");
        loginCallBackBean.setBind(userBean.getBind());
        loginCallBackBean.setToken(userBean.getToken());
        loginCallBackBean.setAuth(userBean.getAdult());
        loginCallBackBean.setAge(userBean.getAge() + "");
        String registTime = userBean.getRegistTime();
        // Only values of ten or more digits are treated as milliseconds and divided by 1000. For
        // example "12345678901234" becomes "12345678901". Any other value, including empty, leaves
        // registTime unset in the callback.
        if (!TextUtils.isEmpty(registTime) && registTime.matches("^\\d{10,}$")){
            registTime = Long.parseLong(registTime)/1000 + "";
            loginCallBackBean.setRegistTime(registTime);
        }
        loginCallBackBean.setIsGuest(userBean.getIsFast());

        String jsonResult = loginCallBackBean.objToStr();
        BaseUtil.logDebugMsg(ConstantUtil.TAG,jsonResult);

        // The JSON is built before any dialog appears, so the callback content does not depend on
        // what the user picks in the privacy dialog.
        finalAfterLoginSuccess(userBean, jsonResult, registFlag, isShow);
    }

    /**
     * 当登录成功后，执行的最后操作
     * @param userBean
     * @param result
     * @param registFlag
     */
    private void finalAfterLoginSuccess(final UserBean userBean, final String result, final boolean registFlag, final boolean isShow){
        // The user is saved before the privacy check. Even if the user then declines and the
        // process exits, this login stays stored.
        UserManager.getInstance().saveNewUser(mActivity, userBean);
        //显示协议
        if (!SdkConfigManager.getInstanse().isPrivacyPolicyExist(mActivity, "protocol_exist_file", "protocol_exist_type")){

            // A showProtocol value of "2" skips the dialog while the local acceptance marker is
            // still missing. Any other value, including blank, shows it.
            if (!PreCheck.isAnyBlank(userBean.getShowProtocol()) && userBean.getShowProtocol().equals("2")){
                loginComplete(userBean, result, registFlag, isShow);
            }else {
                PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog(mActivity);
                privacyPolicyDialog.show(true, 3, new Callable() {
                    @Override
                    public void call(Object obj) {
                        // Only the exact text "cancel" counts as refusal, and any other result
                        // from the dialog is treated as acceptance. On refusal the rejection is
                        // reported before the app is ended, and the login callback never fires.
                        if ("cancel".equals(String.valueOf(obj))){
                            SdkConfigManager.getInstanse().reportPrivacyPolicyPermission(userBean, false, "2", "1", new Callable() {
                                @Override
                                public void call(Object obj) {
                                    // This runs inside the report callback, so the process ends
                                    // only after the refusal report's callback returns.
                                    mActivity.finish();
                                    System.exit(0);
                                }
                            });
                        }else {
                            // The marker is stored before loginComplete, so later logins skip the
                            // dialog through the outer check.
                            SdkConfigManager.getInstanse().addAgreePrivacyPolicy(mActivity, "protocol_exist_file", "protocol_exist_type");
                            loginComplete(userBean, result, registFlag, isShow);
                        }
                    }
                });
            }
        }else {
            loginComplete(userBean, result, registFlag, isShow);
        }
    }

    /**
     * The two consent reports start first, then the login or register result is sent, then the
     * welcome bar is shown. Each report's local record is written only inside its callback, so a
     * report whose callback never runs is tried again on the next login.
     */
    private void loginComplete(UserBean userBean, String result, boolean registFlag, boolean isShow){
        //判断隐私政策是否上报
        if (!SdkConfigManager.getInstanse().isPrivacyPolicyReport("PrivacyPolicyData.txt")){
            SdkConfigManager.getInstanse().reportPrivacyPolicyPermission(userBean, registFlag, "1", "2", new Callable() {
                @Override
                public void call(Object obj) {
                    SdkConfigManager.getInstanse().addAgreePrivacyPolicyRecord("PrivacyPolicyData.txt");
                }
            });
        }
        //判断协议是否上报
        if (!SdkConfigManager.getInstanse().isPrivacyPolicyReport("ProtocolData.txt")){
            SdkConfigManager.getInstanse().reportPrivacyPolicyPermission(userBean, registFlag, "1", "1", new Callable() {
                @Override
                public void call(Object obj) {
                    SdkConfigManager.getInstanse().addAgreePrivacyPolicyRecord("ProtocolData.txt");
                }
            });
        }

        // registFlag picks the CallBackService channel. A new account goes to registerCallBack and
        // an existing one to loginCallBack, each with the same unfiltered JSON.
        if (mCallBackService != null){
            if (registFlag){
                mCallBackService.registerCallBack(result,mIPritaTixCallback);
            }else {
                mCallBackService.loginCallBack(result,mIPritaTixCallback);
            }
        }

        if (mIPritaTixCallback != null){
            // The game gets the JSON after CommonFilter.loginCallBackFilter has processed it,
            // while CallBackService received the raw form above.
            mIPritaTixCallback.loginCallBack(CommonFilter.getInstanse().loginCallBackFilter(result));
        }

        // The welcome bar needs the CustomDialog style resource. It is skipped when the activity
        // is already destroyed, because a window cannot be shown on it.
        if (isShow){
            int styleId = ResUtil.getResId(mActivity,"style","CustomDialog");
            if (!ProgressUtil.isDestroyed(mActivity))
                new WelcomeBar(mActivity,styleId).show(userBean.getUsername());
        }
    }

    /**
     * Fills in the four default endpoint paths only where config has not set them, so paths
     * supplied by the channel config take precedence. Called on every config update.
     */
    private void initApi(){
        if(SdkConfigManager.getInstanse().getUrlApi("login") == null){

            SdkConfigManager.getInstanse().setUrlApi("login", "/sdk/login");
        }

        if(SdkConfigManager.getInstanse().getUrlApi("checkLogin") == null){
            SdkConfigManager.getInstanse().setUrlApi("checkLogin", "/sdk/check_login");
        }

        if(SdkConfigManager.getInstanse().getUrlApi("fastRegister") == null){
            SdkConfigManager.getInstanse().setUrlApi("fastRegister", "/sdk/guest_register");
        }

        if(SdkConfigManager.getInstanse().getUrlApi("getBindPhone") == null){
            SdkConfigManager.getInstanse().setUrlApi("getBindPhone", "/terrace/mobile/getPhoneBindMessage.do");
        }

    }


    @Override
    public void initSDK(Activity activity, IPritaTixCallback playerListener) {
        super.initSDK(activity, playerListener);
        BaseUtil.logDebugMsg(ConstantUtil.TAG,"调用 initSDK 接口");

        // The platform is set before the user object is built, inside the same initialization.
        SdkConfigManager.getInstanse().setPlatform("jys");

        // PritatixSdkUser reports login and pay results back through mHandler using the message
        // codes handled above.
        mPritatixSdkUser = new PritatixSdkUser(mActivity,mHandler);
        UserManager.getInstance().setPritatixSdkUser(mPritatixSdkUser);

        mLoginDialog = new LoginDialog(mActivity);
        // isServiceInit is set only after the dialog and user object exist, so anything that
        // checks it can rely on both.
        isServiceInit = true;
    }

    /**
     * Reads the "pritatix" channel config on every notification. Only a non-null payLevel replaces
     * mPayLevel; otherwise the previous value, first "1", stays.
     */
    @Override
    public void update(Observable o, Object arg) {
        Map<String, Object> pritatixConfigMap = SdkConfigManager.getInstanse().getChannelConfig("pritatix");
        if (pritatixConfigMap.get("payLevel") != null){
            mPayLevel = String.valueOf(pritatixConfigMap.get("payLevel"));
        }

        initApi();

        // This uses the dialog created in initSDK, so a notification that comes before initSDK
        // would reach a null dialog.
        mLoginDialog.setConfig(pritatixConfigMap);

    }

    /**
     * Clears the stored login, then posts message 7 with no extras, so the handler reports logout
     * with its default status and text. The result is delivered later on the handler thread, not
     * inside this call.
     */
    @Override
    public boolean logout(IPritaTixCallback mPritaTixCallback) {
        UserManager.getInstance().userLogout(mActivity);
        mHandler.sendEmptyMessage(7);
        return true;
    }

    @Override
    public void pritatixLogin(IPritaTixCallback mPritaTixCallback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用 pritatixLogin 接口");
        //输出被调用方的包名和方法名，方便后续问题处理
        StackTraceElement[] stack = new Exception().getStackTrace();
        // Logs at most ten frames. Frame 0 is this method itself, and the following frames are its
        // callers.
        if (stack != null){
            int max_print_invoke_stack = 10;//设置最大打印方法栈的深度
            for (int i = 0; i < stack.length; i++) {
                if (i < max_print_invoke_stack){
                    BaseUtil.logDebugMsg(ConstantUtil.TAG,"调用方：ClassName=" + stack[i].getClassName() + "\r\n MethodName=" + stack[i].getMethodName());
                }else {
                    break;
                }
            }
        }
    }

    /**
     * The callback is replaced only when one is given, so a null argument keeps the previous
     * listener for the result messages.
     */
    @Override
    public void fastRegister(IPritaTixCallback mPritaTixCallback){
        if (mPritaTixCallback != null){
            this.mIPritaTixCallback = mPritaTixCallback;
        }

        // Work happens only when permission request 260 is granted. If it is not, nothing is done
        // and no callback fires.
        PermissionUtil.requestPermission(mActivity,
                260, ResUtil.getString(mActivity,"lt_request_permission_msg"),
                new PermissionUtil.PermissionGrant() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        // A saved guest logs in again with the second argument false. Without one,
                        // a new guest is created and registered. If creation returns null, the
                        // call ends silently.
                        UserBean userBean = UserManager.getInstance().loadGuestUser();
                        if (userBean != null){
                            //显示加载动画进行自动登录
                            mPritatixSdkUser.doSdkLogin(userBean, false);
                        }else {
                            userBean = UserManager.getInstance().createGuestUser(mActivity);
                            if (userBean != null){
                                //直接调用游客注册接口
                                userBean.setGame(mGame);
                                userBean.setChannelNo(mChannelNo);
                                userBean.setMedia(mMedia);
                                mPritatixSdkUser.fastRegister(userBean);
                            }
                        }
                    }
                }, 1);
    }

    @Override
    public void login(IPritaTixCallback mPritaTixCallback) {
        // Returns before storing the callback or asking permission, so a login made before SDK
        // init finishes sends no result at all.
        if (!PritatixSDK.mInitFinnish){
            BaseUtil.logErrorMsg(ConstantUtil.TAG,"==============未初始化完成，请稍后重试==============");
            return;
        }
        // Unlike fastRegister, the callback is always replaced here, even with null.
        this.mIPritaTixCallback = mPritaTixCallback;
        PermissionUtil.requestPermission(mActivity,
                260, ResUtil.getString(mActivity,"lt_request_permission_msg"),
                new PermissionUtil.PermissionGrant() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        // A remembered user goes straight to SDK login with the second argument
                        // true. Otherwise the user chooses in the login dialog.
                        UserBean userBean = UserManager.getInstance().getAutoLoginUser(mActivity);
                        if (userBean != null){
                            //显示加载动画进行自动登录
                            mPritatixSdkUser.doSdkLogin(userBean, true);
                        }else {
                            if (mLoginDialog != null){
                                mLoginDialog.showHomePage();
                            }
                        }

                    }
                }, 1);
    }

    @Override
    public void register(IPritaTixCallback mPritaTixCallback) {
        openSDKActivity("register.html");
    }

    @Override
    public void findPwd(IPritaTixCallback mPritaTixCallback) {
        openSDKActivity("find_password.html");
    }

    //mPayLevel 【0：无任何限制；1：限制游客支付；其他：限制游客及未实名认证用户支付】默认为1
    @Override
    public void pay(String params, IPritaTixCallback mPritaTixCallback) {
        // The callback is stored before any check, so the pay result messages reach the listener
        // given to this call.
        mIPritaTixCallback = mPritaTixCallback;
        if (UserManager.getInstance().isUserLogin()){
            String userName = UserManager.getInstance().getLoginUser().getUsername();
            if ("110001".equals(mChannelNo)){//根据条件判断是否弹窗
                // Example: level "0" lets everyone pay. Level "1" stops guests only. Level "2" or
                // any other value stops guests, and also any user whose realNameAuth is not "1".
                // Guests are checked first, so a guest never reaches the auth check.
                boolean guestCond = "0".equals(mPayLevel);//游客
                boolean authCond = "0".equals(mPayLevel) || "1".equals(mPayLevel);//未认证
                if (!guestCond && UserManager.getInstance().isGuestUser(userName)){
                    UserManager.getInstance().remindGuestUserPay(mActivity, mHandler);
                }else if (!authCond && !"1".equals(UserManager.getInstance().getLoginUser().getRealNameAuth())){
                    UserManager.getInstance().remindUnAuthUserPay(mActivity, mHandler);
                }else {
                    mPritatixSdkUser.doSdkPay(params);
                }
            }else {
                mPritatixSdkUser.doSdkPay(params);
            }
        }else {
            // With no logged-in user, the player only sees a toast, and no pay callback is sent.
            String memo = ResUtil.getString(mActivity,"lt_no_login_msg");
            Toast.makeText(mActivity, memo, Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void getChannelExtInfo(String extMethod, String extInfo, Callable<String> callable) {

    }

    //【当游戏点击退出时调用】
    @Override
    public boolean quit(IPritaTixCallback mPritaTixCallback) {
        // Posting message 8 defers the quit result to the handler, which reports status "1" with
        // the quit-success text to this callback.
        this.mIPritaTixCallback = mPritaTixCallback;
        BaseUtil.logDebugMsg(ConstantUtil.TAG,"调用  quit 接口");
        mHandler.sendEmptyMessage(8);
        return true;
    }

    @Override
    public void loginNotify(String extInfo){
        // Without initSDK there is no PritatixSdkUser, so the notification is dropped.
        if (mPritatixSdkUser == null){
            return;
        }
        // If extInfo does not parse, or parses to null, the stored user is left unchanged and a
        // failure with status "-3" is reported instead.
        UserBean userBean = null;
        try {
            Gson gson = new Gson();
            userBean = gson.fromJson(extInfo, UserBean.class);
        }catch (Exception e){
            e.printStackTrace();
        }

        if (userBean == null){
            String status = "-3";
            String memo = ResUtil.getString(mActivity,"lt_data_format_msg");
            mPritatixSdkUser.loginFailNotify(status, memo, false);
        }else {
            mPritatixSdkUser.loginSuccessNotify(userBean, false);
        }
    }

    @Override
    public void security(IPritaTixCallback mPritaTixCallback) {//【安全中心】
        BaseUtil.logDebugMsg(ConstantUtil.TAG,"调用 security 接口");
        // Like the other stub entry points, only its callers are logged, up to ten frames with
        // this method first.
        StackTraceElement[] stack = new Exception().getStackTrace();
        if (stack != null){
            int max_print_invoke_stack = 10;//设置最大打印方法栈的深度
            for (int i = 0; i < stack.length; i++) {
                if (i < max_print_invoke_stack){
                    BaseUtil.logDebugMsg(ConstantUtil.TAG,"调用方：ClassName=" + stack[i].getClassName() + "\r\n MethodName=" + stack[i].getMethodName());
                }else {
                    break;
                }
            }
        }
    }

    @Override
    public void protocol(IPritaTixCallback mPritaTixCallback) {//【打开软件许可协议】
        BaseUtil.logDebugMsg(ConstantUtil.TAG,"调用 protocol 接口");
        openSDKActivity("protocol.html");
    }

    @Override
    public void accountCenter(IPritaTixCallback mPritaTixCallback) {
        if (mPritaTixCallback != null){
            this.mIPritaTixCallback = mPritaTixCallback;
        }

        BaseUtil.logDebugMsg(ConstantUtil.TAG,"调用 accountCenter 接口");

        // A guest, marked by isFast "1", gets the guest account page, and every other user gets
        // the regular one.
        if (UserManager.getInstance().isUserLogin()){//用户登录状态下，直接打开账号中心
            boolean isFastUser = "1".equals(UserManager.getInstance().getLoginUser().getIsFast());
            openSDKActivity(isFastUser ? "guest_account_center.html" : "account_center.html");
        }else {//若为非登录状态，则进入登录界面
            // Without a login, logout runs first, so its logout callback fires before the home
            // page opens.
            logout(mPritaTixCallback);
            if (mLoginDialog != null){
                mLoginDialog.showHomePage();
            }
        }
    }

    @Override
    public void helper(String gameRoleName, String gameRoleID, String gameServerID, IPritaTixCallback mPritaTixCallback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG,"调用  helper 接口");
        // The first of the two named tool plugs that is supported is started. If neither is
        // supported, nothing happens.
        if (PlugManager.getInstance().isPlugSupport("Aihelp")){
            PlugManager.getInstance().getToolPlug("Aihelp", mActivity).start(mActivity, null, null);
        }else if (PlugManager.getInstance().isPlugSupport("Sobot")){
            PlugManager.getInstance().getToolPlug("Sobot", mActivity).start(mActivity, null, null);
        }
    }

    @Override
    public void helperUnLogin(IPritaTixCallback mPritaTixCallback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG,"调用  helperUnLogin 接口");
        // Same choice as helper, for players who have not logged in.
        if (PlugManager.getInstance().isPlugSupport("Aihelp")){
            PlugManager.getInstance().getToolPlug("Aihelp", mActivity).start(mActivity, null, null);
        }else if (PlugManager.getInstance().isPlugSupport("Sobot")){
            PlugManager.getInstance().getToolPlug("Sobot", mActivity).start(mActivity, null, null);
        }
    }

    @Override
    public void switchAccount(IPritaTixCallback mPritaTixCallback) {//【切换账号】
        if (mPritaTixCallback != null){
            this.mIPritaTixCallback = mPritaTixCallback;
        }
        // Logout always runs and sends its logout callback. For the two listed game ids the login
        // dialog is not reopened afterwards.
        logout(mIPritaTixCallback);

        BaseUtil.logDebugMsg(ConstantUtil.TAG,"调用 switchAccount 接口");

        //指定的游戏执行切换时不进入登录界面
        if (mLoginDialog != null && !"fog".equals(mGame) && !"caveonline".equals(mGame)){
            mLoginDialog.showHomePage();
        }
    }

    @Override
    public void modifyPwd(IPritaTixCallback mPritaTixCallback) {//【修改密码】
        BaseUtil.logDebugMsg(ConstantUtil.TAG,"调用 modifyPwd 接口");
    }

    @Override
    public void rechargeList(IPritaTixCallback mPritaTixCallback) {//【充值记录】
        BaseUtil.logDebugMsg(ConstantUtil.TAG,"调用 rechargeList 接口");
        //输出被调用方的包名和方法名，方便后续问题处理
        StackTraceElement[] stack = new Exception().getStackTrace();
        if (stack != null){
            int max_print_invoke_stack = 10;//设置最大打印方法栈的深度
            for (int i = 0; i < stack.length; i++) {
                if (i < max_print_invoke_stack){
                    BaseUtil.logDebugMsg(ConstantUtil.TAG,"调用方：ClassName=" + stack[i].getClassName() + "\r\n MethodName=" + stack[i].getMethodName());
                }else {
                    break;
                }
            }
        }
    }

    @Override
    public void spendingList(IPritaTixCallback mPritaTixCallback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG,"调用 spendingList 接口");
        //输出被调用方的包名和方法名，方便后续问题处理
        StackTraceElement[] stack = new Exception().getStackTrace();
        if (stack != null){
            int max_print_invoke_stack = 10;//设置最大打印方法栈的深度
            for (int i = 0; i < stack.length; i++) {
                if (i < max_print_invoke_stack){
                    BaseUtil.logDebugMsg(ConstantUtil.TAG,"调用方：ClassName=" + stack[i].getClassName() + "\r\n MethodName=" + stack[i].getMethodName());
                }else {
                    break;
                }
            }
        }
    }

    @Override
    public void bindAccount(IPritaTixCallback mPritaTixCallback) {//【绑定账号】
        BaseUtil.logDebugMsg(ConstantUtil.TAG,"调用 bindAccount 接口");
        //输出被调用方的包名和方法名，方便后续问题处理
        StackTraceElement[] stack = new Exception().getStackTrace();
        if (stack != null){
            int max_print_invoke_stack = 10;//设置最大打印方法栈的深度
            for (int i = 0; i < stack.length; i++) {
                if (i < max_print_invoke_stack){
                    BaseUtil.logDebugMsg(ConstantUtil.TAG,"调用方：ClassName=" + stack[i].getClassName() + "\r\n MethodName=" + stack[i].getMethodName());
                }else {
                    break;
                }
            }
        }
    }

    @Override
    public void upgradePhone(IPritaTixCallback mPritaTixCallback) {//【升级手机】
        BaseUtil.logDebugMsg(ConstantUtil.TAG,"调用 upgradePhone 接口");
        //输出被调用方的包名和方法名，方便后续问题处理
        StackTraceElement[] stack = new Exception().getStackTrace();
        if (stack != null){
            int max_print_invoke_stack = 10;//设置最大打印方法栈的深度
            for (int i = 0; i < stack.length; i++) {
                if (i < max_print_invoke_stack){
                    BaseUtil.logDebugMsg(ConstantUtil.TAG,"调用方：ClassName=" + stack[i].getClassName() + "\r\n MethodName=" + stack[i].getMethodName());
                }else {
                    break;
                }
            }
        }
    }

    @Override
    public void bindPhone(IPritaTixCallback mPritaTixCallback) {//【绑定手机】
        BaseUtil.logDebugMsg(ConstantUtil.TAG,"调用 bindPhone 接口");
        //输出被调用方的包名和方法名，方便后续问题处理
        StackTraceElement[] stack = new Exception().getStackTrace();
        if (stack != null){
            int max_print_invoke_stack = 10;//设置最大打印方法栈的深度
            for (int i = 0; i < stack.length; i++) {
                if (i < max_print_invoke_stack){
                    BaseUtil.logDebugMsg(ConstantUtil.TAG,"调用方：ClassName=" + stack[i].getClassName() + "\r\n MethodName=" + stack[i].getMethodName());
                }else {
                    break;
                }
            }
        }
    }

    @Override
    public void activate(IPritaTixCallback mPritaTixCallback) {//【解禁】
        BaseUtil.logDebugMsg(ConstantUtil.TAG,"调用 activate 接口");
        // getLoginUser may return null when no one is logged in. That value is handed to the
        // dialog as is.
        UserBean userBean = UserManager.getInstance().getLoginUser();
        if (activateDialog == null){
            activateDialog = new ActivateDialog(mActivity, mPritaTixCallback);
        }
        activateDialog.setUserBean(userBean);
        activateDialog.showActivatePage();
    }

    @Override
    public void createRoleReport(String extInfo, IPritaTixCallback mPritaTixCallback) {
        // Only channel "310002" forwards the role event, and every other channel just logs the
        // call.
        BaseUtil.logDebugMsg(ConstantUtil.TAG,"调用createRoleReport 接口--》" + extInfo);
        //Kochava 针对创建角色进行上报
        if ("310002".equals(mChannelNo)){
            eventReport("Kochava", "CreateRole", extInfo);
        }
    }

    @Override
    public void levelUpReport(String extInfo, IPritaTixCallback mPritaTixCallback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG,"调用levelUpReport 接口--》" + extInfo);
    }

    @Override
    public void showHelpPage() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    //平台支付重写方法
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to PritatixPay only when it handles channel pay itself. super
        // always receives them too.
        if (PritatixPay.getInstance().isChannelPayOnly()){
            PritatixPay.getInstance().onActivityResult(mActivity, requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Lifecycle forwarding to PritatixPay happens only in channel-pay-only mode. Here super runs
     * first, while pause, stop and destroy call PritatixPay before super.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (PritatixPay.getInstance().isChannelPayOnly()){
            PritatixPay.getInstance().onStart();
        }
    }

    @Override
    public void onDestroy() {
        if (PritatixPay.getInstance().isChannelPayOnly()){
            PritatixPay.getInstance().onDestroy();
        }
        // Drops any pending login, pay, logout or quit messages, so no handler case runs after the
        // activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (PritatixPay.getInstance().isChannelPayOnly()){
            PritatixPay.getInstance().onResume();
        }
    }

    @Override
    public void onPause() {
        // In channel-pay-only mode PritatixPay pauses before the base service does.
        if (PritatixPay.getInstance().isChannelPayOnly()){
            PritatixPay.getInstance().onPause();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        // In channel-pay-only mode PritatixPay stops before the base service does.
        if (PritatixPay.getInstance().isChannelPayOnly()){
            PritatixPay.getInstance().onStop();
        }
        super.onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // In channel-pay-only mode PritatixPay restarts after the base service.
        if (PritatixPay.getInstance().isChannelPayOnly()){
            PritatixPay.getInstance().onRestart();
        }
    }

    /**
     * Sends the logged-in user as JSON, or an empty UserBean when no one is logged in, so the page
     * always gets an object string.
     */
    private void openSDKActivity(String pageName) {
        UserBean userBean = UserManager.getInstance().getLoginUser();
        if (userBean == null)
            userBean = new UserBean();
        openSDKActivity(userBean.objToStr(), pageName);
    }

    private void openSDKActivity(String object, String pageName) {
        // Example: "register.html" becomes the account URL followed by
        // "/mobile/sdk/register.html". The page opens through AccountObject with the user JSON.
        String url = SdkConfigManager.getInstanse().getAccountUrl() + "/mobile/sdk/" + pageName;
        openSDKActivity(AccountObject.class.getName(), url, object, null);
    }
}
