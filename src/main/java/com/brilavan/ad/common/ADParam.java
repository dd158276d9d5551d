/*
 * Holds one loaded ad's id, code, platform, price and string settings, together with the state
 * that view code updates as the ad opens, is clicked and closes. The status setters move it from
 * loaded to opening to closed. The opened flag and openFailCode record the outcome separately from
 * the status. A static helper sends splash events to the tracking manager.
 */
package com.brilavan.ad.common;

import android.text.TextUtils;

import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.tj.TJManager;

import java.util.HashMap;

/**
 * 一条已加载的广告：平台、ecpm、参数和打开状态
 */
public class ADParam {
    public static final int STATUS_LOADED = 0;
    public static final int STATUS_OPENING = 1;
    public static final int STATUS_CLOSED = 2;

    public enum EVENTStatus {
        LOADFAIL
    }

    private final int id;
    private final String code;
    private final String platformName;
    private final int ecpm;
    private final HashMap<String, String> values = new HashMap<>();
    /**
     * Starts at STATUS_LOADED. The setters overwrite it without checking, so no transition order
     * is enforced here.
     */
    private int status = STATUS_LOADED;
    private boolean opened;
    /**
     * Stays null until openFail is called. BaseNativeView.closeAd marks the ad opened only while
     * this is null.
     */
    private String openFailCode;
    private int clickCount;

    public ADParam(int id, String code, String platformName, int ecpm) {
        this.id = id;
        this.code = code;
        this.platformName = platformName;
        this.ecpm = ecpm;
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getPlatformName() {
        return platformName;
    }

    public int getEcpm() {
        return ecpm;
    }

    public String getValue(String key) {
        return values.get(key);
    }

    public void setValue(String key, String value) {
        values.put(key, value);
    }

    // 未配置或无法解析时为-1
    public int getIntValue(String key) {
        try {
            // Integer.parseInt also throws NumberFormatException for null, so a missing key gives
            // -1 as well. For example, "12" gives 12 and "abc" gives -1.
            return Integer.parseInt(values.get(key));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public int getSubstyle() {
        // NewNativePlaqueView compares this to 12 to choose its side-by-side layout.
        return getIntValue("subStyle");
    }

    public int getStatus() {
        return status;
    }

    public boolean isOpened() {
        return opened;
    }

    public String getOpenFailCode() {
        return openFailCode;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setStatusOpening() {
        status = STATUS_OPENING;
    }

    public void setStatusClosed() {
        status = STATUS_CLOSED;
    }

    public void openSuccess() {
        opened = true;
    }

    public void openFail(String code, String msg) {
        openFailCode = code;
    }

    public void onClicked() {
        clickCount++;
    }

    // 开屏事件统计
    public static void splashTrack(String agent, EVENTStatus status, String code) {
        HashMap<String, String> params = new HashMap<>();
        // A null or empty agent is sent as an empty string.
        params.put("agent", TextUtils.isEmpty(agent) ? "" : agent);
        params.put("status", status.name());
        params.put("code", code);
        // Sent under the event name splash_track, with the enum constant's name as status.
        TJManager.getInstance().event(CoreManager.getInstance().getContext(), "splash_track", params);
    }
}
