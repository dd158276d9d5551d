/*
 * Carries one native ad's creative alongside the ADParam it belongs to. The creative is its texts,
 * image and icon URLs, an optional ready-made media view and a platform logo bitmap. Views read
 * these fields to build themselves. BaseNativeView uses the media view when present and otherwise
 * downloads imageUrl. Clicks are forwarded to the ADParam's click counter.
 */
package com.brilavan.ad.nat;

import android.graphics.Bitmap;
import android.view.View;

import com.brilavan.ad.common.ADParam;

/**
 * 平台返回的原生广告素材
 */
public class NativeAdData {
    private final ADParam adParam;
    private String title;
    private String desc;
    private String buttonText;
    private String iconUrl;
    private String imageUrl;
    /**
     * When set, BaseNativeView.registerView inserts this view and skips downloading imageUrl.
     */
    private View mediaView;
    /**
     * When this is null, setGGLogo shows a text label instead.
     */
    private Bitmap adLogo;

    public NativeAdData(ADParam adParam) {
        this.adParam = adParam;
    }

    public ADParam getAdParam() {
        return adParam;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public View getMediaView() {
        return mediaView;
    }

    public void setMediaView(View mediaView) {
        this.mediaView = mediaView;
    }

    public Bitmap getAdLogo() {
        return adLogo;
    }

    public void setAdLogo(Bitmap adLogo) {
        this.adLogo = adLogo;
    }

    // 点击上报给广告
    public void onClicked() {
        // Only increments ADParam's click count; adParam must be non-null.
        adParam.onClicked();
    }
}
