package com.brilavan.ad.nat.base;

import com.brilavan.ad.common.ADContainer;

/**
 * Operations an ad view offers: show it in a container, report clicks, close it and notify a
 * listener.
 */
public interface IBaseView {
    void closeAd();

    void onClick();

    void setOnCloseListener(OnCloseListener onCloseListener);

    void showAd(ADContainer container);
}
