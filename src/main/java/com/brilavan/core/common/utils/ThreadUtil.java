/*
 * Runs a task directly when the caller is already on the main looper's thread, and otherwise hands
 * it to HandlerUtil with zero delay.
 */
package com.brilavan.core.common.utils;

import android.os.Looper;

public class ThreadUtil {

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            HandlerUtil.postDelayed(runnable, 0);
        }
    }
}
