/*
 * Opens a native reward ad in three steps. It caches the ad's native data from SDKManager under
 * the ad id, marks the ad as opening, and starts NativeRewardActivity with that id in the param_id
 * extra. getNativeDataById returns what was cached for an id.
 */
package com.brilavan.ad.common;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import com.brilavan.ad.nat.view.NativeRewardActivity;

/**
 * 原生激励广告：保存广告数据并打开NativeRewardActivity
 */
public class NativeDispachProxy {
    private static NativeDispachProxy instance;
    private final SparseArray<Object> nativeData = new SparseArray<>();

    public static NativeDispachProxy getInstance() {
        if (instance == null) {
            instance = new NativeDispachProxy();
        }
        return instance;
    }

    public void openReward(Activity activity, ADParam adParam) {
        // Stored before the activity starts, so the data is already present when it is looked up
        // by the id passed in the intent.
        nativeData.put(adParam.getId(), SDKManager.getInstance().getNativeData(adParam));
        adParam.setStatusOpening();
        activity.startActivity(new Intent(activity, NativeRewardActivity.class).putExtra("param_id", adParam.getId()));
    }

    public Object getNativeDataById(int id) {
        return nativeData.get(id);
    }
}
