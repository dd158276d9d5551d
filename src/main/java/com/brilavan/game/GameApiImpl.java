/*
 * Forwards a social login for userId to SocialManager, wrapping the caller's callback together
 * with this instance and the userId.
 */
package com.brilavan.game;

import com.brilavan.social.SocialManager;

public class GameApiImpl {

    // 社交登录，成功后获取用户信息
    public void socialLogin(int userId, GameManager.SocialCallBack callback) {
        SocialManager.getInstance().login(userId, new UserInfoUpdateCallback(this, userId, callback));
    }
}
