/*
 * Example game screen that starts the SDK in onCreate, forwards each lifecycle step and activity
 * result to the SDK singleton, and records every SDK callback it receives. Each callback is added
 * to the public callbacks list as name and result and is also logged under TAG. A test can
 * therefore poll the list for a prefix such as "loginCallBack" to know when a flow has finished.
 */
package com.pritatix.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.callback.IPritaTixInitCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 示例游戏：启动时初始化SDK，记录收到的每个回调
 */
public class ExampleGameActivity extends Activity implements IPritaTixCallback, IPritaTixInitCallback {
    public static final String TAG = "ExampleGame";
    /**
     * Entries are added in arrival order, and ExampleGame reads the list from the test thread by
     * matching on an entry's prefix.
     */
    public final List<String> callbacks = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes this activity in all three argument positions, because it is both the Activity
        // and the receiver of the result and init callbacks.
        PritatixSDK.initSDK(this, this, this);
    }

    //界面生命周期和界面结果转给SDK
    @Override
    protected void onStart() {
        // Steps that make the activity visible call super first, so the SDK sees an activity that
        // has already started or resumed.
        super.onStart();
        PritatixSDK.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PritatixSDK.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PritatixSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        // Pause, stop and destroy call the SDK first, while the activity is still in its earlier
        // state, and call super afterwards.
        PritatixSDK.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        PritatixSDK.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        PritatixSDK.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PritatixSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The list entry joins name and result with a space, while Logcat gets "name: result"; for
     * example, a true init result is stored as "initCommplete true".
     */
    private void log(String name, String result) {
        callbacks.add(name + " " + result);
        Log.i(TAG, name + ": " + result);
    }

    @Override
    public void initCommplete(Boolean result) {
        // String.valueOf turns a null Boolean into "null" rather than throwing.
        log("initCommplete", String.valueOf(result));
    }

    @Override
    public void loginCallBack(String result) {
        log("loginCallBack", result);
    }

    @Override
    public void loginOutCallBack(String result) {
        log("loginOutCallBack", result);
    }

    @Override
    public void payCallBack(String result) {
        log("payCallBack", result);
    }

    @Override
    public void quitCallBack(String result) {
        log("quitCallBack", result);
    }
}
