// Stand-in for the toast library's com.custom.toast.ToastUtils, which is not available.
// It only keeps the application it is initialised with.
package com.custom.toast;

import android.app.Application;

public class ToastUtils {
    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }
}
