/*
 * Keeps the signed-in user and a device-bound guest account for the SDK, and shows the reminder
 * dialogs used around login and payment. A lazily created single instance holds the current
 * UserBean, whose check string isUserLogin recomputes. saveNewUser also writes an encrypted JSON
 * of name, timestamp, token and sid to preferences; getAutoLoginUser reads it back and userLogout
 * deletes it. Guest credentials are encrypted with a key built from device model and serial and
 * kept in two copies, one in the app files directory and one through FileUtil's pritatix helpers;
 * loadGuestUser reads whichever copy decrypts and rewrites the other. Login and several dialog
 * buttons delegate to the PritatixSdkUser given to setPritatixSdkUser, so that must be set before
 * they are used.
 */
package com.pritatix.sdk.channel.pritatix;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.hack.AntilazyLoad;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.IOnLoginListener;
import com.pritatix.sdk.channel.pritatix.object.AccountObject;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.CookieUtil;
import com.pritatix.sdk.util.DbUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.FileUtil;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreferencesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomAlertDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {
    /**
     * Preferences file that holds the auto-login record under the key AUTO_USER.
     */
    private static final String CONFIG_FILE_NAME = "jys";
    /**
     * File name shared by both stored guest copies: the one in the app files directory and the one
     * written through savePritatixData.
     */
    private static final String GUEST_STORE_FILE = ".jys.data";
    
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static UserManager _instance = null;
    /**
     * Current signed-in user; null before the first saveNewUser and after userLogout.
     */
    private UserBean mUserBean;
    /**
     * Cached guest credentials, filled by saveGuestUser or by a successful loadGuestUser; while
     * both are set, loadGuestUser skips decoding the files for its result.
     */
    private String mGuestName;
    private String mGuestPwd;
    /**
     * Key for the guest files; it depends on device model and serial, so a copy made under other
     * values is decrypted with a different key.
     */
    private String mDeviceKey;
    
    /**
     * Performs the real login and failure notification; the login methods return silently while it
     * is null, but remindPayLogin's buttons call it directly.
     */
    private PritatixSdkUser mPritatixSdkUser;
    
    /**
     * The device key is built before loadGuestUser because that load decrypts with it, so the
     * first getInstance already reads and may rewrite the guest files.
     */
    private UserManager() {
        mDeviceKey = "pritatix" + PhoneUtil.getDeviceMODEL() + PhoneUtil.getSerialno();
        loadGuestUser();
        Class<AntilazyLoad> c = AntilazyLoad.class;
    }
    
    /**
     * Returns the shared instance; the first call runs the constructor and therefore the guest
     * load.
     */
    public static UserManager getInstance() {
        if (_instance == null) {
            _instance = new UserManager();
        }
        return _instance;
    }
    
    public void setPritatixSdkUser(PritatixSdkUser pritatixSdkUser) {
        this.mPritatixSdkUser = pritatixSdkUser;
    }
    
    /**
     * Logged in only if name, sid and check string are all non-empty and the stored check string
     * equals a fresh encryptLoginCookie of name and sid with the same fixed key saveNewUser uses;
     * a bean whose name or sid changed afterwards fails this check.
     */
    public boolean isUserLogin() {
        if (mUserBean == null || TextUtils.isEmpty(mUserBean.getUsername()) 
            || TextUtils.isEmpty(mUserBean.getSid()) || TextUtils.isEmpty(mUserBean.getCheckStr())) {
            return false;
        }
        
        String checkStr = CookieUtil.encryptLoginCookie(mUserBean.getUsername(), mUserBean.getSid(), "pritatix");
        if (mUserBean.getCheckStr().equals(checkStr)) {
            return true;
        }
        return false;
    }
    
    /**
     * Goes through loadGuestUser, which may read and repair the guest files; userId must be
     * non-null, since equals is called on it.
     */
    public boolean isGuestUser(String userId) {
        UserBean guestUser = loadGuestUser();
        if (guestUser != null && userId.equals(guestUser.getUsername())) {
            return true;
        }
        return false;
    }
    
    /**
     * 保存登录用户
     */
    public void saveNewUser(Activity context, UserBean userBean) {
        // The existing bean is reused, so fields not copied below, such as the password set
        // through setUserpwd, keep their earlier values.
        if (mUserBean == null) {
            mUserBean = new UserBean();
        }
        // The game comes from SdkConfigManager, not from the passed bean.
        mUserBean.setGame(SdkConfigManager.getInstanse().getGame());
        mUserBean.setCookie(userBean.getCookie());
        mUserBean.setUsername(userBean.getUsername());
        mUserBean.setSid(userBean.getSid());
        mUserBean.setIsFast(userBean.getIsFast());
        mUserBean.setStatus(userBean.getStatus());
        mUserBean.setPwd(userBean.getPwd());
        mUserBean.setMessage(userBean.getMessage());
        mUserBean.setRealNameAuth(userBean.getRealNameAuth());
        mUserBean.setAdult(userBean.getAdult());
        mUserBean.setAge(userBean.getAge());
        mUserBean.setChannelNo(userBean.getChannelNo());
        mUserBean.setBind(userBean.getBind());
        mUserBean.setTimestamp(userBean.getTimestamp());
        mUserBean.setToken(userBean.getToken());
        // Computed from the values just copied; isUserLogin later recomputes it the same way and
        // compares.
        String checkStr = CookieUtil.encryptLoginCookie(mUserBean.getUsername(), mUserBean.getSid(), "pritatix");
        mUserBean.setCheckStr(checkStr);
        
        //保存到文件
        String encryptStr = null;
        try {
            // Only these four fields are persisted for auto login; the rest of the user stays in
            // memory only.
            JSONObject object = new JSONObject();
            object.put("username", userBean.getUsername());
            object.put("timestamp", userBean.getTimestamp());
            object.put("token", userBean.getToken());
            object.put("sid", userBean.getSid());
            
            encryptStr = DesUtil.encrypt(object.toString(), "pritatix");
        } catch (Exception e) {}
        
        // If building or encrypting the JSON threw, encryptStr stays null and the previous
        // AUTO_USER record is left as it was.
        if (!TextUtils.isEmpty(encryptStr)) {
            PreferencesUtil.savePreferences(context, CONFIG_FILE_NAME, "AUTO_USER", encryptStr);
        }
    }
    
    public void saveLoginUser(Activity context, UserBean userBean) {
        // Records the login in the account database that the history, loadUser, getPassword and
        // delete methods read.
        DbUtil.defaultDB().newUserLogin(context, userBean);
    }
    
    public void updateUserAccount(Activity context, UserBean userBean) {
        // Same as saveNewUser; the account database is not touched here.
        saveNewUser(context, userBean);
    }
    
    /**
     * Returns null when no record is stored or when decryption or parsing throws; keys missing
     * from the JSON become empty strings through optString.
     */
    public UserBean getAutoLoginUser(Activity context) {
        UserBean autoLoginUser = null;
        String encryptStr = PreferencesUtil.getPreferences(context, CONFIG_FILE_NAME, "AUTO_USER");
        if (!TextUtils.isEmpty(encryptStr)) {
            try {
                String jsonStr = DesUtil.decrypt(encryptStr, "pritatix");
                JSONObject obj = new JSONObject(jsonStr);
                
                autoLoginUser = new UserBean();
                autoLoginUser.setUsername(obj.optString("username"));
                autoLoginUser.setUserpwd(obj.optString("userpwd"));
                autoLoginUser.setTimestamp(obj.optString("timestamp"));
                autoLoginUser.setToken(obj.optString("token"));
                autoLoginUser.setSid(obj.optString("sid"));
            } catch (Exception e) {}
        }
        
        return autoLoginUser;
    }
    
    public UserBean getLoginUser() {
        return mUserBean;
    }
    
    /**
     * 用户注销，清除存储帐号
     */
    public void userLogout(Activity context) {
        // Only the auto-login record and the in-memory user are cleared; guest files and database
        // history remain.
        PreferencesUtil.deletePreferences(context, CONFIG_FILE_NAME, "AUTO_USER");
        mUserBean = null;
    }
    
    /*
     * 保存游客账号
     */
    public void saveGuestUser(UserBean user) {
        // The same ciphertext goes to both locations before the cache is updated; an IOException
        // from the first write skips the second write and leaves the cached name and password
        // unchanged.
        try {
            JSONObject guestObj = new JSONObject();
            guestObj.put("username", user.getUsername());
            guestObj.put("userpwd", user.getUserpwd());
            String encodeStr = DesUtil.encrypt(guestObj.toString(), mDeviceKey);
            //保存到手机目录和SD卡
            FileUtil.saveData(encodeStr, PritatixSDK.getEnv("FilesDir"), GUEST_STORE_FILE);
            FileUtil.savePritatixData(encodeStr, GUEST_STORE_FILE);
            mGuestName = user.getUsername();
            mGuestPwd = user.getUserpwd();
        } catch (IOException e) {
            Log.e(ConstantUtil.TAG, e.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 读取存储的游客账号
     */
    public UserBean loadGuestUser() {
        // Returns the guest credentials, or null when none exist or any step throws, and on the
        // way makes sure both stored copies hold a readable encryption of them.
        String filesDir = PritatixSDK.getEnv("FilesDir");
        UserBean guestUser = null;
        try {
            // encrypted content reused when a copy has to be rewritten
            String encodeStr = null;
            // 0: not checked yet, 1: valid copy present, 2: copy has to be rewritten
            int phoneFlags = 0;
            int sdcardFlags = 0;
            // Files are decoded here only when the cache is incomplete; otherwise the code goes
            // straight to checking each copy below.
            if (TextUtils.isEmpty(mGuestName) || TextUtils.isEmpty(mGuestPwd)) {
                encodeStr = FileUtil.loadData(filesDir, GUEST_STORE_FILE);
                String jsonStr = encodeStr;
                if (!TextUtils.isEmpty(encodeStr)) {
                    jsonStr = DesUtil.decrypt(encodeStr, mDeviceKey);
                }
                
                // Empty text means the app copy is missing or does not decrypt, so it is deleted,
                // marked for rewrite, and the second copy is tried instead.
                if (TextUtils.isEmpty(jsonStr)) {
                    FileUtil.deleteFile(filesDir, GUEST_STORE_FILE);
                    phoneFlags = 2;
                    encodeStr = FileUtil.loadPritatixData(GUEST_STORE_FILE);
                    jsonStr = encodeStr;
                    if (!TextUtils.isEmpty(encodeStr)) {
                        jsonStr = DesUtil.decrypt(encodeStr, mDeviceKey);
                        
                        // A second copy that does not decrypt is deleted too and encodeStr is
                        // cleared, so the rewrite step encrypts fresh text instead of writing the
                        // bad one back.
                        if (TextUtils.isEmpty(jsonStr)) {
                            FileUtil.deletePritatixFile(GUEST_STORE_FILE);
                            sdcardFlags = 2;
                            encodeStr = null;
                        } else {
                            sdcardFlags = 1;
                        }
                    }
                } else {
                    phoneFlags = 1;
                }
                
                // Example: app copy absent, second copy valid gives phoneFlags 2, sdcardFlags 1,
                // and encodeStr holding the second copy's ciphertext, which is later written
                // unchanged into the app files.
                if (!TextUtils.isEmpty(jsonStr)) {
                    JSONObject guestObj = new JSONObject(jsonStr);
                    mGuestName = guestObj.optString("username");
                    mGuestPwd = guestObj.optString("userpwd");
                }
            }
            
            // With no name or password found, nothing is rewritten and null is returned.
            if (!TextUtils.isEmpty(mGuestName) && !TextUtils.isEmpty(mGuestPwd)) {
                guestUser = new UserBean();
                guestUser.setUsername(mGuestName);
                guestUser.setUserpwd(mGuestPwd);
                
                // Still 0 when credentials came from the cache, so the app copy is checked here; a
                // missing or undecryptable copy is marked for rewrite.
                if(phoneFlags == 0) {
                    String jsonStr = FileUtil.loadData(filesDir, GUEST_STORE_FILE);
                    if(!TextUtils.isEmpty(jsonStr)) {jsonStr = DesUtil.decrypt(jsonStr, mDeviceKey);}
                    if(TextUtils.isEmpty(jsonStr)) {
                        phoneFlags = 2;
                    } else {
                        phoneFlags = 1;
                    }
                }
                
                // Same check for the second copy, needed when it was never read above, either
                // because the cache was used or the app copy was valid.
                if (sdcardFlags == 0) {
                    String jsonStr = FileUtil.loadPritatixData(GUEST_STORE_FILE);
                    if (!TextUtils.isEmpty(jsonStr)) {
                        jsonStr = DesUtil.decrypt(jsonStr, mDeviceKey);
                    }
                    
                    if (!TextUtils.isEmpty(jsonStr)) {
                        sdcardFlags = 1;
                    } else {
                        sdcardFlags = 2;
                    }
                }
                
                if (phoneFlags == 2 || sdcardFlags == 2) {
                    // Empty when the cache supplied the credentials or the bad copy was discarded,
                    // so a new ciphertext is built from the cached name and password with the
                    // device key.
                    if(TextUtils.isEmpty(encodeStr)) {
                        JSONObject guestObj = new JSONObject();
                        guestObj.put("username", mGuestName);
                        guestObj.put("userpwd", mGuestPwd);
                        encodeStr = DesUtil.encrypt(guestObj.toString(), mDeviceKey);
                    }
                    
                    if (phoneFlags == 2) {
                        FileUtil.saveData(encodeStr, filesDir, GUEST_STORE_FILE);
                    }
                    if (sdcardFlags == 2) {
                        FileUtil.savePritatixData(encodeStr, GUEST_STORE_FILE);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including JSON errors, returns null, though the cached name and
            // password may already have been set.
            guestUser = null;
        }
        
        return guestUser;
    }
    
    /*
     * 获取游客帐号
     */
    public String getGuestUserName() {
        // Returns the cached name, else loads it; the result is null when no guest account can be
        // read.
        if (!TextUtils.isEmpty(mGuestName)) {
            return mGuestName;
        }
        UserBean guestUser = loadGuestUser();
        if (guestUser != null) {
            mGuestName = guestUser.getUsername();
        }
        return mGuestName;
    }
    
    /**
     * 创建游客账号
     */
    public UserBean createGuestUser(Activity context) {
        // getSDFreeSize returns whole megabytes rounded down, so this is true only at 0: 200 free
        // blocks of 4096 bytes are 819200 bytes, 800 KB, 0 MB, and creation stops after the toast.
        if(getSDFreeSize() < 0.1) {
            //手机存储不足
            Toast.makeText(context, ResUtil.getString(context, "lt_no_space_msg"), Toast.LENGTH_SHORT).show();
            return null;
        }
        
        // Only device details are gathered into a new bean; it is neither saved nor cached, and no
        // name or password is set here.
        UserBean guestUser = new UserBean();
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Reading the device id goes through TelephonyManager and needs the phone-state
        // permission.
        guestUser.setImei(telephonyManager.getDeviceId());
        guestUser.setPhoneModel(Build.MODEL);
        guestUser.setOs("1");
        guestUser.setSerial(PhoneUtil.getUniqueSerial(context));
        guestUser.setVersionCode(ApkUtil.getVersionCode(context));
        guestUser.setVersionName(ApkUtil.getVersionName(context));
        
        return guestUser;
    }

    public void deleteByUsername(Activity context, String userName) {
        // Removes the row from the account database only; the auto-login record and guest files
        // are left alone.
        DbUtil.defaultDB().deleteByUsername(context, userName);
    }

    public UserBean loadUser(Activity context, String userName) {
        return DbUtil.defaultDB().queryByUsername(context, userName);
    }

    public String getPassword(Activity context, String userName) {
        // The stored password is kept encrypted with the fixed key and decrypted here; the user
        // must exist in the database, as the query result is used directly.
        return DesUtil.decrypt(DbUtil.defaultDB().queryByUsername(context, userName).getUserpwd(), "pritatix");
    }

    /**
     * Returns null when the database gives no list; otherwise usernames with the cached guest name
     * removed, using only the cached value rather than loading it.
     */
    public String[] getUserHistory(Activity context) {
        List<UserBean> userList = DbUtil.defaultDB().getSavedAccount(context);
        String[] hisUserArr = null;
        if(userList != null) {
            if(mGuestName != null) {
                for(int i=0; i<userList.size(); i++) {
                    UserBean user = userList.get(i);
                    if(mGuestName.equals(user.getUsername())) {
                        userList.remove(i);
                    }
                }
            }
            
            hisUserArr = new String[userList.size()];
            for (int i = 0; i < userList.size(); i++) {
                hisUserArr[i] = userList.get(i).getUsername();
            }
        }
        
        return hisUserArr;
    }

    /**
     * Unlike getUserHistory, the guest account is kept and an empty list, never null, is returned
     * when nothing is saved.
     */
    public List<String> getUserHistoryList(Activity context) {
        List<UserBean> users = DbUtil.defaultDB().getSavedAccount(context);
        List<String> hisUserList = new ArrayList<String>();
        if (users != null) {
            for (int i = 0; i < users.size(); i++) {
                hisUserList.add(users.get(i).getUsername());
            }
        }
        
        return hisUserList;
    }
    
    public void remindFastRegister(final Activity activity, final IOnLoginListener listener, final UserBean userBean) {
        // A realNameAuth of "0" selects the first message and any other value the second.
        String message = "0".equals(userBean.getRealNameAuth()) 
                ? SdkConfigManager.getInstanse().getResValue(activity, "lt_fast_login_toast_msg1")
                : SdkConfigManager.getInstanse().getResValue(activity, "lt_fast_login_toast_msg2");
        
        // The positive button opens the guest account center page for this user in SdkActivity;
        // the dialog cannot be dismissed by back press or outside touch.
        CustomAlertDialog alertDialog = new CustomAlertDialog(activity)
                .setTitle(ResUtil.getString(activity, "lt_fast_login_title"))
                .setMessage(message)
                .setPositiveButton(ResUtil.getString(activity, "lt_fast_login_button1_text"), new DialogInterface.OnClickListener() {
                    {
                        Class<AntilazyLoad> c = AntilazyLoad.class;
                    }
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = SdkConfigManager.getInstanse().getAccountUrl() + "/mobile/sdk/guest_account_center.html";
                        openSDKActivity(activity, AccountObject.class.getName(), userBean, url);
                    }
                }).setCancelable(false);
        
        // When realNameAuth is "2" no second button is added, so the account page is the only way
        // out of the dialog.
        if (!"2".equals(userBean.getRealNameAuth())) {
            alertDialog.setNegativeButton(ResUtil.getString(activity, "lt_fast_login_button2_text"), new DialogInterface.OnClickListener() {
                {
                    Class<AntilazyLoad> c = AntilazyLoad.class;
                }
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        // Passing null tells the listener to go on with login without a user
                        // object from this dialog.
                        listener.onLogin(null);
                    }
                }
            });
        }
        
        alertDialog.create().show();
    }
    
    /**
     * Payment reminder for guest accounts; the positive button sends the current mUserBean, read
     * at click time, so a null user reaches the page as empty userInfo.
     */
    public void remindGuestUserPay(final Activity activity, final Handler handler) {
        String message = SdkConfigManager.getInstanse().getResValue(activity, "lt_fast_login_pay_toast_msg");
        new CustomAlertDialog(activity)
                .setTitle(ResUtil.getString(activity, "lt_remind_text"))
                .setMessage(message)
                .setPositiveButton(ResUtil.getString(activity, "lt_upgrade_account_text"), new DialogInterface.OnClickListener() {
                    {
                        Class<AntilazyLoad> c = AntilazyLoad.class;
                    }
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = SdkConfigManager.getInstanse().getAccountUrl() + "/mobile/sdk/guest_account_center.html";
                        openSDKActivity(activity, AccountObject.class.getName(), mUserBean, url);
                    }
                }).setNegativeButton(ResUtil.getString(activity, "lt_next_time_text"), new DialogInterface.OnClickListener() {
                    {
                        Class<AntilazyLoad> c = AntilazyLoad.class;
                    }

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The handler must be non-null; the declined choice is reported to it as
                        // message 6.
                        handler.sendEmptyMessage(6);
                    }
                }).setCancelable(false).create().show();
    }
    
    /**
     * Real-name reminder after login; only realNameAuth "0" gets a skip button, every other value
     * leaves going to the ID binding page as the sole choice.
     */
    public void remindRealnameAuth(final Activity activity, final IOnLoginListener listener, final UserBean userBean) {
        String message = "0".equals(userBean.getRealNameAuth()) 
                ? SdkConfigManager.getInstanse().getResValue(activity, "lt_realname_auth_toast_msg1")
                : SdkConfigManager.getInstanse().getResValue(activity, "lt_realname_auth_toast_msg2");
        
        CustomAlertDialog alertDialog = new CustomAlertDialog(activity)
                .setTitle(ResUtil.getString(activity, "lt_remind_text"))
                .setMessage(message)
                .setPositiveButton(ResUtil.getString(activity, "lt_go_realname_auth_text"), new DialogInterface.OnClickListener() {
                    {
                        Class<AntilazyLoad> c = AntilazyLoad.class;
                    }
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = SdkConfigManager.getInstanse().getAccountUrl() + "/mobile/sdk/bind_idcard.html?action=login";
                        openSDKActivity(activity, AccountObject.class.getName(), userBean, url);
                    }
                }).setCancelable(false);
        
        if ("0".equals(userBean.getRealNameAuth())) {
            alertDialog.setNegativeButton(ResUtil.getString(activity, "lt_skip_text"), new DialogInterface.OnClickListener() {
                {
                    Class<AntilazyLoad> c = AntilazyLoad.class;
                }
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onLogin(null);
                    }
                }
            });
        }
        
        alertDialog.create().show();
    }
    
    /**
     * Uses the first real-name message whatever the user's status, and passes mUserBean as read at
     * click time.
     */
    public void remindUnAuthUserPay(final Activity activity, final Handler handler) {
        String message = SdkConfigManager.getInstanse().getResValue(activity, "lt_realname_auth_toast_msg1");
        new CustomAlertDialog(activity)
                .setTitle(ResUtil.getString(activity, "lt_remind_text"))
                .setMessage(message)
                .setPositiveButton(ResUtil.getString(activity, "lt_go_realname_auth_text"), new DialogInterface.OnClickListener() {
                    {
                        Class<AntilazyLoad> c = AntilazyLoad.class;
                    }
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = SdkConfigManager.getInstanse().getAccountUrl() + "/mobile/sdk/bind_idcard.html?action=login";
                        openSDKActivity(activity, AccountObject.class.getName(), mUserBean, url);
                    }
                }).setNegativeButton(ResUtil.getString(activity, "lt_next_time_text"), new DialogInterface.OnClickListener() {
                    {
                        Class<AntilazyLoad> c = AntilazyLoad.class;
                    }

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.sendEmptyMessage(6);
                    }
                }).setCancelable(false).create().show();
    }

    /**
     * Asks for a fresh login before paying; isGuest picks both the texts and where confirm leads,
     * and isAuto is passed through unchanged to the SDK user calls.
     */
    public void remindPayLogin(final Activity activity, final UserBean userBean, final String payMessage, final boolean isAuto, final boolean isGuest) {
        String title = "";
        String message = "";
        if (isGuest) {
            title = ResUtil.getString(activity, "lt_guest_pay_login");
            message = SdkConfigManager.getInstanse().getResValue(activity, "lt_guest_pay_login_tip");
        } else {
            title = ResUtil.getString(activity, "lt_pay_login");
            message = SdkConfigManager.getInstanse().getResValue(activity, "lt_pay_login_tip");
        }
        
        new CustomAlertDialog(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(ResUtil.getString(activity, "lt_confirm_text"), new DialogInterface.OnClickListener() {
                    {
                        Class<AntilazyLoad> c = AntilazyLoad.class;
                    }

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Guests are sent to the account center page; other users are logged in
                        // again through payLogin with the pending payMessage.
                        if (isGuest) {
                            String url = SdkConfigManager.getInstanse().getAccountUrl() + "/mobile/sdk/guest_account_center.html";
                            openSDKActivity(activity, AccountObject.class.getName(), userBean, url);
                        } else {
                            mPritatixSdkUser.payLogin(payMessage, userBean, isAuto);
                        }
                    }
                }).setNegativeButton(ResUtil.getString(activity, "lt_cancel_text"), new DialogInterface.OnClickListener() {
                    {
                        Class<AntilazyLoad> c = AntilazyLoad.class;
                    }

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling reports a failed login with code "10019" and a localized
                        // reason, passing isAuto along.
                        mPritatixSdkUser.loginFailNotify("10019", ResUtil.getString(activity, "lt_pay_login_fail"), isAuto);
                    }
                }).setCancelable(false).create().show();
    }

    /**
     * 获取SD卡的剩余空间  
     */
    public long getSDFreeSize() {
        // Starts at 1 so that if the storage query throws, the caller sees 1 MB and does not treat
        // storage as full.
        long sdFreeMBSize = 1L;
        try {
            // 取得SD卡文件路径  
            File path = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(path.getPath());
            // 获取单个数据块的大小(Byte)
            long blockSize;
            long freeBlocks;
            
            // The long getters exist from API 18; older devices use the int getters, and the
            // product below is still computed in long.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = sf.getBlockSizeLong();
                // 空闲的数据块的数量  
                freeBlocks = sf.getFreeBlocksLong();
            } else {
                blockSize = sf.getBlockSize();
                // 空闲的数据块的数量  
                freeBlocks = sf.getFreeBlocks();
            }
            // 返回SD卡空闲大小  
            sdFreeMBSize = (freeBlocks * blockSize) / 1024 / 1024;
        } catch (Exception e) {
            e.printStackTrace();
        }
 
        return sdFreeMBSize;
    }
    
    /**
     * A null user is sent as an empty userInfo string; the page URL and the object class name go
     * in the same extras bundle.
     */
    protected void openSDKActivity(Activity activity, String objectName, UserBean userBean, String url) {
        String userInfo = userBean != null ? userBean.objToStr() : "";
        Bundle extras = new Bundle();
        extras.putString("url", url);
        extras.putString("objectName", objectName);
        extras.putString("userInfo", userInfo);
        Intent intent = new Intent();
        intent.setClass(activity, SdkActivity.class);
        intent.putExtras(extras);
        // Started for result with request code 1, so the outcome reaches the calling activity's
        // onActivityResult.
        activity.startActivityForResult(intent, 1);
    }

    public void login(final Activity activity, final String userId, final String password) {
        // Without a PritatixSdkUser nothing happens and nothing is reported back.
        if (mPritatixSdkUser == null) {return;}
        PermissionUtil.requestPermission(activity, 260,
                ResUtil.getString(activity, "lt_request_permission_msg"),new PermissionUtil.PermissionGrant() {
                    {
                        Class<AntilazyLoad> c = AntilazyLoad.class;
                    }
                    
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        // The login runs only from the grant callback, so if the permission is not
                        // granted this method starts no login.
                        mPritatixSdkUser.doSdkLogin(userId, password);
                    }
                }, 1);
    }

    public void login(UserBean user) {
        // Logs in with a stored user bean, passing true as the second argument, and does nothing
        // while no PritatixSdkUser is set.
        if (mPritatixSdkUser == null) {return;}
        mPritatixSdkUser.doSdkLogin(user, true);
    }
}
