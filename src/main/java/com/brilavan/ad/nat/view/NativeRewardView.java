/*
 * Builds the reward-ad view from two parts: a media area inflated from one layout, and a
 * separately inflated bottom strip with icon, title, description and action button, which the
 * hosting activity attaches through getBottomView. setupViews fills the text views from the ad
 * data and registers them as click views, with their ids added to the ViewBinder builder. An image
 * ad is shown centred over a cropped, blurred copy of itself. A media view fills the area instead,
 * and only the icon is loaded by Glide. backgroundBitmap holds the bitmap behind the media, and
 * closeAd recycles it after the base close.
 */
package com.brilavan.ad.nat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.integrate.game.manager.R;

public class NativeRewardView extends BaseNativeView {

    private static final String logTag = NativeRewardView.class.getSimpleName();
    private RatioFrameLayout mediaContainer;
    private View rootView;
    /**
     * Bitmap owned by this view and recycled in closeAd; it holds either the copy made in
     * setImageViewParams or the bitmap loaded asynchronously in setMediaBackground.
     */
    private Bitmap backgroundBitmap;
    /**
     * Inflated without a parent, so it appears only where a caller adds it through getBottomView.
     */
    private RelativeLayout bottomView;
    private ImageView iconImage;
    private ImageView adLogoView;


    public NativeRewardView(@NonNull Context context, NativeAdData ad) {
        super(context, ad);
    }

