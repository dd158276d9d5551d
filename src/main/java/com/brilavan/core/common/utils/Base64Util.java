/*
 * Base64-encodes a string's UTF-8 bytes on a single line, using NO_WRAP. A null input gives an
 * empty string.
 */
package com.brilavan.core.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Base64Util {

    public static String encode(String str) {
        if (str == null) {
            return "";
        }
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
