/*
 * Text view that counts down by posting a Runnable to itself. Each tick shows the remaining
 * seconds and decrements them until they reach zero. The tick length is timeLength divided by the
 * count, so setTimeLength must be called before start.
 */
package com.brilavan.ad.nat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 倒计时：在timeLength毫秒内从seconds数到0
 */
public class CountDownView extends TextView {
    private int timeLength;
    private int remaining;
    private long step;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            setText(remaining + "s");
            if (remaining > 0) {
                remaining--;
                postDelayed(this, step);
            }
        }
    };

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTimeLength(int timeLength) {
        this.timeLength = timeLength;
    }

    public void start(int seconds) {
        // Cancels any countdown already running, so a restart doesn't double the ticks.
        removeCallbacks(tick);
        remaining = seconds;
        // For example, timeLength 5000 and 5 seconds give 1000 ms ticks. Integer division drops
        // any remainder, and 0 seconds shows 0s once.
        step = seconds > 0 ? timeLength / seconds : 0;
        tick.run();
    }
}
