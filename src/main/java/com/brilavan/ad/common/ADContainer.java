/*
 * Lets an ad view be attached under a tag and exposes the Activity that hosts it.
 */
package com.brilavan.ad.common;

import android.app.Activity;
import android.view.View;

// 广告视图的容器，由展示广告的一方提供
public interface ADContainer {
    void addADView(View view, String tag);

    Activity getActivity();
}
