/*
 * Contract for a payment module: init returns a boolean, and pay takes an Activity, parameters and
 * a callback.
 */
package com.brilavan.pay.alipay;

import android.app.Activity;

import com.brilavan.pay.manager.PayParams;

public abstract class AliPayModuleBase {

    public abstract boolean init();

    public abstract void pay(Activity act, PayParams params, AliPayCallback cb);
}
