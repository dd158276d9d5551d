/*
 * Builds an interstitial-style native ad in code. One part is a 16:9 media area with an ad flag in
 * its corner; the other is a column with a close mark, title, description and blue button. The two
 * parts stack vertically, or sit side by side at equal width when the ad's subStyle is 12. The
 * media area, texts and button report clicks. The close mark calls closeAd, which after the base
 * close also tells an optional child-close listener. BaseNativeView later inserts the image or
 * media view beneath the ad flag.
 */
package com.brilavan.ad.nat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.widget.RatioFrameLayout;

/**
 * 单个插屏广告：图片在上(subStyle 12 时在左)，标题、描述、按钮和关闭在旁
 */
public class NewNativePlaqueView extends BaseNativeView {
    private RatioFrameLayout mediaLayout;
    private LinearLayout logoLayout;
    private TextView buttonView;
    /**
     * Optional; notified only after the base closeAd has finished.
     */
    private ChildViewCloseListener childViewCloseListener;

    public interface ChildViewCloseListener {
        int close(ADParam adParam);
    }

    public NewNativePlaqueView(Context context, NativeAdData ad) {
        super(context, ad);
    }

    @Override
    protected void setupViews() {
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        // setupViews runs from the base constructor after adData and adParam are assigned, so
        // reading them here is valid.
        boolean row = adParam.getSubstyle() == 12;
        root.setOrientation(row ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        mediaLayout = new RatioFrameLayout(context);
        // RatioFrameLayout's default mode sets the height from the width: a 720 px wide area
        // becomes 405 px tall.
        mediaLayout.setRatio(16f / 9);
        logoLayout = new LinearLayout(context);
        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
        // The flag container is added first. Creatives are later inserted at index 0, so the flag
        // stays drawn on top.
        mediaLayout.addView(logoLayout, logoParams);
        // In row mode, width 0 with weight 1 makes media and info split the width equally.
        root.addView(mediaLayout, row ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout info = new LinearLayout(context);
        info.setOrientation(LinearLayout.VERTICAL);
        TextView close = new TextView(context);
        close.setText("×");
        close.setTextColor(Color.DKGRAY);
        close.setGravity(Gravity.RIGHT);
        // The close mark is not in clickViews, so tapping it closes the ad without counting a
        // click.
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
        TextView title = new TextView(context);
        title.setText(adData.getTitle());
        title.setTextColor(Color.BLACK);
        TextView desc = new TextView(context);
        desc.setText(adData.getDesc());
        desc.setTextColor(Color.DKGRAY);
        buttonView = new TextView(context);
        buttonView.setText(adData.getButtonText());
        buttonView.setGravity(Gravity.CENTER);
        buttonView.setTextColor(Color.WHITE);
        buttonView.setBackgroundColor(Color.parseColor("#0099FF"));
        info.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        info.addView(title);
        info.addView(desc);
        info.addView(buttonView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(info, row ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // registerView attaches the shared click listener to each of these four views.
        clickViews.add(mediaLayout);
        clickViews.add(title);
        clickViews.add(desc);
        clickViews.add(buttonView);
        // No ids are set on this builder, so registerView finds nothing through the binder and
        // relies on clickViews alone.
        viewBinderBuilder = new ViewBinder.Builder(root);
    }

    @Override
    protected boolean applyLayout() {
        // showAd runs this before the view is added to the container.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return true;
    }

    @Override
    protected String getType() {
        return "plaque";
    }

    @Override
    protected void setImageViewParams(Bitmap bitmap) {
        ImageView image = createImageView(getContext(), bitmap);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Index 0 places the image behind logoLayout, so the ad flag draws over it.
        mediaLayout.addView(image, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The flag is added only when the creative arrives, so both appear together.
        setGGLogo(logoLayout);
    }

    @Override
    protected void setMediaViewParams(View mediaView) {
        mediaLayout.addView(mediaView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setGGLogo(logoLayout);
    }

    @Override
    public void closeAd() {
        // The base close runs first, so the listener sees the ad already marked closed and
        // detached.
        super.closeAd();
        if (childViewCloseListener != null) {
            childViewCloseListener.close(adParam);
        }
    }

    public RatioFrameLayout getMediaLayout() {
        return mediaLayout;
    }

    public View getButtonView() {
        return buttonView;
    }

    public void setChildViewCloseListener(ChildViewCloseListener listener) {
        childViewCloseListener = listener;
    }
}
