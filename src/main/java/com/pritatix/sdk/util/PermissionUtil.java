/*
 * Requests Android runtime permissions in named groups. It works out which declared but ungranted
 * permissions a request needs, shows a PermissionConfirmDialog with the caller's message, and only
 * after the user confirms adds a headless PermissionFragment that makes the system request and
 * receives the result. The grant callback fires at once below Android 6.0 or when nothing is
 * missing. Cancelling the dialog or refusing any permission goes through onDenied, which shows the
 * message as a toast unless the denied callback returns true. Optional groups join only when a
 * boolean preference stored under the group's name is true.
 */
package com.pritatix.sdk.util;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.pritatix.sdk.view.PermissionConfirmDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 危险权限申请
 * 权限按组处理：STORAGE、PHONE 为必须组，LOCATION 为可选组（在隐私弹框中勾选）
 */
public class PermissionUtil {

    /**
     * Used to find and replace an earlier request fragment, so at most one stays attached per
     * FragmentManager.
     */
    private static final String FRAGMENT_TAG = "PermissionUtil";

    // 权限组及其包含的权限，顺序即getDangerousPermissions的输出顺序
    private static final Map<String, String[]> GROUPS = new LinkedHashMap<String, String[]>();
    /**
     * These groups are requested on every call whatever the type; every other key in GROUPS is
     * optional.
     */
    private static final String[] MUST_GROUPS = {"STORAGE", "PHONE"};

    static {
        GROUPS.put("STORAGE", new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        GROUPS.put("PHONE", new String[]{Manifest.permission.READ_PHONE_STATE});
        GROUPS.put("LOCATION", new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
    }

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    public interface PermissionDenied {
        /**
         * @return 为false时提示申请说明
         */
        boolean onPermissionDenied(int requestCode);
    }

    /**
     * 无拒绝回调，拒绝时提示申请说明
     */
    public static void requestPermission(Activity activity, int requestCode, String msg, PermissionGrant grant, int type) {
        // Passes a null denied callback, so a refusal always ends in the toast. Note that type
        // comes before the callbacks in the full overload.
        requestPermission(activity, requestCode, msg, type, grant, null);
    }

    /**
     * @param type 0 必须组加上隐私弹框中勾选的可选组；1 只申请必须组
     */
    public static void requestPermission(final Activity activity, final int requestCode, final String msg, int type,
                                         final PermissionGrant grant, final PermissionDenied denied) {
        // 6.0以下安装时已授予
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // grant is called without a null check here and on every other granted path, so it
            // must not be null.
            grant.onPermissionGranted(requestCode);
            return;
        }
        // Computed once, before the dialog, and captured by the confirm callback; a permission
        // granted while the dialog is open is still requested.
        final String[] missing = getMissingPermissions(activity, type);
        if (missing.length == 0) {
            grant.onPermissionGranted(requestCode);
            return;
        }

        PermissionConfirmDialog dialog = new PermissionConfirmDialog(activity);
        dialog.setTitle(null);
        dialog.setMsg(msg);
        dialog.setIcon(null);
        dialog.setListener(new PermissionConfirmDialog.PermissionTipListener() {
            @Override
            public void confirm() {
                // The system prompt starts only after the user confirms the explanation dialog.
                PermissionFragment.request(activity, requestCode, missing, msg, grant, denied);
            }

            @Override
            public void cancle() {
                // Cancelling the explanation is treated the same as refusing in the system prompt.
                onDenied(activity, requestCode, msg, denied);
            }
        });
        dialog.show();
    }

    /**
     * 清单中申请了的危险权限组，如 "STORAGE,PHONE,LOCATION"
     */
    public static String getDangerousPermissions(Context context) {
        List<String> requested = getRequestedPermissions(context);
        StringBuilder sb = new StringBuilder();
        // Walks GROUPS in insertion order and adds a group's name once if any of its permissions
        // is declared. For example, a manifest with only WRITE_EXTERNAL_STORAGE and
        // ACCESS_COARSE_LOCATION yields "STORAGE,LOCATION"; with none of them the result is empty.
        for (Map.Entry<String, String[]> entry : GROUPS.entrySet()) {
            for (String permission : entry.getValue()) {
                if (requested.contains(permission)) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(entry.getKey());
                    // Stops at the first declared permission so the group name is not appended
                    // twice.
                    break;
                }
            }
        }
        return sb.toString();
    }

