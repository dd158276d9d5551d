package com.brilavan.social;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the social sign-in module's result (a sign-in service, not rebuilt here):
 * a return code (1 = success) and the account's info.
 */
public class SocialResult {
    private final int retCode;
    private final Map<String, String> info;

    SocialResult(int retCode, Map<String, String> info) {
        this.retCode = retCode;
        this.info = info;
    }

    public int getRetCode() {
        return retCode;
    }

    public void getHashMap(HashMap<String, String> map) {
        map.putAll(info);
    }
}
