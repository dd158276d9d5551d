/*
 * Second stage of the user-info refresh begun by UserInfoUpdateCallback. It reads the
 * updateUserInfo result into a map and reports success only when "openid" is non-empty, passing
 * the map's toString. Otherwise it reports false with an empty string. Nothing is reported when
 * the outer callback is null.
 */
package com.brilavan.game;

import android.text.TextUtils;

import com.brilavan.social.SocialResult;
import com.brilavan.social.SocialResultCallback;

import java.util.HashMap;

class UserInfoResultCallback implements SocialResultCallback {
    final UserInfoUpdateCallback outer;

    UserInfoResultCallback(UserInfoUpdateCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onResult(SocialResult result) {
        if (this.outer.callback != null) {
            if (result != null) {
                HashMap<String, String> retMap = new HashMap<>();
                result.getHashMap(retMap);
                if (!TextUtils.isEmpty(retMap.get("openid"))) {
                    this.outer.callback.onResult(true, retMap.toString());
                    return;
                }
                this.outer.callback.onResult(false, "");
                return;
            }
            this.outer.callback.onResult(false, "");
        }
    }
}