    private static List<String> getRequestedPermissions(Context context) {
        try {
            // GET_PERMISSIONS fills requestedPermissions with the manifest's uses-permission
            // entries; the field is null when there are none.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                return Arrays.asList(info.requestedPermissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // On a failed lookup or an empty manifest list, every permission counts as undeclared, so
        // nothing is reported or requested.
        return new ArrayList<String>();
    }

    /**
     * 需申请的组中，清单已声明但尚未授予的权限
     */
    private static String[] getMissingPermissions(Activity activity, int type) {
        List<String> groups = new ArrayList<String>(Arrays.asList(MUST_GROUPS));
        if (type == 0) {
            for (String group : GROUPS.keySet()) {
                // With type 0, an optional group joins when the preference under its name (for
                // example "LOCATION") is true. The Boolean default makes SharedPreferencesUtil.get
                // return a Boolean, so the cast holds.
                if (!groups.contains(group) && (boolean) SharedPreferencesUtil.get(activity, group, false)) {
                    groups.add(group);
                }
            }
        }

        List<String> requested = getRequestedPermissions(activity);
        List<String> missing = new ArrayList<String>();
        for (String group : groups) {
            for (String permission : GROUPS.get(group)) {
                // Undeclared permissions are left out. For example, with type 1, both storage
                // permissions declared but not granted, and READ_PHONE_STATE granted, the result
                // is just the two storage permissions.
                if (requested.contains(permission)
                        && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        return missing.toArray(new String[0]);
    }

    private static void onDenied(Activity activity, int requestCode, String msg, PermissionDenied denied) {
        // The toast shows when there is no denied callback or it returns false; returning true
        // means the caller handled the refusal.
        if (denied == null || !denied.onPermissionDenied(requestCode)) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 无界面的Fragment，用于发起系统权限申请并接收结果
     */
    public static class PermissionFragment extends Fragment {

        /**
         * These fields are set by request before the fragment is added and are not saved to any
         * Bundle, so they are null after the system recreates the fragment.
         */
        private int mRequestCode;
        private String[] mPermissions;
        private String mMsg;
        private PermissionGrant mGrant;
        private PermissionDenied mDenied;

        static void request(Activity activity, int requestCode, String[] permissions, String msg,
                            PermissionGrant grant, PermissionDenied denied) {
            PermissionFragment fragment = new PermissionFragment();
            fragment.mRequestCode = requestCode;
            fragment.mPermissions = permissions;
            fragment.mMsg = msg;
            fragment.mGrant = grant;
            fragment.mDenied = denied;

            FragmentManager manager = activity.getFragmentManager();
            // Removes a fragment left by an earlier request, so only the newest request stays
            // attached.
            Fragment old = manager.findFragmentByTag(FRAGMENT_TAG);
            if (old != null) {
                manager.beginTransaction().remove(old).commitAllowingStateLoss();
            }
            // commitAllowingStateLoss commits even after the Activity has saved its state; in that
            // case the change may be lost if the Activity is restored.
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mPermissions == null) {
                // 重建后回调已丢失，直接移除
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // The result comes back to onRequestPermissionsResult of this fragment, carrying the
            // same requestCode.
            requestPermissions(mPermissions, mRequestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            Activity activity = getActivity();
            // The fragment queues its own removal before dispatching, so it goes away on both the
            // grant path and the denied path; the activity is read before that.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();

            // An empty result array counts as a refusal, and so does a single non-granted entry.
            boolean allGranted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                mGrant.onPermissionGranted(requestCode);
            } else {
                onDenied(activity, requestCode, mMsg, mDenied);
            }
        }
    }
}
