/*
 * Drives a two-page account dialog flow built on CustomScaleDialog: a home page (register, forgot
 * password, optional guest play) and a username/password login page. The showHomePage and
 * showLoginPage methods each dismiss the other page, and each creates its dialog lazily once, then
 * reuses it. Button wiring runs in the dialog's create-view callback, which receives the screen
 * orientation. The guest-login flag set by setConfig picks the home layout and wires the visitor
 * button, and it is read only when the home dialog is first built, so setConfig must come before
 * the first showHomePage. The login page checks its fields, calls UserManager.login, and offers a
 * drop-down of stored usernames.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.channel.pritatix.UserManager;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.StringUtil;
import com.pritatix.sdk.view.CustomScaleDialog;
import com.pritatix.sdk.view.DeleteableListAdapter;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号弹窗
 * 
 * 
 */
public class LoginDialog {

	private Activity mActivity;
	private CustomScaleDialog mHomeDialog;
	private CustomScaleDialog mLoginDialog;
	private PopupWindow mPopupWindow;
	/**
	 * Counts taps on the person image; see the hotfix-version toast in initLoginPage.
	 */
	private int testCount = 0;
	/**
	 * Compared against the string "1" to enable guest login; it defaults to enabled.
	 */
	private String isSupportGuestLogin = "1";

