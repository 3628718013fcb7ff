/*
 * Finds the patch file in the app's private files directory whose name is the largest number
 * before ".patch". At launch it either hands that file to HotFix or records that number in the
 * PatchInfo preferences. Both public methods rescan the directory through findNewestPatch, so they
 * share no state and can be called in any order.
 */
package com.pritatix.sdk.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.pritatix.hotfix.HotFix;

import java.io.File;
import java.math.BigInteger;

/**
 * 热更新补丁。补丁文件为 filesDir/pritatixSdk/<版本号>.patch（版本号为数字），版本号最大的为最新。
 */
public class HotFixUtil {
    private static final String PATCH_DIR = "pritatixSdk";
    private static final String PATCH_SUFFIX = ".patch";
    private static final String PATCH_INFO = "PatchInfo";
    private static final String KEY_VERSION = "version";

    /**
     * 启动时把最新的补丁交给 HotFix 加载，没有补丁时什么都不做
     */
    public static void applyPatchOnLaunch(Application application) {
        File patch = findNewestPatch(application);
        if (patch != null) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "apply patch " + patch.getName());
            HotFix.applyPatch(patch);
        }
    }

    /**
     * 记录最新补丁的版本号到 PatchInfo/version，没有补丁时删除该项
     */
    public static void checkPatchInfo(Application application) {
        File patch = findNewestPatch(application);
        SharedPreferences.Editor editor = application.getSharedPreferences(PATCH_INFO, Context.MODE_PRIVATE).edit();
        if (patch != null) {
            editor.putString(KEY_VERSION, versionOf(patch));
        } else {
            editor.remove(KEY_VERSION);
        }
        // apply() updates the in-memory preferences at once and writes to disk later, so this
        // method does not block on storage.
        editor.apply();
    }

    /**
     * Returns null when the directory is missing or unreadable (listFiles gives null) or holds no
     * valid patch.
     */
    private static File findNewestPatch(Application application) {
        File[] files = new File(application.getFilesDir(), PATCH_DIR).listFiles();
        if (files == null) {
            return null;
        }
        File newest = null;
        BigInteger newestVersion = null;
        for (File file : files) {
            // Subdirectories and files with any other suffix are skipped.
            if (!file.isFile() || !file.getName().endsWith(PATCH_SUFFIX)) {
                continue;
            }
            String version = versionOf(file);
            // Names such as "1.2.patch" or a bare ".patch" fail this check and are ignored, so the
            // BigInteger parse below cannot throw.
            if (!version.matches("\\d+")) {
                continue;
            }
            // The comparison is numeric: given "9.patch" and "10.patch", 10 wins, where a string
            // comparison would pick 9. BigInteger also cannot overflow on long digit runs.
            BigInteger v = new BigInteger(version);
            if (newestVersion == null || v.compareTo(newestVersion) > 0) {
                newest = file;
                newestVersion = v;
            }
        }
        return newest;
    }

    private static String versionOf(File patch) {
        String name = patch.getName();
        // Callers only pass names already known to end with ".patch", so the cut never goes
        // negative.
        return name.substring(0, name.length() - PATCH_SUFFIX.length());
    }
}
