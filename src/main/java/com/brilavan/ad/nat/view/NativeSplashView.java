/*
 * Builds a full-screen native splash ad. setupViews picks a portrait or landscape layout from the
 * configured screen orientation, fills the title, description and call-to-action text from the ad
 * data with fixed fallbacks, shows the host app's name, version and icon, and records which views
 * take clicks through a ViewBinder builder and the clickViews list. The overrides
 * setImageViewParams and setMediaViewParams receive a loaded bitmap or a media view; each places
 * it in the ratio-sized media container with the ad-flag logo layer in the bottom-right corner. A
 * four-second CountDownTimer is started only from onAdShown, updates the skip label and closes the
 * ad when it runs out; closeAd cancels it before handing over to the base class.
 */
package com.brilavan.ad.nat.view;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.widget.DYButtonView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.config.ConfigVigame;
import com.brilavan.integrate.game.manager.R;

public class NativeSplashView extends BaseNativeView {
    /**
     * Created in setupViews, started in onAdShown and cancelled in closeAd. It is null until
     * setupViews runs, which is why both later uses check for null.
     */
    private CountDownTimer skipTimer;
    /**
     * Gets the logo_view id so the builder's adFlagViewId can find it. It is attached to
     * mediaContainer only by setImageViewParams or setMediaViewParams.
     */
    private LinearLayout logoLayout;
    private TextView closeView;
    private ViewGroup rootView;
    private RatioFrameLayout mediaContainer;

    public NativeSplashView(Context context, NativeAdData nativeAdData) {
        super(context, nativeAdData);
    }

    /**
     * Reads this app's own package entry to fill the name, version and icon views. If the lookup
     * throws, the stack trace is printed and the views keep whatever the layout gave them.
     */
    private void loadAppInfo() {
        TextView appName = rootView.findViewById(R.id.app_name);
        TextView appVersion = rootView.findViewById(R.id.app_version);
        ImageView appIcon = rootView.findViewById(R.id.app_icon);
        try {
            Context context = getContext();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            CharSequence label = packageInfo.applicationInfo.loadLabel(packageManager);
            appName.setText(label);
            appVersion.setText(packageInfo.versionName);
            Drawable icon = packageInfo.applicationInfo.loadIcon(packageManager);
            appIcon.setImageDrawable(icon);
        } catch (final PackageManager.NameNotFoundException notFoundException) {
            notFoundException.printStackTrace();
        }
    }

