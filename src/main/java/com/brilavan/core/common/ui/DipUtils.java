/*
 * Converts dp to pixels by display density, adding 0.5 before the int cast to round. For example,
 * 10 dp at density 2.75 gives 28 px.
 */
package com.brilavan.core.common.ui;

import android.content.Context;

public class DipUtils {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
