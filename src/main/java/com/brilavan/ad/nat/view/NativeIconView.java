/*
 * Shows a native ad as a small white tile at an absolute position, with its coordinates and size
 * taken from the ad parameters. setupViews only creates the root frame, the media container and
 * the logo row, and gives them the ids passed to the ViewBinder builder. applyLayout then attaches
 * the media container and logo to the root, stacks a GIF border and a close button over them, and
 * sizes and positions the whole view. Because applyLayout uses views created in setupViews,
 * setupViews must run first. Content from setImageViewParams or setMediaViewParams always goes
 * into the media container.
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

import androidx.annotation.NonNull;

import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.integrate.game.manager.R;

import pl.droidsonroids.gif.GifImageView;

public class NativeIconView extends BaseNativeView {

    private RatioFrameLayout mediaContainer;
    private LinearLayout logoLayout;
    private FrameLayout rootLayout;

    public NativeIconView(@NonNull Context context, @NonNull NativeAdData ad) {
        super(context, ad);
    }

    @Override
    protected boolean applyLayout() {
        // All four values are parsed as plain integers and used as pixels, with no dp conversion;
        // a missing or non-numeric value makes parseInt throw NumberFormatException.
        int x = Integer.parseInt(adParam.getValue("x"));
        int y = Integer.parseInt(adParam.getValue("y"));
        int width = Integer.parseInt(adParam.getValue("width"));
        int height = Integer.parseInt(adParam.getValue("height"));

        int margin = DipUtils.dip2px(getContext(), 2);
        int closeSize = DipUtils.dip2px(getContext(), 15);

        // The media area is width wide and 6/5 of that tall, using integer division; for example,
        // width 100 gives a height of 120, whatever the height parameter is.
        FrameLayout.LayoutParams mediaLayoutParams =
                new FrameLayout.LayoutParams(width, width * 6 / 5);
        mediaLayoutParams.gravity = Gravity.CENTER;
        mediaLayoutParams.setMargins(margin, margin, margin, margin);
        rootLayout.addView(mediaContainer, mediaLayoutParams);

        FrameLayout.LayoutParams logoLayoutParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        logoLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        rootLayout.addView(this.logoLayout, logoLayoutParams);
        setGGLogo(this.logoLayout);

        // A FrameLayout draws its children in the order they were added, so this full-size GIF
        // view with its border background sits above the media and logo, and the close button
        // added next sits above everything.
        GifImageView image = new GifImageView(getContext());
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setBackgroundResource(R.drawable.native_msg_gif_border);
        ViewGroup.LayoutParams imageLayoutParams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.addView(image, imageLayoutParams);

        ImageView close = new ImageView(getContext());
        close.setImageResource(R.drawable.native_close);
        FrameLayout.LayoutParams closeLayoutParams = new FrameLayout.LayoutParams(closeSize, closeSize);
        closeLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        closeLayoutParams.setMargins(margin, margin, margin, margin);
        rootLayout.addView(close, closeLayoutParams);
        close.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                closeAd();
            }
        });
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(width, height);
        // x and y become the left and top margins, which is how the tile is placed inside its
        // parent.
        layoutParams.topMargin = y;
        layoutParams.leftMargin = x;
        setLayoutParams(layoutParams);
        setBackgroundColor(Color.WHITE);
        return true;
    }

    @Override
    protected void setImageViewParams(Bitmap bitmap) {
        ImageView contentImage = new ImageView(getContext());
        contentImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        contentImage.setImageBitmap(bitmap);
        FrameLayout.LayoutParams imageLayoutParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mediaContainer.addView(contentImage, imageLayoutParams);
    }

    @Override
    protected void setMediaViewParams(View mediaView) {
        FrameLayout.LayoutParams mediaParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mediaContainer.addView(mediaView, mediaParams);
    }

    @Override
    protected void setupViews() {
        this.rootLayout = new FrameLayout(getContext());
        this.mediaContainer = new RatioFrameLayout(getContext());
        this.logoLayout = new LinearLayout(getContext());
        logoLayout.setOrientation(LinearLayout.HORIZONTAL);


        // The ids are set before the views are attached, so the media container and logo can be
        // found by id inside rootLayout once applyLayout adds them.
        this.rootLayout.setId(R.id.dialog_layout);
        this.mediaContainer.setId(R.id.fl_mediaViewContainer);
        this.logoLayout.setId(R.id.logo_view);

        this.addView(this.rootLayout);
        // Only the root frame is registered for ad clicks; the close button gets its own listener
        // in applyLayout.
        this.clickViews.add(this.rootLayout);
        this.viewBinderBuilder = new ViewBinder.Builder(rootLayout)
                .mediaViewId(R.id.fl_mediaViewContainer)
                .adFlagViewId(R.id.logo_view);
    }

    @Override
    protected String getType() {
        return "icon";
    }
}
