/*
 * Tests that GameApiImpl.socialLogin, given the account set on the SocialManager singleton, calls
 * back before returning with true and the account map's text when the map holds an openid, and
 * with false and an empty result when there is no account or no openid.
 */
package com.brilavan.game;

import static org.junit.Assert.assertEquals;

import com.brilavan.social.SocialManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {

    String login(Map<String, String> account) {
        SocialManager.getInstance().setAccount(account);
        StringBuilder out = new StringBuilder();
        new GameApiImpl().socialLogin(2, (success, result) -> out.append(success).append('|').append(result));
        return out.toString();
    }

    @Test
    public void loginGivesUserInfo() {
        Map<String, String> account = new HashMap<>();
        account.put("openid", "o-42");
        assertEquals("true|{openid=o-42}", login(account));
    }

    @Test
    public void failedLoginOrInfoWithoutOpenidGivesFalse() {
        assertEquals("false|", login(null));
        Map<String, String> account = new HashMap<>();
        account.put("nickname", "player");
        assertEquals("false|", login(account));
    }
}
