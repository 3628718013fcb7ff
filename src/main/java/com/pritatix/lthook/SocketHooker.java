/*
 * Loads a native library and judges IP addresses: onConnect checks a local database first,
 * otherwise asks a web service, caches the answer, and appends results for other countries to a
 * file. setContext must run first, because the static Activity is passed to every database call.
 */
package com.pritatix.lthook;

import android.app.Activity;
import android.util.Log;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.FileUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.IpRecordDbUtil;

import org.json.JSONObject;

public class SocketHooker {
    static {
        try {
            System.loadLibrary("SocketHooker");
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }
    public SocketHooker() {
    }

    private static class SocketHookerHolder {
        private static final SocketHooker INSTANCE = new SocketHooker();
    }

    public static SocketHooker getInstance() {
        return SocketHookerHolder.INSTANCE;
    }

    private static Activity mActivity;

    public void setContext(Activity activity) {
        mActivity = activity;
    }

    private static String TAG = "com.pritatix.sdk.ipcheck";

    public static synchronized boolean onConnect(String ip, String switch2) {
        try {
            // This is a substring match, so any address containing this literal returns true with
            // no lookup.
            if (ip.contains("203.0.113.46")) {
                return true;
            }
            ip = ip.replaceAll("::ffff:", "");
            String country = IpRecordDbUtil.defaultDB().queryIp(mActivity, ip);
            if (country != null) {
                BaseUtil.d(TAG, "本地记录的 " + ip + ":" + country);
                // Only "CN" or "unKnow", in any letter case, gives true.
                return "CN".equalsIgnoreCase(country) || "unKnow".equalsIgnoreCase(country);
            } else {
                String response = HttpUtils.get("https://login.sdk.example/ip/getIpContry.do", "ip=" + ip);
                if (response != null && response.length() > 0) {
                    JSONObject json = new JSONObject(response);
                    // A failed status, an empty reply or any exception, such as a null ip or bad
                    // JSON, ends in the final true.
                    if (json.getString("status").equals("success")) {
                        country = json.getString("data");
                        IpRecordDbUtil.defaultDB().saveIp(mActivity, ip, country);
                        Log.d(TAG, "请求服务器是否为境外ip：" + country);
                        if ("CN".equalsIgnoreCase(country) || "unKnow".equalsIgnoreCase(country)) {
                            return true;
                        } else {
                            String path = PritatixSDK.getEnv("FilesDir");
                            String record = ip + "=" + country + "\n";
                            FileUtil.addData(path + "/ipCheck.txt", record);
                            return false;
                        }

                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public static void onMessage(int what, String debug) {

    }

    public static native void Run();

    public static native void Release();
}
