/*
 * Frame holding one centred, white-text TextView whose background is a state list. It shows
 * ripplesColor while pressed and buttonColor otherwise. Changing either color rebuilds the whole
 * background, so the two setters can be called in any order.
 */
package com.brilavan.ad.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 下载按钮：按下时显示波纹色
 */
public class DYButtonView extends FrameLayout {
    private final TextView buttonView;
    private int buttonColor = Color.parseColor("#0099FF");
    private int ripplesColor = Color.parseColor("#0066CC");

    public DYButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buttonView = new TextView(context);
        buttonView.setGravity(Gravity.CENTER);
        buttonView.setTextColor(Color.WHITE);
        addView(buttonView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        updateBackground();
    }

    /**
     * Exposed so that callers can set the button's text and size directly.
     */
    public TextView getButtonView() {
        return buttonView;
    }

    public void setButtonColor(int color) {
        buttonColor = color;
        updateBackground();
    }

    public void setRipplesColor(int color) {
        ripplesColor = color;
        updateBackground();
    }

    private void updateBackground() {
        StateListDrawable background = new StateListDrawable();
        // The pressed entry must come before the empty entry. StateListDrawable uses the first
        // match, and the empty set matches every state.
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(ripplesColor));
        background.addState(new int[]{}, new ColorDrawable(buttonColor));
        buttonView.setBackground(background);
    }
}
