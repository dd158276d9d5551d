/*
 * Frame that sets one dimension from the other before normal measuring, using ratio as width over
 * height. In the default orientation 1 the height follows the width; with orientation 0 the width
 * follows the height. A ratio of 0 or less, or an unspecified source dimension, leaves measuring
 * unchanged.
 */
package com.brilavan.ad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 按宽高比布局：竖屏(1)时按宽算高，横屏(0)时按高算宽
 */
public class RatioFrameLayout extends FrameLayout {
    private float ratio;
    private int screenOrientation = 1;

    public RatioFrameLayout(Context context) {
        super(context);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0) {
            // For example, orientation 0 with 300 px of height at ratio 16/9 gives a width of 533
            // px after truncation.
            if (screenOrientation == 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                int height = MeasureSpec.getSize(heightMeasureSpec);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (height * ratio), MeasureSpec.EXACTLY);
            } else if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                // For example, 720 px wide at 16/9 gives 405 px tall. The int cast truncates any
                // fraction.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / ratio), MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
