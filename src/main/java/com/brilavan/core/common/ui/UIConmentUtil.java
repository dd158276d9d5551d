/*
 * Detaches a view from its parent when that parent is a ViewGroup. Null views and views without
 * such a parent are ignored.
 */
package com.brilavan.core.common.ui;

import android.view.View;
import android.view.ViewGroup;

public class UIConmentUtil {

    // 从父布局中移除
    public static void removeView(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
