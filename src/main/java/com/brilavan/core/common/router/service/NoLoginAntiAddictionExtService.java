/*
 * Contract for the no-login anti-addiction extension. It covers setup with a context, real-name
 * certification with an asynchronous result, ID number checks, spending reports and account level
 * lookup. ManagerService holds the instance that is used.
 */
package com.brilavan.core.common.router.service;

import android.content.Context;

import com.brilavan.core.common.router.listener.CertificationResult;
import com.brilavan.core.common.router.listener.channel.CsjAccountInfoCallback;

// 免登录防沉迷
public interface NoLoginAntiAddictionExtService {
    int getMonPrice();

    void eventFee(int price);

    void certification(String name, String id, CertificationResult callback);

    String identityCardVerification(String idNumber);

    void init(Context context);

    void setForceClose(boolean val);

    void gameHolidays();

    void adjustRealNameDialogShow();

    void getAccountLevel(CsjAccountInfoCallback callback);
}
