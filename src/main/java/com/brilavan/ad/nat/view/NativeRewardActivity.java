/*
 * A full-screen activity that shows a reward ad, looked up by the "param_id" intent extra.
 * onCreate fetches the ad data from NativeDispachProxy, builds a NativeRewardView and has it show
 * itself through an ADContainer. That container puts the ad view and its bottom view into this
 * activity's layout. Back is ignored, and the close image appears only after a 15-second
 * countdown. Tapping it closes the view, reports success on the ad parameter and finishes the
 * activity.
 */
package com.brilavan.ad.nat.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.NativeDispachProxy;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.core.common.utils.HandlerUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.integrate.game.manager.R;

public class NativeRewardActivity extends Activity{

    private static final String logTag = NativeRewardActivity.class.getSimpleName();
    private LinearLayout adContainer;
    private LinearLayout bottomLayout;
    private NativeAdData adData;
    private NativeRewardView rewardView;
    private CountDownView countDownView;
    private ImageView closeImage;
    private int adParamId;
    private void setupCountDownAndClose() {

        // After 15 seconds the countdown is swapped for the close image; the countdown view is
        // given the same 15 seconds so both end together.
        HandlerUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeImage.setVisibility(View.VISIBLE);
                countDownView.setVisibility(View.GONE);
            }
        },15*1000);
        countDownView.setVisibility(View.VISIBLE);
        // Starting the countdown is posted to the view, so it runs on the UI thread after onCreate
        // has returned.
        countDownView.post(new Runnable() {

            @Override
            public void run() {
                countDownView.setTimeLength(1000 * 15);
                countDownView.start(15);
            }
        });
        closeImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // rewardView is cleared after the first close, so later taps do nothing and
                    // openSuccess is reported at most once; any exception is only printed and the
                    // activity stays open.
                    if(rewardView != null){
                        rewardView.closeAd();
                        SDKManager.getInstance().getAdParam(adParamId).openSuccess();
                        rewardView = null;
                        finish();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }
    @Override
    public void onBackPressed() {
        //do nothing
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(logTag,"Activity onCreate");
        setContentView(R.layout.reward_activity_layout);
        adParamId = getIntent().getIntExtra("param_id",-1);
        // A missing extra yields -1, and the activity then finishes before any view lookup.
        if(adParamId == -1){
            LogUtil.d(logTag,"param_id is 0");
            finish();
            return;
        }
        adData = (NativeAdData) NativeDispachProxy.getInstance().getNativeDataById(adParamId);
        rewardView = new NativeRewardView(this, adData);
        adContainer = findViewById(R.id.ad_container);
        bottomLayout = findViewById(R.id.bottom_layout);
        countDownView = findViewById(R.id.countDownView);
        closeImage = findViewById(R.id.img_close);
        rewardView.showAd(new ADContainer() {
            @Override
            public void addADView(View v, String tag) {
                // A view with no layout params gets full-size ones; removeAllViews on both
                // containers keeps a single ad view and a single bottom view if this is called
                // again.
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                if(lp == null) {
                    lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                v.setLayoutParams(lp);
                adContainer.removeAllViews();
                adContainer.addView(v);
                bottomLayout.removeAllViews();
                bottomLayout.addView(rewardView.getBottomView());
            }

            @Override
            public Activity getActivity() {
                return NativeRewardActivity.this;
            }
        });
        setupCountDownAndClose();

    }
}