    // Fills the container with a background image covered by a blur overlay
    private void setMediaBackground(final RatioFrameLayout mediaViewContainer, Bitmap coverBitmap) {

        final ImageView saveBackground;
        // With a cover bitmap, a centre-cropped image and the blur drawable are stacked right
        // away; the blur is added second so it draws over the image.
        if (coverBitmap != null) {
            ImageView backgroundImage = createImageView(getContext(), coverBitmap);
            backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mediaViewContainer.addView(backgroundImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            saveBackground = new ImageView(getContext());
            saveBackground.setScaleType(ImageView.ScaleType.FIT_XY);
            saveBackground.setImageResource(R.drawable.blur);
            mediaViewContainer.addView(saveBackground, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        } else {
            // Without a cover bitmap, an empty placeholder and the blur are added at once, so the
            // stacking order is fixed before the asynchronous load fills the placeholder.
            final String imageurl = getImageUrl();
            if(TextUtils.isEmpty(imageurl)==false){
                final ImageView saveBackgroundImage = createImageView(getContext(), null);
                FrameLayout.LayoutParams imagelayout= new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                imagelayout.gravity=Gravity.CENTER;
                mediaViewContainer.addView(saveBackgroundImage,imagelayout);
                saveBackground = new ImageView(getContext());
                saveBackground.setScaleType(ImageView.ScaleType.FIT_XY);
                saveBackground.setImageResource(R.drawable.blur);
                mediaViewContainer.addView(saveBackground, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            loadImage(imageurl,new NewPictureLoader.PictureBitmapListener() {
                @Override
                public void onLoadSuccess(String url, Bitmap bitmap) {
                    // Both callbacks return without touching any views when adParam is null.
                    if(adParam==null){
                        LogUtil.e("ad-manager","loadImage error adParam is null");
                        return ;
                    }
                    if(bitmap==null){
                        LogUtil.i(logTag,"load bgimg failed: bitmap is null");
                        // A null bitmap or a failed load falls back to a half-transparent black
                        // container background, the same as when there is no image URL.
                        mediaViewContainer.setBackgroundColor(Color.parseColor("#80000000"));
                    }else{
                        LogUtil.i(logTag,"load bgimg Success");
                        // The loaded bitmap is stored in the field so that closeAd recycles it.
                        backgroundBitmap = bitmap;
                        saveBackgroundImage.setImageBitmap(backgroundBitmap);
                    }
                }
                @Override
                public void onLoadFail(String url, String errorMsg) {
                    if(adParam==null){
                        LogUtil.e("ad-manager","loadImage error adParam is null");
                        return ;
                    }
                    LogUtil.i(logTag,"load bgimg failed: "+errorMsg);
                    mediaViewContainer.setBackgroundColor(Color.parseColor("#80000000"));
                }
            });
            }else{
                mediaViewContainer.setBackgroundColor(Color.parseColor("#80000000"));
            }
        }
        LogUtil.i(logTag,"setMediaBG end");
    }
    @Override
    protected String getType() {
        return "video";
    }

    @Override
    protected void setupViews() {
        this.rootView = View.inflate(getContext(), R.layout.native_reward_video_layout, null);
        this.viewBinderBuilder = new ViewBinder.Builder(rootView)
                .mediaViewId(R.id.media_container);

        this.mediaContainer = this.rootView.findViewById(R.id.media_container);
        this.adLogoView = this.rootView.findViewById(R.id.ad_logo);

        bottomView = (RelativeLayout) View.inflate(getContext(), R.layout.native_bottom_view, null);

        TextView titleView = bottomView.findViewById(R.id.tv_tittle);
        iconImage =  bottomView.findViewById(R.id.img_icon);
        viewBinderBuilder.titleId(R.id.tv_tittle);
        TextView descView =  bottomView.findViewById(R.id.tv_desc);
        this.viewBinderBuilder.descId(R.id.tv_desc);
        TextView callToActionView = bottomView.findViewById(R.id.tv_btn);
        this.viewBinderBuilder.callToActionId(R.id.tv_btn);
        this.viewBinderBuilder.mediaViewId(R.id.media_container);
        titleView.setText(adData.getTitle());
        descView.setText(adData.getDesc());
        callToActionView.setText(adData.getButtonText());
        // The three text views are added to clickViews, so taps on them count the same as taps on
        // the ad.
        clickViews.add(titleView);
        clickViews.add(descView);
        clickViews.add(callToActionView);
        // The ad logo is replaced only when adData supplies one; otherwise the layout's own image
        // stays.
        if(adData.getAdLogo()!=null) {
            this.adLogoView.setImageBitmap(adData.getAdLogo());
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity=Gravity.CENTER;
        this.addView(rootView, lp);
    }

    @Override
    public void closeAd() {

        LogUtil.e(logTag,"closeAd "+"id="+adParam.getId());
        super.closeAd();
        // The isRecycled check and the nulling of the field make the recycle step run at most
        // once.
        if ((this.backgroundBitmap != null) && (!this.backgroundBitmap.isRecycled())) {
            this.backgroundBitmap.recycle();
            this.backgroundBitmap = null;
        }
    }

    @Override
    protected boolean applyLayout() {
        return true;
    }

    public RelativeLayout getBottomView() {
        return this.bottomView;
    }

    @Override
    protected void setImageViewParams(Bitmap bitmap) {
        ImageView mediaView = new ImageView(getContext());
        mediaView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mediaView.setImageBitmap(bitmap);
        mediaView.setId(R.id.img_big);
        // The same bitmap also serves as the bottom strip's icon.
        this.iconImage.setImageBitmap(bitmap);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        FrameLayout.LayoutParams mediaLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mediaLayoutParams.gravity = Gravity.CENTER;
        // An image under 150 pixels in either dimension keeps its natural pixel size instead of
        // filling the container, so a 120×400 image is shown at 120×400, centred; larger images
        // fill the container with FIT_CENTER.
        if ((width < 150) || (height < 150)) {
            mediaLayoutParams.width = width;
            mediaLayoutParams.height = height;
        }
        // A mutable RGB_565 copy backs the blurred background, so recycling it in closeAd leaves
        // the bitmap passed in here alone; if the copy returns null, setMediaBackground falls back
        // to the image URL.
        backgroundBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);

        setMediaBackground(this.mediaContainer, backgroundBitmap);

        // The image is added after the background layers, so the sharp image draws on top of the
        // blur.
        this.mediaContainer.addView(mediaView, mediaLayoutParams);
    }

    @Override
    protected void setMediaViewParams(View mediaView) {
        // A media view fills the container; the icon is loaded from the icon URL only when one is
        // set, and otherwise the icon view keeps the layout's image.
        this.mediaContainer.addView(mediaView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        String iconUrl = adData.getIconUrl();
        if(TextUtils.isEmpty(iconUrl)==false){
            Glide.with(mediaView.getContext()).load(adData.getIconUrl()).into(this.iconImage);
        }
    }


}
