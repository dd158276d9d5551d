package com.brilavan.social;

/**
 * Stand-in for the social sign-in module's result callback (a sign-in service, not rebuilt here).
 */
public interface SocialResultCallback {
    void onResult(SocialResult result);
}
