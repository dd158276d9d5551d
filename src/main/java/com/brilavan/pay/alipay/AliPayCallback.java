/*
 * Three payment outcomes, each delivered with a message string.
 */
package com.brilavan.pay.alipay;

public interface AliPayCallback {
    void onPaySuccess(String msg);

    void onPayFail(String msg);

    void onPayCancel(String msg);
}