    /**
     * With a bitmap, the image and then the blur drawable are added at full size. In a FrameLayout
     * the later child draws on top, so the blur covers the image. Without a bitmap, an empty image
     * view and the blur are added at once and the image is filled in asynchronously from
     * getImageUrl. An empty URL adds nothing.
     */
    private void setupMediaBackground(RatioFrameLayout fl_mediaViewContainer, Bitmap bitmap) {
        if (bitmap != null) {
            fl_mediaViewContainer.addView(createImageView(getContext(), bitmap), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            ImageView backgroundBlur = new ImageView(getContext());
            backgroundBlur.setScaleType(ImageView.ScaleType.FIT_XY);
            backgroundBlur.setImageResource(R.drawable.blur);
            fl_mediaViewContainer.addView(backgroundBlur, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            String url = getImageUrl();
            if (!TextUtils.isEmpty(url)) {
                final ImageView img = createImageView(getContext(), null);
                fl_mediaViewContainer.addView(img, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                ImageView backgroundBlur = new ImageView(getContext());
                backgroundBlur.setScaleType(ImageView.ScaleType.FIT_XY);
                backgroundBlur.setImageResource(R.drawable.blur);
                fl_mediaViewContainer.addView(backgroundBlur, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                loadImage(url, new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadFail(String url, String errorCause) {
                        LogUtil.i("NativeSplashView", "load bgimg failed: " + errorCause);
                    }

                    @Override
                    public void onLoadSuccess(String url, final Bitmap bitmap) {
                        // When the inherited adParam is null the loaded bitmap is dropped, and the
                        // empty image view stays under the blur.
                        if (adParam == null) {
                            LogUtil.e("ad-manager", "loadImage error adParam is null");
                            return;
                        }
                        if (bitmap == null) {
                            LogUtil.i("NativeSplashView", "load bgimg failed: bitmap is null");
                        } else {
                            LogUtil.i("NativeSplashView", "load bgimg Success");
                            img.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }
        LogUtil.i("NativeSplashView", "setMediaBG end");
    }

    /**
     * The empty listener on the splash view itself still makes it clickable, so taps on blank
     * areas are consumed here and do not fall through to views behind it.
     */
    private void setListener(DYButtonView dyButtonView) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
        setDownloadListener(dyButtonView.getButtonView());
    }

    @Override
    protected String getType() {
        return "natSplash";
    }

    @Override
    protected void setupViews() {
        // Any value other than 0, not only 1, selects the portrait layout.
        int screenOri = ConfigVigame.getInstance().getScreenOrientation();
        int layoutId;
        // 0: landscape
        if (screenOri == 0) {
            layoutId = R.layout.native_splash_view_landscape;
        } else {
            layoutId = R.layout.native_splash_view;
        }
        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(layoutId, null);
        TextView title = rootView.findViewById(R.id.title_text);
        closeView = rootView.findViewById(R.id.close_view);
        mediaContainer = rootView.findViewById(R.id.fl_mediaViewContainer);
        TextView desc = rootView.findViewById(R.id.desc_text);
        DYButtonView ctaBtn = rootView.findViewById(R.id.dialog_dy_btn);
        // The inner button of the DYButtonView is given the dialog_btn id, so callToActionId below
        // resolves to that button and not to its wrapper.
        ctaBtn.getButtonView().setId(R.id.dialog_btn);
        logoLayout = new LinearLayout(getContext());
        logoLayout.setOrientation(LinearLayout.HORIZONTAL);
        logoLayout.setId(R.id.logo_view);
        // viewBinderBuilder is an inherited field. Every id passed here must exist in both layouts
        // or be set just above, as dialog_btn and logo_view are.
        viewBinderBuilder = new ViewBinder.Builder(rootView)
                .callToActionId(R.id.dialog_btn)
                .titleId(R.id.title_text)
                .descId(R.id.desc_text)
                .mediaViewId(R.id.fl_mediaViewContainer)
                .adFlagViewId(R.id.logo_view);
        if (screenOri == 0) {
            mediaContainer.setScreenOrientation(0);
        } else {
            mediaContainer.setScreenOrientation(1);
        }
        // Total is 4000 ms, with a tick every 100 ms. For example, a tick at 3950 ms left gives
        // count 3 and the label shows 4 s; a tick at 950 ms gives count 0 and it shows 1 s. A tick
        // at a full 4000 ms gives count 4 and leaves the label hidden.
        skipTimer = new CountDownTimer(4000, 100) {
            @Override
            public void onFinish() {
                closeAd();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                long count = millisUntilFinished / 1000;
                if (closeView != null && count < 4) {
                    closeView.setVisibility(VISIBLE);
                    closeView.setText("跳过" + (count + 1) + "s");
                }
            }
        };
        // The cast requires dialog_layout's parent to be a FrameLayout in both layouts; any other
        // parent type throws ClassCastException here.
        View dialogLayout = rootView.findViewById(R.id.dialog_layout);
        dialogLayout.setBackgroundColor(Color.WHITE);
        dialogLayout.setPadding(0, 0, 0, 0);
        FrameLayout.LayoutParams dialogLayoutParams = (FrameLayout.LayoutParams) dialogLayout.getLayoutParams();
        dialogLayoutParams.setMargins(0, 0, 0, 0);
        dialogLayout.setLayoutParams(dialogLayoutParams);
        // dialog_layout is registered as clickable before the null-data return, so it is in
        // clickViews even when nothing else is bound.
        clickViews.add(dialogLayout);
        // Without ad data, rootView is never added, so the splash stays empty apart from
        // dialog_layout being registered.
        if (adData == null) {
            return;
        }
        if (ctaBtn != null) {
            ctaBtn.setButtonColor(Color.parseColor("#0099FF"));
            ctaBtn.setRipplesColor(Color.parseColor("#800099FF"));
        }
        String description = "";
        String titleText = "";
        String buttonText = "";
        if (!TextUtils.isEmpty(adData.getDesc())) {
            description = adData.getDesc();
        }
        if (!TextUtils.isEmpty(adData.getTitle())) {
            titleText = adData.getTitle();
        } else {
            titleText = "猜你喜欢";
        }
        if (!TextUtils.isEmpty(adData.getButtonText())) {
            buttonText = adData.getButtonText();
        } else {
            buttonText = "点击查看";
        }
        // titleText is never empty after the fallback above, so the title view always receives
        // text when it exists.
        if (title != null && !TextUtils.isEmpty(titleText)) {
            title.setText(titleText);
        }
        // This branch always runs because titleText is never empty. desc shows the description
        // when there is one and the title otherwise. For example, with an empty description and
        // the title "Foo", desc shows "Foo".
        if (!TextUtils.isEmpty(description) || !TextUtils.isEmpty(titleText)) {
            if (!TextUtils.isEmpty(description)) {
                titleText = description;
            }
            desc.setVisibility(VISIBLE);
            desc.setText(titleText);
        }
        // clickViews now holds, in order, dialogLayout, mediaContainer and the call-to-action
        // button.
        clickViews.add(mediaContainer);
        clickViews.add(ctaBtn);
        ctaBtn.getButtonView().setText(buttonText);
        loadAppInfo();
        setListener(ctaBtn);
        LogUtil.i("NativeSplashView", "addView");
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The inflated layout is attached last, after its text, app info and listeners are set.
        addView(rootView, params);
    }

    @Override
    public void closeAd() {
        // Cancelling first stops a pending onFinish from calling closeAd a second time after a
        // manual close.
        if (skipTimer != null) {
            skipTimer.cancel();
        }
        super.closeAd();
    }

    @Override
    protected boolean applyLayout() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        this.setLayoutParams(layoutParams);
        return true;
    }

    @Override
    protected void onAdShown(ADContainer c, String type) {
        // Starting the timer here, not in setupViews, makes the countdown measure time actually on
        // screen.
        super.onAdShown(c, type);
        if (skipTimer != null) {
            skipTimer.start();
        }
    }

    @Override
    protected void setImageViewParams(Bitmap bitmap) {
        // A null bitmap reports a failure. A param with a real id gets openFail with code -13, and
        // an id of -1 goes through splashTrack with LOADFAIL instead. loadSuccess is then cleared
        // and nothing is added.
        if (bitmap == null) {
            LogUtil.i("NativeSplashView", "load img failed: bitmap is null");
            if (adParam.getId() != -1) {
                adParam.openFail("-13", "");
            } else {
                ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.LOADFAIL, adParam.getCode());
            }
            loadSuccess = false;
            return;
        }
        int imgWidth = bitmap.getWidth();
        int imgHeight = bitmap.getHeight();
        ImageView img = new ImageView(getContext());
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        img.setImageBitmap(bitmap);
        img.setId(R.id.img_big);
        FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        imgParams.gravity = Gravity.CENTER;
        // An image under 150 px in either dimension keeps its native size instead of being
        // stretched. For example, a 100x400 image stays 100x400.
        if (imgWidth < 150 || imgHeight < 150) {
            imgParams.width = imgWidth;
            imgParams.height = imgHeight;
        }
        // Only landscape images change the container ratio. For example, 1280x720 gives a ratio of
        // about 1.78; portrait images keep the existing ratio.
        if (imgWidth > imgHeight) {
            float ratio = imgWidth * 1.0f / imgHeight;
            mediaContainer.setRatio(ratio);
        }
        mediaContainer.addView(img, imgParams);
        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        logoParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        mediaContainer.addView(logoLayout, logoParams);
        setGGLogo(logoLayout);
    }

    @Override
    protected void setMediaViewParams(View mediaView) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        float ratio = 4f / 3;
        mediaContainer.setRatio(ratio);
        LogUtil.i("NativeSplashView", "createView has mediaView, ratio=" + ratio);
        setupMediaBackground(mediaContainer, null);
        mediaContainer.addView(mediaView, params);
        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        logoParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        mediaContainer.addView(logoLayout, logoParams);
        setGGLogo(logoLayout);
    }
}
