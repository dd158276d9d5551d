/*
 * Shows two native plaque ads for one position together in one dialog. The constructor takes the
 * first two ADParams for posId from SDKManager, wraps each one's native data in a
 * NewNativePlaqueView, and wires a close button that appears after a delay plus a content click
 * that forwards to one child's first click view. showAd must follow construction: it registers
 * both children, marks both params opening, lays them out, adds this view to the container, pulses
 * both buttons and installs child close listeners that count down remainingAds. closeAd closes any
 * child still present, marks params whose child is gone, schedules showBanner after 500 ms and
 * detaches this view.
 */
package com.brilavan.ad.nat.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.base.IBaseView;
import com.brilavan.ad.nat.base.OnCloseListener;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.core.common.utils.HandlerUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.integrate.game.manager.R;

import java.util.List;

public class NewMoreNativePlaqueView extends FrameLayout implements IBaseView {
    private NewNativePlaqueView firstView;
    private NewNativePlaqueView secondView;
    private NativeAdData firstAdData;
    private NativeAdData secondAdData;
    private List<ADParam> params;
    private LinearLayout contentLayout;
    private ImageView closeButton;
    private View rootView;
    private LinearLayout dialogLayout;
    /**
     * Set to 2 in showAd and decremented by each child's close callback. Reaching zero triggers
     * closeAd.
     */
    private int remainingAds;

    /**
     * Compared when the content area is clicked and both platforms are recognised. A tie selects
     * the first ad.
     */
    private int ecpm1 = 0;
    private int ecpm2 = 0;


