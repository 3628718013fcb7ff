/*
 * Exposes account helpers to the JavaScript of a WebView page through @JavascriptInterface
 * methods, using the activity, web view and user bean held by BaseObject. The same key both signs
 * and DES-encrypts, and getBindPhoneStatus uses the signature to post a signed request.
 * getBindPhoneStatus stores the bound phone number in the shared user bean, and getBindPhoneNumber
 * only returns what that earlier call stored. Several callbacks hand control to the SDK or
 * UserManager and then finish the hosting activity.
 */
package com.pritatix.sdk.channel.pritatix.object;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.UserManager;
import com.pritatix.sdk.js.BaseObject;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.CookieUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.HttpUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.ObjectUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户方法
 * 
 */
public class AccountObject extends BaseObject {

	/** 签名及加密使用的密钥 */
	private static final String MOBILE_KEY = "YOUR_MOBILE_KEY";

	public AccountObject(Activity act, WebView wv, UserBean userBean) {
		super(act, wv, userBean);
	}

	/**
	 * 获取账号接口签名
	 */
	@JavascriptInterface
	public String getAccountSign(String username, String timestamp) {
		// The signature is the MD5 of username, timestamp, a literal "%" and the key joined in
		// that order, so a username "a" at timestamp "1000" hashes "a1000%" followed by the key.
		return MD5Util.getMD5(username + timestamp + "%" + MOBILE_KEY);
	}

	/**
	 * 加密接口
	 */
	@JavascriptInterface
	public String encrypt(String cookie) {
		return DesUtil.encrypt(cookie, MOBILE_KEY);
	}

	/**
	 * 版本协议及隐私政策
	 */
	@JavascriptInterface
	public String goProtocol() {
		PritatixSDK.getInstance().protocol(null);
		return "";
	}

	/**
	 * 联系客服
	 */
	@JavascriptInterface
	public void findGm() {
		PritatixSDK.getInstance().helper("0", "默认名字", "默认区组", null);
	}

	/**
	 * 切换账号
	 */
	@JavascriptInterface
	public void switchAccount() {
		PritatixSDK.getInstance().switchAccount(null);
		activity.finish();
	}

	/**
	 * 获取是否绑定手机号
	 */
	@JavascriptInterface
	public String getBindPhoneStatus() {
		// Runs before the request, and its return value is not used here.
		CookieUtil.encryptMobileCookie(userBean.getSid(), MOBILE_KEY);
		Map<String, String> params = new HashMap<>();
		params.put("username", userBean.getUsername());
		// The timestamp is in milliseconds, and the same string goes into both the parameter and
		// the signature so the two agree.
		long timestamp = new Date().getTime();
		params.put("timestamp", String.valueOf(timestamp));
		params.put("sign", getAccountSign(userBean.getUsername(), String.valueOf(timestamp)));
		String url = SdkConfigManager.getInstanse().getAccountUrl();
		BaseBean bean = HttpUtil.httpPostJson(BaseBean.class, url + "/sdk/account/get_phone_bind_status", ObjectUtil.map2HttpParams(params), 5000);
		// Status "1" carries the phone number in the message, which is cached on the user bean;
		// any other status is returned unchanged, and null is returned when no bean came back.
		if(bean != null && "1".equals(bean.getStatus())) {
			userBean.setPhoneNum(bean.getMessage());
			return bean.getStatus();
		}
		return bean != null ? bean.getStatus() : null;
	}

	/**
	 * 获取绑定过的手机号码
	 */
	@JavascriptInterface
	public String getBindPhoneNumber() {
		// This is null or stale until getBindPhoneStatus has seen status "1".
		return userBean.getPhoneNum();
	}

	/**
	 * 实名认证成功接口
	 */
	@JavascriptInterface
	public void realNameAuthSuccess(final String result) {
		// The result argument is ignored, and the current user bean is logged in as it stands.
		UserManager.getInstance().login(userBean);
		activity.finish();
	}

	/**
	 * 升级结果
	 */
	@JavascriptInterface
	public void bindResult(boolean isSuccess) {
		// A false result does nothing.
		if(isSuccess) {
			// JS 接口在 WebView 的后台线程调用，Toast 须在主线程
			activity.runOnUiThread(new Runnable() {
				public void run() {
					PritatixSDK.getInstance().logout(null);
					Toast.makeText(activity, "升级成功，请重新登录！", Toast.LENGTH_SHORT).show();
					activity.finish();
				}
			});
		}
	}

	/**
	 * 注册
	 */
	@JavascriptInterface
	public void registerResult(final String result) {
		if (TextUtils.isEmpty(result)) {
			return;
		}

		// The raw result goes to the plugins before parsing, so they receive it even when the JSON
		// is malformed or lacks credentials.
		PlugManager.getInstance().register(result);

		try {
			JSONObject json = new JSONObject(result);
			// getString throws when a key is missing, which is caught below, so no login happens.
			final String username = json.getString("username");
			final String password = json.getString("password");
			if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						UserManager.getInstance().login(activity, username, password);
						activity.finish();
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 是否显示联系客服
	 */
	@JavascriptInterface
	public boolean isShowGm() {
		// Customer service shows if either of the two named plugins is supported.
		return PlugManager.getInstance().isPlugSupport("Aihelp") || PlugManager.getInstance().isPlugSupport("Sobot");
	}

	/**
	 * 实名认证引导，固定返回 0
	 */
	@JavascriptInterface
	public String getAuthGuide() {
		return "0";
	}
}
