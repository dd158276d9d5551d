/*
 * Picks the Alipay payment implementation at run time and forwards payments to it. init looks up a
 * class name through ObFileRealUtils' mapping, loads that class by reflection into the shared
 * static module, and returns that module's own init result. pay forwards to that module, so a
 * successful init must come first.
 */
package com.brilavan.pay.alipay;

import android.app.Activity;
import android.content.Context;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.ObFileRealUtils;
import com.brilavan.pay.manager.PayParams;

public class AliPayLoader {
    private static final String mAliAppClassName = "com.brilavan.pay.alipay.AliPayModuleApp";
    private static final String mAliWebClassName = "com.brilavan.pay.alipay.AliPayModuleWeb";

    /**
     * Shared by init and pay. It is reassigned on every init and becomes null when the name is
     * null, the class cannot be loaded, or the class is not an AliPayModuleBase.
     */
    private static AliPayModuleBase mAliPayModule;

    public static boolean init(Context context) {
        String className = "";
        // 类名可能被混淆，先取映射后的真实类名
        ObFileRealUtils obfile = ObFileRealUtils.getInstance(context.getApplicationContext());
        className = obfile.getMappingPath(mAliAppClassName);
        // Colons are stripped after trimming, so a mapped value such as " a.B:" becomes "a.B".
        if (className !=null && className.trim().contains(":")) {
            className = className.trim().replace(":", "");
        }
        LogUtil.d("pay-ali", "className = " + className);

        mAliPayModule = initModule(context, className);
        if (mAliPayModule != null) {
            return mAliPayModule.init();
        }
        return false;
    }

    private static AliPayModuleBase initModule(Context context, String className) {
        if (className == null) {
            return null;
        }
        // Loads through the class loader of the passed context's class.
        ClassLoader classLoader = context.getClass().getClassLoader();
        AliPayModuleBase payModule = null;
        try {
            Class<? extends AliPayModuleBase> klass = AliPayModuleBase.class;
            Class<?> cls = classLoader.loadClass(className);

            // Creates the object only for subtypes of AliPayModuleBase, using their no-argument
            // constructor. A non-subtype returns null, and any loading or construction exception
            // is logged and also yields null.
            if (klass.isAssignableFrom(cls)) {
                payModule = (AliPayModuleBase) cls.newInstance();
                return payModule;
            }

        } catch (Exception ex) {
            LogUtil.e("pay-ali", "initModule " + className + " failed: " + ex);
        }
        return payModule;
    }

    public static void pay(Activity act, PayParams param, AliPayCallback cb) {
        mAliPayModule.pay(act, param, cb);
    }

}
