/*
 * In the app's main process only, prepares hot patching as the application attaches and then
 * starts the SDK's plugin and config setup in onCreate.
 */
package com.pritatix.sdk;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.custom.toast.ToastUtils;
import com.pritatix.hotfix.HotFix;
import com.pritatix.sdk.util.HotFixUtil;

import java.io.File;
import java.util.List;

public class PritatixApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex goes first so that classes in secondary dex files can load for the code below.
        MultiDex.install(this);
        // getProcessName returns null when no entry matches, which fails this test, so other
        // processes and unknown cases skip patching.
        if (getApplicationInfo().processName.equals(getProcessName(this))) {
            File dir = new File(base.getFilesDir(), "pritatixSdk");
            if (!dir.exists()) {
                dir.mkdir();
            }
            // Patches are applied and checked only after HotFix has been initialised with this
            // directory.
            HotFix.init(this, dir);
            HotFixUtil.applyPatchOnLaunch(this);
            HotFixUtil.checkPatchInfo(this);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ToastUtils.init(this);
        if (getApplicationInfo().processName.equals(getProcessName(this))) {
            PritatixSDK.initPlugAndConfigOnApplication(this);
        }
    }

    private String getProcessName(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : processInfos) {
            // Matches on this process's pid; an entry with a null name is skipped and the loop
            // goes on.
            if (appProcess.pid == android.os.Process.myPid()) {
                if (appProcess.processName != null) {
                    return appProcess.processName;
                }
            }
        }
        return null;
    }
}
