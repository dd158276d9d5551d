/*
 * A Dialog whose only content is a ProgressBar. Because it is not cancelable, it stays until code
 * dismisses it.
 */
package com.brilavan.pay.alipay;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

// 网页加载中的等待框
public class WaitngDialog extends Dialog {

    public WaitngDialog(Activity activity) {
        super(activity);
        setCancelable(false);
        setContentView(new ProgressBar(activity));
    }
}
