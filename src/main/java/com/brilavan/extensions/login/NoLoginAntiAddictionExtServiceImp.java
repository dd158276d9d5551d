/*
 * Implements NoLoginAntiAddictionExtService with no state of its own by forwarding each call to
 * one of three helpers: the LoginUtils singleton (spending limit, fee events, certification,
 * account-level listeners), the NoLoginAntiAddictionExt singleton (init, forced-off switch,
 * holidays, real-name dialog), or IdCardUtil. Several forwarders catch any Throwable and only log
 * it, so an error there never reaches the caller; the rest let exceptions propagate.
 */
package com.brilavan.extensions.login;

import android.content.Context;

import com.razerdp.annotations.modules.ServiceImpl;
import com.brilavan.core.common.router.listener.CertificationResult;
import com.brilavan.core.common.router.listener.channel.CsjAccountInfoCallback;
import com.brilavan.core.common.router.service.NoLoginAntiAddictionExtService;
import com.brilavan.core.common.utils.LogUtil;

@ServiceImpl
public class NoLoginAntiAddictionExtServiceImp implements NoLoginAntiAddictionExtService {

    /**
     * 接口返回的消费限额
     */
    @Override
    public int getMonPrice() {
        // The limit is read straight from the LoginUtils field mRechageNum, so it reflects
        // whatever LoginUtils last stored there.
        LoginUtils impl = LoginUtils.getInstance();
        return impl.mRechageNum;
    }

    /**
     * 计算消费
     */
    @Override
    public void eventFee(int price) {
        LoginUtils impl = LoginUtils.getInstance();
        // The second argument is passed as null, so no completion callback is attached to this fee
        // event.
        impl.eventFee(price, null);
    }

    /**
     * 认证
     */
    @Override
    public void certification(String name, String id, CertificationResult callback) {
        try {
            LoginUtils impl = LoginUtils.getInstance();
            // A null singleton makes the call a silent no-op, and the callback is never invoked.
            if (impl == null) {
                return;
            }
            impl.certification(name, id, callback);
        } catch (Throwable e) {
            // Any Throwable from the lookup or the certification call ends here and is only
            // logged, so the callback may never be called.
            LogUtil.d("ext-login", "=====没有login模块=======");
        }
    }

    /**
     * 身份证认证
     */
    @Override
    public String identityCardVerification(String name) {
        // Delegates entirely to IdCardUtil and returns its string unchanged.
        return IdCardUtil.IdentityCardVerification(name);
    }

    @Override
    public void init(Context context) {
        // Init is skipped when no instance is available, but the log line below is still written.
        NoLoginAntiAddictionExt impl = NoLoginAntiAddictionExt.getInstance();
        if (impl != null) {
            impl.init(context);
        }
        LogUtil.d("ext-login", "NoLoginAntiAddictionExtServiceImp init");
    }

    /**
     * 是否强制不检测
     */
    @Override
    public void setForceClose(boolean val) {
        try {
            NoLoginAntiAddictionExt ext = NoLoginAntiAddictionExt.getInstance();
            if (ext == null) {
                return;
            }
            ext.setForceClose(val);
        } catch (Throwable e) {
            LogUtil.d("ext-login", "=====没有login模块=======");
        }
    }

    /**
     * 是否是假日
     */
    @Override
    public void gameHolidays() {
        try {
            NoLoginAntiAddictionExt ext = NoLoginAntiAddictionExt.getInstance();
            if (ext == null) {
                return;
            }
            ext.gameHolidays();
        } catch (Throwable e) {
            LogUtil.d("ext-login", "=====没有login模块=======");
        }
    }

    /**
     * 是否展示实名认证框
     */
    @Override
    public void adjustRealNameDialogShow() {
        // Unlike the neighbouring forwarders, this one has no Throwable guard, so errors from the
        // extension reach the caller.
        NoLoginAntiAddictionExt ext = NoLoginAntiAddictionExt.getInstance();
        if (ext == null) {
            return;
        }
        ext.adjustRealNameDialogShow();
    }

    @Override
    public void getAccountLevel(CsjAccountInfoCallback csjAccountInfoCallback) {
        // A null callback is dropped before reaching LoginUtils, so no null listener is ever
        // registered.
        if (csjAccountInfoCallback == null) {
            return;
        }
        LoginUtils impl = LoginUtils.getInstance();
        impl.addAccountInfoListener(csjAccountInfoCallback);
    }
}
