/*
 * Shows an activation-code dialog for a logged-in user and posts the code, with the user's name,
 * sid and token, to the account server's /sdk/account/activate path. The dialog is built on the
 * first show and reused, with the input cleared each time. The request runs on a new thread and
 * the result is handled on the UI thread. A status of "1" closes the dialog and reports through
 * loginCallBack; anything else shows a toast and leaves the dialog open for another try.
 * setUserBean must be called first, or the page only shows a not-logged-in toast.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.HttpUtil;
import com.pritatix.sdk.util.ObjectUtil;
import com.pritatix.sdk.util.ResUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号解禁：输入解禁码提交到账号服务器
 */
public class ActivateDialog {

    private Activity mActivity;
    private IPritaTixCallback mCallback;
    /**
     * submit reads this again when the button is pressed, so it must stay non-null while the
     * dialog is open.
     */
    private UserBean mUserBean;

    /**
     * Created on the first showActivatePage and kept for later shows.
     */
    private Dialog mDialog;
    private EditText mCodeEdit;

    public ActivateDialog(Activity activity, IPritaTixCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    public void setUserBean(UserBean userBean) {
        mUserBean = userBean;
    }

    /**
     * 未登录时只提示，不打开页面
     */
    public void showActivatePage() {
        if (mUserBean == null) {
            Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_no_login_msg"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (mDialog == null) {
            initDialog();
        }
        // Clears the text left from an earlier attempt before the dialog is shown again.
        mCodeEdit.setText("");
        mDialog.show();
    }

    private void initDialog() {
        mDialog = new Dialog(mActivity, ResUtil.getResId(mActivity, "style", ResId.id.lt_common_dialog_style));
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(mActivity).inflate(ResUtil.getLayoutId(mActivity, "lt_activate_dialog"), null);
        mCodeEdit = (EditText) view.findViewById(ResUtil.getId(mActivity, "lt_activate_code"));
        Button btnSubmit = (Button) view.findViewById(ResUtil.getId(mActivity, "lt_activate_submit"));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code is not rejected here and is posted as is.
                submit(mCodeEdit.getText().toString().trim());
            }
        });
        mDialog.setContentView(view);
        // Touching outside the dialog does not close it.
        mDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 后台线程提交，结果回到UI线程处理
     */
    private void submit(String code) {
        final Map<String, String> map = new HashMap<String, String>();
        map.put("username", mUserBean.getUsername());
        map.put("sid", mUserBean.getSid());
        map.put("token", mUserBean.getToken());
        map.put("code", code);
        // The map values are read on the UI thread before the worker starts, so the request uses
        // the user as it was at tap time.
        final String url = SdkConfigManager.getInstanse().getAccountUrl() + "/sdk/account/activate";

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Uses a 5-second timeout; null comes back for network errors, non-2xx replies or
                // unparseable JSON.
                final BaseBean result = HttpUtil.httpPostJson(BaseBean.class, url, ObjectUtil.map2HttpParams(map), 5000);
                // Toasts and dialog changes must happen on the UI thread, so the result is posted
                // back there.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onResult(result);
                    }
                });
            }
        }).start();
    }

    private void onResult(BaseBean result) {
        // Status is compared as the string "1", so a missing status counts as failure.
        if (result == null || !"1".equals(result.getStatus())) {
            // 请求失败时没有应答，提示通用的失败信息；失败时保留输入框
            String message = result == null ? ResUtil.getString(mActivity, "lt_activate_fail_msg") : result.getMessage();
            Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
            return;
        }

        String message = result.getMessage();
        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
        // Only success closes the dialog.
        mDialog.dismiss();
        if (mCallback != null) {
            // Builds {"status":"1","memo":message}; a null message leaves memo out, because
            // JSONObject.put drops a key whose value is null.
            JSONObject json = new JSONObject();
            try {
                json.put("status", "1");
                json.put("memo", message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            BaseUtil.logDebugMsg(ConstantUtil.TAG, json.toString());
            // The JSON is passed to the caller as a string through loginCallBack.
            mCallback.loginCallBack(json.toString());
        }
    }
}
