/*
 * Registry of loaded ads keyed by ad id, with each ad's position id and raw native data kept in
 * parallel maps, plus layout containers stored by name. addAd fills all three ad maps together, so
 * getAdParams and getNativeData only find ads added through it. showBanner reveals the layout
 * registered under the name banner.
 */
package com.brilavan.ad.common;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 已加载的广告（按id和广告位）与广告布局
 */
public class SDKManager {
    private static SDKManager instance;
    /**
     * LinkedHashMap keeps insertion order, so getAdParams returns a position's ads in the order
     * they were added.
     */
    private final LinkedHashMap<Integer, ADParam> adParams = new LinkedHashMap<>();
    private final HashMap<Integer, String> positions = new HashMap<>();
    private final HashMap<Integer, Object> nativeData = new HashMap<>();
    private final HashMap<String, ViewGroup> layouts = new HashMap<>();

    public static SDKManager getInstance() {
        if (instance == null) {
            instance = new SDKManager();
        }
        return instance;
    }

    // 平台加载成功的广告
    public void addAd(String posId, ADParam adParam, Object data) {
        // Adding an id that already exists replaces its entry in all three maps.
        adParams.put(adParam.getId(), adParam);
        positions.put(adParam.getId(), posId);
        nativeData.put(adParam.getId(), data);
    }

    public ADParam getAdParam(int id) {
        return adParams.get(id);
    }

    public List<ADParam> getAdParams(String posId) {
        List<ADParam> list = new ArrayList<>();
        for (ADParam adParam : adParams.values()) {
            // posId must be non-null. It is compared against the position recorded for each ad id.
            if (posId.equals(positions.get(adParam.getId()))) {
                list.add(adParam);
            }
        }
        return list;
    }

    public Object getNativeData(ADParam adParam) {
        return nativeData.get(adParam.getId());
    }

    public void setLayout(String name, ViewGroup layout) {
        layouts.put(name, layout);
    }

    public ViewGroup getLayout(String name) {
        return layouts.get(name);
    }

    public void showBanner() {
        ViewGroup banner = layouts.get("banner");
        // Does nothing if no layout was registered under banner.
        if (banner != null) {
            banner.setVisibility(View.VISIBLE);
        }
    }
}
