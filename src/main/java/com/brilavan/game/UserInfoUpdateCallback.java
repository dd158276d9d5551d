/*
 * First stage of a two-step social flow. A result with return code 1 triggers
 * SocialManager.updateUserInfo for userId, chained to UserInfoResultCallback, which reads this
 * object's callback. Any other or null result reports false with an empty string. The GameApiImpl
 * argument is not stored.
 */
package com.brilavan.game;

import com.brilavan.social.SocialManager;
import com.brilavan.social.SocialResult;
import com.brilavan.social.SocialResultCallback;

class UserInfoUpdateCallback implements SocialResultCallback {
    final GameManager.SocialCallBack callback;
    final int userId;

    UserInfoUpdateCallback(GameApiImpl outer, int userId, GameManager.SocialCallBack callback) {
        this.userId = userId;
        this.callback = callback;
    }

    @Override
    public void onResult(SocialResult socialResult) {
        if (socialResult == null || socialResult.getRetCode() != 1) {
            if (this.callback != null) {
                this.callback.onResult(false, "");
            }
            return;
        }
        SocialManager.getInstance().updateUserInfo(this.userId, new UserInfoResultCallback(this));
    }
}
