/*
 * Base for native ad views. The constructor stores the ad data and its ADParam, then calls the
 * subclass's setupViews, which must fill clickViews and set viewBinderBuilder. showAd marks the ad
 * as opening, sizes the view, wires clicks, starts loading the creative and hands the view to the
 * container. The creative is either the platform media view or a downloaded bitmap, possibly null,
 * passed to setImageViewParams. closeAd detaches the view, records success if no open failure was
 * reported, marks the ad closed and notifies the listener.
 */
package com.brilavan.ad.nat.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.core.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 原生广告视图：子类建视图(setupViews)、定尺寸(applyLayout)，这里绑定点击、加载素材、展示和关闭
 */
public abstract class BaseNativeView extends FrameLayout implements IBaseView {
    protected ADParam adParam;
    protected NativeAdData adData;
    protected List<View> clickViews = new ArrayList<>();
    protected ViewBinder.Builder viewBinderBuilder;
    protected boolean loadSuccess;
    private OnCloseListener onCloseListener;

    private final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            BaseNativeView.this.onClick();
        }
    };

    public BaseNativeView(Context context, NativeAdData ad) {
        super(context);
        adData = ad;
        // adParam is taken from the ad data, so both fields refer to the same ad.
        adParam = ad != null ? ad.getAdParam() : null;
        // Runs inside the super constructor, before any subclass field initialisers. A subclass
        // must therefore not depend on its own initialised fields here. It must also set
        // viewBinderBuilder, because showAd builds it.
        setupViews();
    }

    protected abstract void setupViews();

    protected abstract boolean applyLayout();

    protected abstract String getType();

    protected abstract void setImageViewParams(Bitmap bitmap);

    protected abstract void setMediaViewParams(View mediaView);

    protected void onAdShown(ADContainer container, String type) {
        LogUtil.i("ad-manager", type + " shown, id=" + adParam.getId());
    }

    @Override
    public void showAd(ADContainer container) {
        // Set first so that closeAd later sees STATUS_OPENING and records openSuccess.
        adParam.setStatusOpening();
        applyLayout();
        // Built here, after setupViews has created the root, so the ids resolve inside that root.
        registerView(viewBinderBuilder.build());
        // Added only after clicks are wired and creative loading has started.
        container.addADView(this, getType());
        onAdShown(container, getType());
    }

    // 点击区域上报点击，并加载图片或加入视频视图
    public void registerView(ViewBinder binder) {
        // Views listed by the subclass get the shared listener. A binder id pointing at the same
        // view just sets the same listener again.
        for (View view : clickViews) {
            view.setOnClickListener(clickListener);
        }
        for (int id : new int[]{binder.titleId, binder.descId, binder.callToActionId}) {
            // Id 0 means unset and is skipped instead of searched.
            View view = id != 0 ? binder.root.findViewById(id) : null;
            if (view != null) {
                view.setOnClickListener(clickListener);
            }
        }
        // A platform media view takes priority, and no image download happens in that case.
        if (adData.getMediaView() != null) {
            setMediaViewParams(adData.getMediaView());
            return;
        }
        loadImage(getImageUrl(), new NewPictureLoader.PictureBitmapListener() {
            @Override
            public void onLoadSuccess(String url, Bitmap bitmap) {
                // A 200 response that fails to decode still arrives here with a null bitmap, so
                // loadSuccess becomes false.
                loadSuccess = bitmap != null;
                setImageViewParams(bitmap);
            }

            @Override
            public void onLoadFail(String url, String error) {
                LogUtil.i("ad-manager", "load img failed: " + error);
                loadSuccess = false;
                // The subclass is still called, with null, so it can finish the media area and ad
                // flag.
                setImageViewParams(null);
            }
        });
    }

    @Override
    public void onClick() {
        adData.onClicked();
    }

    @Override
    public void closeAd() {
        // Removed from its parent first. A view whose parent is not a ViewGroup stays where it is.
        UIConmentUtil.removeView(this);
        // Only an ad still in the opening state with no failure code counts as opened. A second
        // close finds STATUS_CLOSED and skips this step.
        if (adParam.getStatus() == ADParam.STATUS_OPENING && adParam.getOpenFailCode() == null) {
            adParam.openSuccess();
        }
        adParam.setStatusClosed();
        if (onCloseListener != null) {
            onCloseListener.onClose(adParam);
        }
    }

    @Override
    public void setOnCloseListener(OnCloseListener listener) {
        onCloseListener = listener;
    }

    public ViewBinder.Builder getBuilder() {
        return viewBinderBuilder;
    }

    public List<View> getClickViewList() {
        return clickViews;
    }

    protected String getImageUrl() {
        return adData.getImageUrl();
    }

    protected void loadImage(String url, NewPictureLoader.PictureBitmapListener listener) {
        // The shared loader delivers results on the main thread, so the listener can touch views
        // directly.
        NewPictureLoader.getInstance().loadImage(url, listener);
    }

    protected void setDownloadListener(View view) {
        // Sends taps on the given view into the same click reporting as clickViews.
        view.setOnClickListener(clickListener);
    }

    protected ImageView createImageView(Context context, Bitmap bitmap) {
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(bitmap);
        return imageView;
    }

    // 广告标识：平台logo，没有时显示"广告"
    protected void setGGLogo(LinearLayout layout) {
        // Cleared first so that repeated calls don't stack flags.
        layout.removeAllViews();
        if (adData.getAdLogo() != null) {
            layout.addView(createImageView(getContext(), adData.getAdLogo()));
            return;
        }
        // Fallback when the platform supplies no logo: a small white text label on a translucent
        // dark background.
        TextView flag = new TextView(getContext());
        flag.setText("广告");
        flag.setTextSize(9);
        flag.setTextColor(Color.WHITE);
        flag.setBackgroundColor(Color.parseColor("#99000000"));
        layout.addView(flag);
    }
}
