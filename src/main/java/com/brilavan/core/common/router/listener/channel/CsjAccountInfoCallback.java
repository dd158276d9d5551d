/*
 * Callback that delivers an AccountLevel when account information is available.
 */
package com.brilavan.core.common.router.listener.channel;

import com.brilavan.extensions.login.bean.AccountLevel;

// 账号等级回调
public interface CsjAccountInfoCallback {
    void onAccountInfo(AccountLevel accountLevel);
}
