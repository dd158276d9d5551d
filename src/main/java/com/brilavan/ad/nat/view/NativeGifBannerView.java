/*
 * Shows a native ad as a horizontally centred banner six times as wide as it is tall, with a GIF
 * background loaded by Glide, an ad-flag logo and a close button, all inflated from one layout.
 * setupViews inflates that layout and caches its child views, and applyLayout then reads those
 * cached views, so setupViews has to run first or applyLayout hits null views. Image or media
 * content is added into the ratio container. applyLayout may also widen the shared "banner" layout
 * fetched from SDKManager, keeping the old width in savedWidth so that closeAd can put it back
 * before the base close runs.
 */
package com.brilavan.ad.nat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.integrate.game.manager.R;

public class NativeGifBannerView extends BaseNativeView {
    private RatioFrameLayout bannerContainer;
    private ImageView closeView;
    private View rootView;
    /**
     * Width the shared "banner" layout had before applyLayout widened it; 0 means it was never
     * widened.
     */
    private int savedWidth;
    private ImageView bannerBackground;

    public NativeGifBannerView(@NonNull Context context, NativeAdData ad) {
        super(context, ad);
    }

    @Override
    protected boolean applyLayout() {
        int videoHeight;
        int videoWidth;
        int substyle = adParam.getSubstyle();

        ViewGroup.LayoutParams closeLayoutParams;
        // Sub-style 7 gives an 80dp-high banner with a close button a quarter of that height, and
        // 8 gives 100dp with a close button a fifth of it; any other value uses 50dp and keeps the
        // close size set in the layout.
        switch (substyle) {
            case 7:
                videoHeight = DipUtils.dip2px(getContext(), 80);
                closeLayoutParams = this.closeView.getLayoutParams();
                closeLayoutParams.height = videoHeight / 4;
                this.closeView.setLayoutParams(closeLayoutParams);
                break;
            case 8:
                videoHeight = DipUtils.dip2px(getContext(), 100);
                closeLayoutParams = this.closeView.getLayoutParams();
                closeLayoutParams.height = videoHeight / 5;
                this.closeView.setLayoutParams(closeLayoutParams);
                break;
            default:
                videoHeight = DipUtils.dip2px(getContext(), 50);
                break;
        }
        // The aspect is fixed at 6:1, so an 80dp sub-style 7 banner is 480dp wide and the default
        // 50dp banner is 300dp wide.
        videoWidth = videoHeight * 6;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                videoWidth, videoHeight);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        setLayoutParams(layoutParams);

        // The background GIF view gets exactly the banner's pixel size, so it matches the banner
        // area set just above.
        ViewGroup.LayoutParams bgLayoutParams = this.bannerBackground.getLayoutParams();
        bgLayoutParams.width = videoWidth;
        bgLayoutParams.height = videoHeight;
        this.bannerBackground.setLayoutParams(bgLayoutParams);

        // Widen the banner container if this view is wider; the old width is restored on close
        ViewGroup bannerLayout = SDKManager.getInstance().getLayout("banner");
        if (bannerLayout != null) {
            ViewGroup.LayoutParams params = bannerLayout.getLayoutParams();
            int lpWidth = params.width;
            if (videoWidth > lpWidth) {
                // savedWidth is only set when the layout is widened (match or wrap too). While it
                // stays 0, closeAd leaves the layout width alone.
                this.savedWidth = lpWidth;
                params.width = videoWidth;
                bannerLayout.setLayoutParams(params);
            }
        }
        return true;
    }

    @Override
    public void closeAd() {
        ViewGroup bannerLayout = SDKManager.getInstance().getLayout("banner");
        // The width is restored only when applyLayout recorded one, and this happens before
        // delegating to the base close.
        if (bannerLayout != null && this.savedWidth != 0) {
            ViewGroup.LayoutParams params = bannerLayout.getLayoutParams();
            params.width = this.savedWidth;
            bannerLayout.setLayoutParams(params);
        }
        super.closeAd();
    }

    @Override
    protected void setImageViewParams(Bitmap bitmap) {
        // Each call adds a new child for the static image; it fills the container height, keeps
        // its own width and is scaled to fit without cropping.
        ImageView contentImage = new ImageView(getContext());
        contentImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        contentImage.setImageBitmap(bitmap);
        FrameLayout.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.bannerContainer.addView(contentImage, imageLayoutParams);
    }

    @Override
    protected void setMediaViewParams(View mediaView) {
        FrameLayout.LayoutParams mediaParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.bannerContainer.addView(mediaView, mediaParams);
    }

    @Override
    protected void setupViews() {
        this.rootView = LayoutInflater.from(getContext()).inflate(R.layout.native_gif_banner, null);
        addView(this.rootView);
        this.bannerContainer = this.rootView.findViewById(R.id.fl_mediaViewContainer);
        this.closeView = this.rootView.findViewById(R.id.close_view);
        LinearLayout logoLayout = this.rootView.findViewById(R.id.logo_view);
        this.bannerBackground = this.rootView.findViewById(R.id.banner_bg);

        this.viewBinderBuilder = new ViewBinder.Builder(this.rootView)
                .mediaViewId(R.id.fl_mediaViewContainer)
                .adFlagViewId(R.id.logo_view);
        // The 1.6 ratio and orientation 0 are passed to RatioFrameLayout, which uses them for its
        // own sizing.
        this.bannerContainer.setRatio(1.6f);
        this.bannerContainer.setScreenOrientation(0);
        Glide.with(getContext())
                .load(R.drawable.native_msg_gif_bg)
                .into(this.bannerBackground);
        setGGLogo(logoLayout);

        // Taps on the whole inflated layout and on the media container are registered as ad
        // clicks, while the close view gets its own listener below that calls closeAd.
        this.clickViews.add(this.rootView);
        this.clickViews.add(this.bannerContainer);

        this.closeView.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                closeAd();
            }
        });
    }

    @Override
    protected String getType() {
        return "banner";
    }
}
