/*
 * Declares SocialCallBack, which reports a success flag and a result string.
 */
package com.brilavan.game;

public class GameManager {

    public interface SocialCallBack {
        void onResult(boolean success, String result);
    }
}
