/*
 * Thin static wrappers over private SharedPreferences, opened by file name through CoreManager's
 * application Context on every call. CoreManager.init must have run first, or the Context is null
 * and the call throws.
 */
package com.brilavan.core.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brilavan.core.kinetic.api.CoreManager;

public class SPUtil {

    private static SharedPreferences getSp(String file) {
        return CoreManager.getInstance().getContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String file, String key, boolean defValue) {
        return getSp(file).getBoolean(key, defValue);
    }

    public static void setBoolean(String file, String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following get in the same process already sees the new value.
        getSp(file).edit().putBoolean(key, value).apply();
    }

    public static int getInt(String file, String key, int defValue) {
        return getSp(file).getInt(key, defValue);
    }

    public static void setInt(String file, String key, int value) {
        getSp(file).edit().putInt(key, value).apply();
    }
}
