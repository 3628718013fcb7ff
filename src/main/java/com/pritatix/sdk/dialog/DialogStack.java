package com.pritatix.sdk.dialog;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * 记录显示SDK对话框的Activity，最近一次在栈顶
 */
public class DialogStack {

    private static DialogStack sInstance;

    // 弱引用，不阻止Activity被回收
    private final LinkedList<WeakReference<Activity>> mStack = new LinkedList<WeakReference<Activity>>();

    private DialogStack() {
    }

    public static synchronized DialogStack getInstance() {
        if (sInstance == null) {
            sInstance = new DialogStack();
        }
        return sInstance;
    }

    /**
     * 对话框显示时调用：去掉已回收的和重复的记录，再把该Activity压到栈顶
     */
    public void onStart(Activity activity) {
        if (activity == null) {
            return;
        }
        Iterator<WeakReference<Activity>> it = mStack.iterator();
        while (it.hasNext()) {
            Activity one = it.next().get();
            if (one == null || one == activity) {
                it.remove();
            }
        }
        mStack.push(new WeakReference<Activity>(activity));
    }
}