	public LoginDialog(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * The value is only changed when the key is present, and it is stringified, so an Integer 1
	 * becomes "1" and keeps guest login on, while any other value turns it off.
	 */
	public void setConfig(Map<String,Object> map){
		if (map.get("guestLogin") != null){
			this.isSupportGuestLogin = String.valueOf(map.get("guestLogin"));
		}
	}

	/**
	 * 首页设置按钮
	 */
	private void initHomePage(View view, int screenOrientation) {
		if (mActivity == null) return;
		// View ids are resolved by resource name at runtime, not through the R class.
		int forget_pwd_id = ResUtil.getResId(mActivity, "id", "forget_pwd");
		int register_id = ResUtil.getResId(mActivity, "id", "regiser");
		int login_id = ResUtil.getResId(mActivity, "id", "registered_login");
		int left_id = ResUtil.getResId(mActivity, "id", "left");
		int close_id = ResUtil.getResId(mActivity, "id", "ltclose");

		LinearLayout forget_pwd_text = (LinearLayout) view.findViewById(forget_pwd_id);
		LinearLayout register_text = (LinearLayout) view.findViewById(register_id);
		LinearLayout user_login_text = (LinearLayout) view.findViewById(login_id);
		ImageView left = (ImageView) view.findViewById(left_id);
		ImageView close = (ImageView) view.findViewById(close_id);

		register_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PritatixSDK.getInstance().register(null);
			}
		});

		forget_pwd_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PritatixSDK.getInstance().findPwd(null);
			}
		});

		user_login_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoginPage();
			}
		});

		// The visitor view is looked up and wired only when guest login is "1"; otherwise the
		// "home_v2" layout is in use.
		if ("1".equals(isSupportGuestLogin)){
			LinearLayout visitor_game_text = (LinearLayout) view.findViewById(ResUtil.getResId(mActivity, "id", "visitor"));
			visitor_game_text.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PritatixSDK.getInstance().fastRegister(null);
				}
			});
		}

		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// getIntent returns the activity's own intent, so the {"message":"cancel"} extras
				// land in the same intent that is then set as the result with
				// REQUEST_CODE_NO_BACK.
				Intent intent = mActivity.getIntent();
				Bundle bundle = new Bundle();
				JSONObject json = new JSONObject();
				try {
					json.put("message", "cancel");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				bundle.putString(BaseConstantUtil.RESULT, json.toString());
				intent.putExtras(bundle);
				mActivity.setResult(BaseConstantUtil.REQUEST_CODE_NO_BACK, mActivity.getIntent());
				mHomeDialog.dismiss();
			}
		});

		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = mActivity.getIntent();
				Bundle bundle = new Bundle();
				JSONObject json = new JSONObject();
				try {
					json.put("message", "cancel");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				bundle.putString(BaseConstantUtil.RESULT, json.toString());
				intent.putExtras(bundle);
				mActivity.setResult(BaseConstantUtil.REQUEST_CODE_NO_BACK, mActivity.getIntent());
				mHomeDialog.dismiss();
			}
		});

	}
	
	/**
	 * 登录页设置按钮
	 */
	private void initLoginPage(View view, int screenOrientation) {
		// isDestroyed exists only from API 17, hence the version guard before it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mActivity.isDestroyed()) {
			return;
		}
		int username_id = ResUtil.getResId(mActivity, "id", "username");
		int password_id = ResUtil.getResId(mActivity, "id", "password");
		int login_submit_text_id = ResUtil.getResId(mActivity, "id", "login_submit_text");
		int user_login_id = ResUtil.getResId(mActivity, "id", "find_pwd");
		int register_id = ResUtil.getResId(mActivity, "id", "registers");
		int gm_id = ResUtil.getResId(mActivity, "id", "findGM");
		int push_id = ResUtil.getResId(mActivity, "id", "push");
		int image_person_id = ResUtil.getResId(mActivity, "id", "image_person");

		int left_id = 0;
		int close_id = 0;
		// The back and close icons are looked up only when the orientation value is 1; otherwise
		// they stay null and get no listeners (see below).
		if (screenOrientation == 1) {
			left_id = ResUtil.getResId(mActivity, "id", "left");
			close_id = ResUtil.getResId(mActivity, "id", "ltclose");
		}

		String plugs = PropertiesUtil.getPropertiesValue("plugs");
		// The customer-service row stays visible only when the "plugs" property contains "Aihelp"
		// as a substring; an empty or missing property hides it.
		if (TextUtils.isEmpty(plugs) || !plugs.contains("Aihelp")) {
			View findGmLine = view.findViewById(ResUtil.getResId(mActivity, "id", "findGm_line"));
			LinearLayout findGmLayout = (LinearLayout) view.findViewById(ResUtil.getResId(mActivity, "id", "findGm_ly"));

			findGmLine.setVisibility(View.GONE);
			findGmLayout.setVisibility(View.GONE);
		}


		final EditText username = (EditText) view.findViewById(username_id);
		final EditText password = (EditText) view.findViewById(password_id);
		TextView login_submit_text = (TextView) view.findViewById(login_submit_text_id);
		TextView user_login_text = (TextView) view.findViewById(user_login_id);
		TextView register_text = (TextView) view.findViewById(register_id);
		TextView gm_text = (TextView) view.findViewById(gm_id);
		final ImageView push = (ImageView) view.findViewById(push_id);
		ImageView image_person = (ImageView) view.findViewById(image_person_id);
		ImageView left = null;
		ImageView close = null;
		if (screenOrientation == 1) {
			left = (ImageView) view.findViewById(left_id);
			close = (ImageView) view.findViewById(close_id);
		}

		login_submit_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String usernames = username.getText().toString();
				String passwords = password.getText().toString();
				// Gets the first problem, with username checked before password, or null when both
				// are filled in.
				String errMsg = checkLoginInfo(usernames, passwords);
				if (errMsg != null) {
					showLoginTip(mActivity, errMsg);
					return;
				}
				UserManager.getInstance().login(mActivity, usernames, passwords);
			}
		});

		user_login_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PritatixSDK.getInstance().findPwd(null);
			}
		});
		register_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PritatixSDK.getInstance().register(null);
			}
		});
		gm_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PritatixSDK.getInstance().helper("", "", "", null);
			}
		});
		// Both icons return to the home page, which dismisses this login dialog.
		if (screenOrientation == 1) {
			left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showHomePage();
				}
			});

			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showHomePage();
				}
			});

		}
		// Cleared each time the login view is set up, so the first arrow tap builds a fresh popup,
		// and later taps toggle it between showing and hidden.
		mPopupWindow = null;
		push.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (mPopupWindow != null) {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
						mPopupWindow.setFocusable(false);
					} else {
						mPopupWindow.showAsDropDown(username, 10, 0);
					}
				} else {
					popupWindow(username);
				}

			}
		});

		// 连续点击 10 次显示热更新版本号
		image_person.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps accumulate across clicks, and the counter resets after the toast, so every
				// tenth tap shows the version.
				testCount++;
				if (testCount >= 10) {
					String hotfixVersion = PropertiesUtil.getPropertiesValue("hotfixVersion");
					String patchVersion = mActivity.getSharedPreferences("PatchInfo", Context.MODE_PRIVATE)
							.getString("version", null);
					if(patchVersion != null) {
						// The text after the last dot is replaced with the stored patch version,
						// for example "1.2.3" with patch "7" gives "1.2.7"; without a patch the
						// property is shown as is.
						hotfixVersion = hotfixVersion.substring(0, hotfixVersion.lastIndexOf(".") + 1) + patchVersion;
					}
					Toast.makeText(mActivity, "v"+hotfixVersion, Toast.LENGTH_SHORT).show();
					testCount = 0;
				}
			}
		});
	}

	/**
	 * 显示首页
	 */
	public void showHomePage() {
		if (mLoginDialog != null) {
			mLoginDialog.dismiss();
		}
		// The guest flag is read only here, when the dialog is first built.
		if (mHomeDialog == null) {
			String homeName;
			if ("1".equals(isSupportGuestLogin)){
				homeName = "home";
			}else {
				homeName = "home_v2";
			}
			mHomeDialog = CustomScaleDialog.newInstance(mActivity, CustomScaleDialog.DIALOG_TYPE_WITH_LOGO);
			mHomeDialog.setLayoutRatio(0.85f, -1.0f, 0.8f, 0.7f);
			mHomeDialog.setContentView(homeName, false);
			mHomeDialog.setCancelable(false);
			// initHomePage runs from this callback when the dialog creates its view, not at this
			// point.
			mHomeDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
				@Override
				public void setViewAction(View view, int screenOrientation) {
					initHomePage(view, screenOrientation);
				}
			});
		}
		mHomeDialog.show(mActivity);
	}

	/**
	 * 显示用户登录页
	 */
	public void showLoginPage() {
		if (mHomeDialog != null) {
			mHomeDialog.dismiss();
		}
		if (mLoginDialog == null) {
			mLoginDialog = CustomScaleDialog.newInstance(mActivity, CustomScaleDialog.DIALOG_TYPE_WITH_LOGO);
			mLoginDialog.setLayoutRatio(0.85f, -1.0f, 0.8f, 0.7f);
			// The login page uses a fixed "login" layout, and its buttons are wired in
			// initLoginPage through the callback below.
			mLoginDialog.setContentView("login", false);
			mLoginDialog.setCancelable(false);
			mLoginDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
				@Override
				public void setViewAction(View view, int screenOrientation) {
					initLoginPage(view, screenOrientation);
				}
			});
		}
		mLoginDialog.show(mActivity);
	}

	/**
	 * 判断登入信息是否正确
	 */
	private String checkLoginInfo(String username, String password) {
		// Returns a localized message for the first empty field, so the caller can show it as a
		// toast.
		if (StringUtil.isEmpty(username)) {
			return ResUtil.getString(mActivity, "lt_input_username_msg");
		}
		else if (StringUtil.isEmpty(password)) {
			return ResUtil.getString(mActivity, "lt_input_password_msg");
		}
		return null;
	}

	public void showLoginTip(Activity activity, String message) {
		Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public void popupWindow(final EditText v) {
		if(mActivity == null)
			return;
		// The same list feeds the adapter and the item-click lookup by position.
		final List<String> list = UserManager.getInstance().getUserHistoryList(mActivity);
		Resources resources = mActivity.getResources();
		int popupLayoutId = resources.getIdentifier("popupwindow", "layout", mActivity.getPackageName());
		int itemLayoutId = resources.getIdentifier("user_list", "layout", mActivity.getPackageName());
		int userNameId = resources.getIdentifier("user_name", "id", mActivity.getPackageName());
		int listViewId = resources.getIdentifier("listView1", "id", mActivity.getPackageName());

		View view = LayoutInflater.from(mActivity).inflate(popupLayoutId, null);// 这里是下拉列表的布局
		ListView listView = (ListView) view.findViewById(listViewId);
		DeleteableListAdapter adapter = new DeleteableListAdapter(mActivity, itemLayoutId, userNameId, list);
		// Deleting a row also removes that username from the stored history through UserManager,
		// and the adapter asks for confirmation first.
		adapter.setDeleteListener(new DeleteableListAdapter.OnDeleteListener() {
			@Override
			public void delete(String username) {
				UserManager.getInstance().deleteByUsername(mActivity, username);
			}
		});
		adapter.setNeedConfirm(true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Picking a name fills the username field and closes the popup, so the user only
				// has to type the password.
				String username = list.get(position);
				v.setText(username);
				mPopupWindow.dismiss();
			}
		});
		// 创建一个PopuWidow对象
		mPopupWindow = new PopupWindow(view, v.getWidth(), 300);
		// 使其聚焦
		mPopupWindow.setFocusable(true);
		// 设置背景
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// The popup shows below the anchor, shifted 10 pixels to the right.
		mPopupWindow.showAsDropDown(v, 10, 0);
	}

	public void dismiss(){
		// Either dialog may not have been created yet, so each is null-checked.
		if (mLoginDialog != null) {
			mLoginDialog.dismiss();
		}
		if (mHomeDialog != null) {
			mHomeDialog.dismiss();
		}
	}

}
