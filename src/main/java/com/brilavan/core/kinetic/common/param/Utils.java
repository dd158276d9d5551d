/*
 * Static accessors for app parameters and device identifiers, all resolved through CoreManager's
 * Context, so init must come first. meta reads the manifest meta-data once into a cached Bundle,
 * and every missing value comes back as an empty string rather than null.
 */
package com.brilavan.core.kinetic.common.param;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.api.CoreManager;

/**
 * 应用参数：游戏在AndroidManifest的meta-data中配置，设备标识读不到时为空字符串
 */
public class Utils {
    /**
     * Null until the first successful lookup; it stays null after a NameNotFoundException, so the
     * next call retries.
     */
    private static Bundle metaData;

    private static Context context() {
        return CoreManager.getInstance().getContext();
    }

    private static String meta(String key) {
        if (metaData == null) {
            try {
                ApplicationInfo info = context().getPackageManager()
                        .getApplicationInfo(context().getPackageName(), PackageManager.GET_META_DATA);
                // An app with no meta-data gets an empty Bundle, so later lookups miss instead of
                // querying the package manager again.
                metaData = info.metaData != null ? info.metaData : new Bundle();
            } catch (PackageManager.NameNotFoundException e) {
                return "";
            }
        }
        Object value = metaData.get(key);
        // String.valueOf turns non-string meta-data such as an integer into its decimal text, so
        // 123 becomes "123".
        return value == null ? "" : String.valueOf(value);
    }

    public static String get_package_name() {
        return context().getPackageName();
    }

    public static String get_appid() {
        return meta("appid");
    }

    public static String get_appkey() {
        return meta("appkey");
    }

    public static String get_prjid() {
        return meta("prjid");
    }

    public static String getChannel() {
        return meta("channel");
    }

    public static String get_lsn() {
        return meta("lsn");
    }

    public static String get_mmid() {
        return meta("mmid");
    }

    public static String get_appname() {
        return String.valueOf(context().getApplicationInfo().loadLabel(context().getPackageManager()));
    }

    public static String get_androidid() {
        String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String get_imei() {
        try {
            // Any exception, including a missing permission, is logged and turns into an empty
            // string, which get_dnid treats as absent.
            String imei = ((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            LogUtil.d("Utils", "imei: " + e);
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String get_imsi() {
        try {
            String imsi = ((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            LogUtil.d("Utils", "imsi: " + e);
            return "";
        }
    }

    // 设备号：优先imei，读不到时用androidid
    public static String get_dnid() {
        String imei = get_imei();
        return imei.isEmpty() ? get_androidid() : imei;
    }

    // 服务地址：meta-data "host.<prefix>" + path
    public static String getHostUrl(String prefix, String path) {
        // A missing host entry leaves only the path: getHostUrl("tj", "/x") returns "/x" when
        // "host.tj" is not configured.
        return meta("host." + prefix) + path;
    }
}
