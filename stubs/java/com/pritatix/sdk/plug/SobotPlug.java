// Stand-in for the Sobot customer-service plug, whose SDK is not available.
// start opens a plain dialog naming the service instead of the Sobot pages.
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.app.AlertDialog;

public class SobotPlug extends BasePlug {

    @Override
    public void start(Activity activity, String param1, String param2) {
        new AlertDialog.Builder(activity).setTitle("Sobot").setMessage("Sobot 客服").show();
    }
}
