/*
 * A Handler that is always bound to the main looper, whichever thread creates it, so the tasks
 * posted to it run on the UI thread.
 */
package com.raldalix.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 在主线程上执行的 Handler（所执行的任务会操作界面）
 */
public class HandlEx extends Handler {

    public HandlEx(String name) {
        super(Looper.getMainLooper());
    }
}
