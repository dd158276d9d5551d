/*
 * Singleton for screen settings: it reports orientation from the application Context's current
 * configuration and hides the navigation bar on a given Activity.
 */
package com.brilavan.core.kinetic.config;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

import com.brilavan.core.kinetic.api.CoreManager;

public class ConfigVigame {
    private static ConfigVigame instance;

    public static ConfigVigame getInstance() {
        if (instance == null) {
            instance = new ConfigVigame();
        }
        return instance;
    }

    // 0：横屏，1：竖屏
    public int getScreenOrientation() {
        int orientation = CoreManager.getInstance().getContext().getResources().getConfiguration().orientation;
        // Every value other than landscape, including undefined, is reported as 1.
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : 1;
    }

    // 隐藏虚拟按键
    public void hideVirtualButton(Activity activity) {
        // Immersive sticky lets a swipe show the bars briefly before they hide again. The layout
        // flag keeps content laid out as if the bar were hidden.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }
}
