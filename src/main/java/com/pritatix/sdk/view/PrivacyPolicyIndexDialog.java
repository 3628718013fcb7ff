/*
 * Builds and runs the first privacy-consent dialog. The constructor creates a SystemBaseDialog
 * whose creation callback runs initView and then initEvent, so the views exist only after the
 * dialog is first shown. initView chooses which policy links to show from properties and loads a
 * tips page into the WebView; a copy under the app's private "html" directory replaces the bundled
 * asset. It then fills the permission list from the SDK permission map, filtered by the app's
 * dangerous permissions. The positive button stays disabled while a required entry is unchecked;
 * clicking it saves the choices, dismisses the dialog and notifies onClickBottomListener.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.TextView;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.PrivacyPermissionBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 隐私协议第一个弹框
 */
public class PrivacyPolicyIndexDialog {

    /**
     * Public and optional; when it is null, the positive click still saves the choices and
     * dismisses the dialog.
     */
    public OnClickBottomListener onClickBottomListener;

    public interface OnClickBottomListener {
        void onPositiveClick();
    }

    private Button btn_negative, btn_positive;
    private TextView privacy_text, protocol_text;
    private LWebView mWebView;
    private Context mCtx;
    private SystemBaseDialog mDialog;
    private RecyclerView rl_per;
    private PrivacyPermissionAdapter mAdapter;
    /**
     * Read once from properties. Whether it is numeric selects the link text, the asset page,
     * whether optData saves anything, and whether show() stretches the window.
     */
    private String game;

    /**
     * landType is a layout-name prefix. Because autoAdaptLayout is false, SystemBaseDialog adds an
     * orientation suffix: "x" becomes layout "x_privacy_policy_tip_dialog_portrait" or
     * "x_privacy_policy_tip_dialog_landscape". setCanceled(false) stops back-key and outside-touch
     * dismissal.
     */
    public PrivacyPolicyIndexDialog(Context context, String landType) {
        mCtx = context;
        game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        // setViewAction is called from SystemBaseDialog.onCreate, so every view field below stays
        // null until show() first runs.
        mDialog = new SystemBaseDialog.Builder(mCtx).setContentView(landType + "_privacy_policy_tip_dialog", false).setCanceled(false).setOnCreateViewListener(new SystemBaseDialog.IOnCreateViewListener() {
            @Override
            public void setViewAction(View view, int screenOrientation) {
                // initView must run before initEvent, because initEvent attaches listeners to the
                // views that initView looks up.
                initView(view, screenOrientation);
                initEvent();
            }
        }).build();
    }

    private void initView(View rootView, int screenOrientation) {
        rl_per = rootView.findViewById(ResUtil.getResId(mCtx, "id", "rl_per"));
        privacy_text = rootView.findViewById(ResUtil.getResId(mCtx, "id", ResId.id.lt_privacy_text));
        protocol_text = rootView.findViewById(ResUtil.getResId(mCtx, "id", ResId.id.lt_protocol_text));
        TextView tvJi = rootView.findViewById(ResUtil.getResId(mCtx, "id", ResId.id.lt_tv_ji));

        // Only the listed channel type shows both links and the joining text view. Every other
        // channel hides them and shows a single privacy link whose text depends on whether game is
        // numeric.
        if (!"110001".equals(PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE))) {
            protocol_text.setVisibility(View.GONE);
            tvJi.setVisibility(View.GONE);
            if (PreCheck.isNum(game)) {
                privacy_text.setText("《青禾社用户隐私协议》");
            } else {
                privacy_text.setText("《远帆用户隐私协议》");
            }
        } else {
            protocol_text.setVisibility(View.VISIBLE);
            tvJi.setVisibility(View.VISIBLE);
            privacy_text.setText("《隐私协议》");
        }

        mWebView = rootView.findViewById(ResUtil.getResId(mCtx, "id", "webview"));
        btn_positive = rootView.findViewById(ResUtil.getResId(mCtx, "id", ResId.id.lt_btn_positive));
        btn_negative = rootView.findViewById(ResUtil.getResId(mCtx, "id", ResId.id.lt_btn_negative));