    /**
     * Requires at least two params, each with native data, for posId; otherwise get(1) or the cast
     * fails. The distinct subStyle values are set on each param before the child views are created
     * from that data.
     */
    public NewMoreNativePlaqueView(@NonNull Context context, String posId) {
        super(context);
        this.params = SDKManager.getInstance().getAdParams(posId);
        firstAdData = (NativeAdData) SDKManager.getInstance().getNativeData(params.get(0));
        ecpm1 = params.get(0).getEcpm();
        ecpm2 = params.get(1).getEcpm();
        secondAdData = (NativeAdData) SDKManager.getInstance().getNativeData(params.get(1));
        firstAdData.getAdParam().setValue("subStyle", "10");
        secondAdData.getAdParam().setValue("subStyle", "12");

        firstView = new NewNativePlaqueView(context, firstAdData);
        secondView = new NewNativePlaqueView(context, secondAdData);

        rootView = LayoutInflater.from(getContext()).inflate(R.layout.native_plaque_dialog27, null);
        contentLayout = rootView.findViewById(R.id.li_layout);
        dialogLayout = rootView.findViewById(R.id.dialog_layout);

        // The children are made transparent, so only this view's half-transparent black background
        // dims what lies behind the dialog.
        firstView.setBackgroundColor(Color.parseColor("#00000000"));//透明色
        secondView.setBackgroundColor(Color.parseColor("#00000000"));//透明色
        this.setBackgroundColor(Color.parseColor("#80000000"));


        closeButton = rootView.findViewById(R.id.dialog_close);
        // Hides the button and disables the content click before closing each child that still
        // exists, then closes the whole dialog.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                contentLayout.setBackgroundColor(Color.TRANSPARENT);
                contentLayout.setClickable(false);
                closeButton.setVisibility(GONE);
                if (firstView != null) {
                    firstView.closeAd();
                }
                if (secondView != null) {
                    secondView.closeAd();
                }
                closeAd();
            }
        });
        // Forwards a tap on the content area to one child's first click view. For example, if both
        // platforms are recognised with ecpm1 = 50 and ecpm2 = 80, the second view gets the click.
        // If only one platform is recognised, that ad's view gets it. If neither is, the tap does
        // nothing.
        contentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                LogUtil.i("NewMoreNativePlaqueView", "params.get(0).getPlatformName() =" + params.get(0).getPlatformName() + "   params.get(1).getPlatformName() = " + params.get(1).getPlatformName());
                NewNativePlaqueView clickView = null;
                if (isMatch(params.get(0).getPlatformName(), params.get(1).getPlatformName())) {
                    LogUtil.i("NewMoreNativePlaqueView", "\u9ede\u64ca\u7236\u5e03\u5c40ecpm1 =" + ecpm1 + "   ecpm2 = " + ecpm2);
                    clickView = ecpm1 < ecpm2 ? secondView : firstView;//两个广告都可点击，就看哪家ecpm比较高
                } else if (isAdPlatform(params.get(0).getPlatformName())) {
                    clickView = firstView;
                } else if (isAdPlatform(params.get(1).getPlatformName())) {
                    clickView = secondView;
                } else {
                    return;
                }
                //模拟点击选中广告的第一个可点击view
                clickView.getClickViewList().get(0).callOnClick();
            }
        });
        // INVISIBLE keeps the button's space in the layout while it is hidden. The delay comes
        // from the first param only. For example, an xdelay of -1 becomes 1000 ms, and 0 shows the
        // button at once.
        closeButton.setVisibility(View.INVISIBLE);
        int delayTime = getDelayMillis(params.get(0));
        if (delayTime > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (closeButton != null) {
                        closeButton.setVisibility(VISIBLE);
                    }
                }
            }, delayTime);
        } else {
            if (closeButton != null) {
                closeButton.setVisibility(VISIBLE);
            }
        }

    }

    /**
     * Adds both children to the dialog, attaches the inflated root, and shrinks each child once
     * before its first draw.
     */
    private void layoutViews() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        Log.d("ScreenSize", "Width: " + screenWidth + " Height: " + screenHeight);
        // The condition comes down to any screen height of at most 1900 px. Those screens get a
        // media ratio of 3 on both children.
        if ((screenHeight > 1356 && screenHeight <= 1900) || screenHeight <= 1356) {
            firstView.getMediaLayout().setRatio(3);
            secondView.getMediaLayout().setRatio(3);
        }
        // 将两个子 view 添加到父容器中
        dialogLayout.addView(firstView);
        dialogLayout.addView(secondView, 1);
        // The empty listener makes the full-screen overlay consume taps outside the dialog.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        addView(rootView);
        // Each pre-draw listener removes itself first, so the resize runs only once. A measured
        // width of 1000 px becomes 800 px. Only the first child also has its media height forced
        // to 100 px.
        firstView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                firstView.getViewTreeObserver().removeOnPreDrawListener(this);
                int width = firstView.getWidth();

                int newContainerWidth = width * 4/5;
                ViewGroup.LayoutParams params = firstView.getLayoutParams();
                params.width = newContainerWidth;

                ViewGroup.LayoutParams mediaParams = firstView.getMediaLayout().getLayoutParams();
                mediaParams.height = 100;

                firstView.getMediaLayout().setLayoutParams(mediaParams);

                firstView.setLayoutParams(params);
                return true;
            }
        });
        secondView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                secondView.getViewTreeObserver().removeOnPreDrawListener(this);
                int width = secondView.getWidth();

                int newContainerWidth = width * 4/5;
                ViewGroup.LayoutParams params = secondView.getLayoutParams();
                params.width = newContainerWidth;
                secondView.setLayoutParams(params);
                return true;
            }
        });
    }

    @Override
    public void closeAd() {
        // A child already set to null by its close callback is not closed again; instead its param
        // is marked open-succeeded and closed here.
        LogUtil.i("NewMoreNativePlaqueView","closeAd()" + (firstView != null) + (secondView != null));
        if (firstView != null) {
            firstView.closeAd();
        }else {
            params.get(0).openSuccess();
            params.get(0).setStatusClosed();
        }

        if (secondView != null) {
            secondView.closeAd();
        }else {
            params.get(1).openSuccess();
            params.get(1).setStatusClosed();

        }

        // The banner is re-shown 500 ms after the dialog is removed.
        HandlerUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                SDKManager.getInstance().showBanner();
            }
        }, 500);
        removeAllViews();
        UIConmentUtil.removeView(this);
    }

    /**
     * Case-insensitive match against three fixed platform names. A null name throws here.
     */
    public boolean isAdPlatform(String platformName) {
        return platformName.equalsIgnoreCase("gdt") || platformName.equalsIgnoreCase("headline") || platformName.equalsIgnoreCase("kuaishou");
    }

    public boolean isMatch(String firstPlatform, String secondPlatform) {
        return isAdPlatform(firstPlatform) && isAdPlatform(secondPlatform);
    }

    protected int getDelayMillis(ADParam adParam) {
        // A negative xdelay becomes 1000 ms; zero and positive values are used as they are.
        int delay = adParam.getIntValue("xdelay");
        if (delay < 0) {
            delay = 1000;
        }
        return delay;
    }

    @Override
    public void onClick() {
        LogUtil.i("NewMoreNativePlaqueView","onClick()---");
        closeButton.setScaleX(2f);
        closeButton.setScaleY(2f);
    }

    @Override
    public void setOnCloseListener(OnCloseListener onCloseListener) {

    }

    @Override
    public void showAd(ADContainer adContainer) {
        // Both children are registered and both params are marked opening before the views are
        // laid out and shown.
        firstView.registerView(firstView.getBuilder().build());
        secondView.registerView(secondView.getBuilder().build());
        params.get(0).setStatusOpening();
        params.get(1).setStatusOpening();

        layoutViews();
        adContainer.addADView(this, "plaque");
        // 第一个 view 的动画
        AnimatorSet set1 = new AnimatorSet();
        // The duration set on each AnimatorSet applies to both of its animators. Each button
        // scales 0.8 to 0.6 to 0.8 over one second and repeats indefinitely.
        ObjectAnimator animX1 = ObjectAnimator.ofFloat(firstView.getButtonView(), "scaleX", 0.8f, 0.6f, 0.8f);
        ObjectAnimator animY1 = ObjectAnimator.ofFloat(firstView.getButtonView(), "scaleY", 0.8f, 0.6f, 0.8f);
        animX1.setRepeatCount(ObjectAnimator.INFINITE);
        animY1.setRepeatCount(ObjectAnimator.INFINITE);
        set1.setDuration(1000);
        set1.play(animX1).with(animY1);
        set1.start();

// 第二个 view 的动画
        AnimatorSet set2 = new AnimatorSet();
        ObjectAnimator animX2 = ObjectAnimator.ofFloat(secondView.getButtonView(), "scaleX", 0.8f, 0.6f, 0.8f);
        ObjectAnimator animY2 = ObjectAnimator.ofFloat(secondView.getButtonView(), "scaleY", 0.8f, 0.6f, 0.8f);
        animX2.setRepeatCount(ObjectAnimator.INFINITE);
        animY2.setRepeatCount(ObjectAnimator.INFINITE);
        set2.setDuration(1000);
        set2.play(animX2).with(animY2);
        set2.start();

        remainingAds = 2; // 记录剩余广告数量

        // Each callback returns the count left after its own close. It clears its field so that a
        // later closeAd marks that param instead of closing the child again.
        firstView.setChildViewCloseListener(new NewNativePlaqueView.ChildViewCloseListener() {
            @Override
            public int close(ADParam adParam) {
                contentLayout.setBackgroundColor(Color.TRANSPARENT);
                contentLayout.setClickable(false);
                closeButton.setVisibility(GONE);
                remainingAds--;
                if (remainingAds == 0) {
                    closeAd();
                }
                firstView = null;
                return remainingAds;
            }
        });
        secondView.setChildViewCloseListener(new NewNativePlaqueView.ChildViewCloseListener() {
            @Override
            public int close(ADParam adParam) {
                contentLayout.setBackgroundColor(Color.TRANSPARENT);
                contentLayout.setClickable(false);
                closeButton.setVisibility(GONE);
                remainingAds--;
                if (remainingAds == 0) {
                    closeAd();
                }
                secondView = null;
                return remainingAds;
            }
        });
    }
}
