/*
 * Posts delayed tasks to the main thread through one shared Handler, which is created on first
 * use.
 */
package com.brilavan.core.common.utils;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtil {
    private static Handler handler;

    /**
     * Synchronized so that concurrent first calls share a single Handler.
     */
    private static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    // 在主线程延时执行
    public static void postDelayed(Runnable runnable, long delayMillis) {
        getHandler().postDelayed(runnable, delayMillis);
    }
}
