/*
 * Receives the ADParam of an ad view once that view has closed.
 */
package com.brilavan.ad.nat.base;

import com.brilavan.ad.common.ADParam;

public interface OnCloseListener {
    void onClose(ADParam adParam);
}