        String assetHtml = PreCheck.isNum(game) ? "jysProtocolTips.html" : "protocolTips.html";

        // The page is rendered on a hardware layer. JavaScript and DOM storage are enabled so the
        // tips page can call back through the bridge registered below.
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // The page reaches the bridge as "jsObject" and calls toProtocol or toPrivacy. The cast
        // requires the context to be an Activity; the click handlers in initEvent cast it the same
        // way.
        mWebView.addJavascriptInterface(new ProtocolObject((Activity) mCtx), "jsObject");
        String currentUrl = ResUtil.getAssetFileUri(mCtx, "html", assetHtml, false);

        File file = mCtx.getFileStreamPath("html");
        if (file != null && file.exists()) {
            File localTips = new File(file.getAbsolutePath() + File.separator + "protocolTips.html");

            if (localTips.exists()) {
                currentUrl = "file://" + localTips.getAbsolutePath();
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "使用本地文件");
            }
        }
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "============[PrivacyPolicyIndexDialog]-url: " + currentUrl);

        mWebView.loadUrl(currentUrl);
        mWebView.setVerticalScrollBarEnabled(true); // 引用VerticalScrollBar
        mWebView.setHorizontalScrollBarEnabled(false);// 引用HorizontalScrollBar

        LinearLayoutManager manager = new LinearLayoutManager(mCtx);
        // An orientation of 1 is portrait in SystemBaseDialog, so the list scrolls vertically
        // there and horizontally in landscape.
        if (screenOrientation == 1) {
            manager.setOrientation(LinearLayoutManager.VERTICAL);
        } else {
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        }
        // Some layouts have no list. Then mAdapter stays null, no permission rules apply to the
        // positive button, and optData saves nothing.
        if (rl_per != null) {
            rl_per.setLayoutManager(manager);

            mAdapter = new PrivacyPermissionAdapter(mCtx);
            rl_per.setAdapter(mAdapter);
            // Runs whenever a required entry may have been unchecked. It rescans the whole list:
            // the first required entry that is unchecked disables the button and makes it gray.
            // Only if none is found does the button become enabled and blue. The background
            // changes only when the enabled state actually flips.
            mAdapter.setMustPermissionNoChooseListener(new Callable() {
                @Override
                public void call(Object arg) {
                    for (PrivacyPermissionBean bean : mAdapter.getData()) {
                        if (bean.isMust() && !bean.isChoose()) {
                            if (btn_positive.isEnabled()) {
                                btn_positive.setEnabled(false);
                                btn_positive.setBackgroundResource(ResUtil.getResId(mCtx, "drawable", "lt_btn_bg_gray_shape_c9c9c9"));
                            }
                            return;
                        }
                    }
                    if (!btn_positive.isEnabled()) {
                        btn_positive.setEnabled(true);
                        btn_positive.setBackgroundResource(ResUtil.getResId(mCtx, "drawable", "lt_btn_bg_blue_shape"));
                    }
                }
            });

            // Any failure while building the list is printed and leaves the adapter without data.
            try {
                Map<String, PrivacyPermissionBean> permissionMap = SdkConfigManager.getInstanse().getPrivacyPermissionMap(mCtx);
                // Splits a comma-separated list, and names missing from the map are skipped. For
                // "STORAGE,CAMERA" with both in the map, STORAGE becomes required and checked,
                // while CAMERA is optional with its saved choice, default false.
                String[] dangerousPermissions = PermissionUtil.getDangerousPermissions(mCtx).split(",");
                List<PrivacyPermissionBean> permissionBeans = new ArrayList<>();
                for (String permission : dangerousPermissions) {
                    if (permissionMap.containsKey(permission)) {
                        PrivacyPermissionBean bean = permissionMap.get(permission);
                        // The bean from the shared map is changed in place. Its key is the
                        // permission name, which optData later uses as the preferences key.
                        bean.setKey(permission);

                        // STORAGE and PHONE, in any letter case, are forced to required and
                        // checked, so the positive button starts out enabled.
                        if (permission.equalsIgnoreCase("STORAGE") || permission.equalsIgnoreCase("PHONE")) {
                            bean.setMust(true);
                            bean.setChoose(true);
                        } else {
                            bean.setMust(false);
                            boolean choose = (boolean) SharedPreferencesUtil.get(mCtx, bean.getKey(), false);
                            bean.setChoose(choose);
                        }
                        permissionBeans.add(bean);
                    }
                }
                // Moves required entries ahead of optional ones before the list is handed to the
                // adapter.
                Collections.sort(permissionBeans, new Comparator<PrivacyPermissionBean>() {
                    @Override
                    public int compare(PrivacyPermissionBean o1, PrivacyPermissionBean o2) {
                        return o1.isMust() ? -1 : 1;
                    }
                });
                mAdapter.setData(permissionBeans);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves each entry's choice under its permission key so the next dialog restores it. Nothing
     * is saved when game is numeric or the layout has no permission list.
     */
    private void optData() {
        if (PreCheck.isNum(game) || mAdapter == null) {
            return;
        }

        // One boolean is stored per entry, including required ones, under the same key that
        // initView reads back.
        for (PrivacyPermissionBean bean : mAdapter.getData()) {
            SharedPreferencesUtil.put(mCtx, bean.getKey(), bean.isChoose());
        }
    }

    private void initEvent() {
        protocol_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The protocol link opens PrivacyPolicyDialog with 2 and the privacy link with 1;
                // the JavaScript bridge below passes 3 and 1.
                new PrivacyPolicyDialog((Activity) mCtx).show(false, 2, null);
            }
        });
        privacy_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new PrivacyPolicyDialog((Activity) mCtx).show(false, 1, null);
            }
        });
        btn_positive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The choices are saved before the dismissal and before the listener runs, so the
                // listener sees choices that are already stored.
                optData();

                mDialog.dismiss();

                if (onClickBottomListener != null)
                    onClickBottomListener.onPositiveClick();
            }
        });
        btn_negative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A non-cancelable confirmation. Its positive choice closes only the confirmation
                // and returns the user to the consent dialog.
                final CustomAlertDialog builder = new CustomAlertDialog((Activity) mCtx);
                builder.setTitle(ResUtil.getString(mCtx, "lt_remind_text"));
                builder.setCancelable(false);
                builder.setMessage(ResUtil.getString(mCtx, "lt_cancel_privacy_policy_msg"));
                builder.setNegativeButton(ResUtil.getString(mCtx, "lt_privacy_policy_negative"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative choice closes both dialogs, finishes the activity and then
                        // ends the whole process.
                        mDialog.dismiss();
                        builder.dismiss();
                        ((Activity) mCtx).finish();
                        // 退出程序,杀死当前进程
                        System.exit(0);
                    }
                });
                builder.setPositiveButton(ResUtil.getString(mCtx, "lt_privacy_policy_positive"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        builder.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * Does nothing if the dialog was never built. The first call triggers onCreate and with it
     * initView and initEvent.
     */
    public void show() {
        if (mDialog != null) {
            mDialog.show();
            if (!PreCheck.isNum(game)) {
                // Only a non-numeric game makes the window fill the screen, and this runs after
                // show().
                mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    /**
     * Returns this, so the listener can be set and show() called in one chain.
     */
    public PrivacyPolicyIndexDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    //js交互
    class ProtocolObject {

        /**
         * The bridge methods are called on the WebView's JavaScript thread, not the UI thread. For
         * that reason they post dialog creation through runOnUiThread.
         */
        private Activity activity;

        public ProtocolObject(Activity mActivity) {
            this.activity = mActivity;
        }

        @JavascriptInterface
        public void toProtocol() {
            // If the WebView was never bound, the call is ignored.
            if (null == mWebView) {
                return;
            }

            ResUtil.getAssetFileUri(activity, "html", "userLicense.html", false);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new PrivacyPolicyDialog((Activity) mCtx).show(false, 3, null);
                }
            });
        }

        @JavascriptInterface
        public void toPrivacy() {
            if (null == mWebView) {
                return;
            }

            ResUtil.getAssetFileUri(activity, "html", "privacy.html", false);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new PrivacyPolicyDialog((Activity) mCtx).show(false, 1, null);
                }
            });
        }
    }
}
