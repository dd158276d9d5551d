package com.brilavan.game;

import com.brilavan.social.SocialManager;
import com.brilavan.social.SocialResult;
import com.brilavan.social.SocialResultCallback;

class UserInfoUpdateCallback implements SocialResultCallback {
    final GameManager.SocialCallBack callback;
    final int userId;

    UserInfoUpdateCallback(GameApiImpl outer, int userId2, GameManager.SocialCallBack callback2) {
        this.userId = userId2;
        this.callback = callback2;
    }

    @Override // com.brilavan.social.SocialResultCallback
    public void onResult(SocialResult socialResult) {
        if (socialResult == null || socialResult.getRetCode() != 1) {
            GameManager.SocialCallBack socialCallBack = this.callback;
            if (socialCallBack != null) {
                socialCallBack.onResult(false, "");
                return;
            }
            return;
        }
        SocialManager.getInstance().updateUserInfo(this.userId, new UserInfoResultCallback(this));
    }
}
