package com.brilavan.social;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the social sign-in module (a sign-in service, not rebuilt here). Logins fail
 * (retCode 0) unless a test's own call to setAccount has set the account that signs in.
 */
public class SocialManager {
    private static SocialManager instance;
    private Map<String, String> account;

    public static SocialManager getInstance() {
        if (instance == null) {
            instance = new SocialManager();
        }
        return instance;
    }

    public void setAccount(Map<String, String> account) {
        this.account = account;
    }

    public void login(int platform, SocialResultCallback callback) {
        callback.onResult(new SocialResult(account != null ? 1 : 0, new HashMap<String, String>()));
    }

    public void updateUserInfo(int platform, SocialResultCallback callback) {
        callback.onResult(account != null ? new SocialResult(1, account) : null);
    }
}
