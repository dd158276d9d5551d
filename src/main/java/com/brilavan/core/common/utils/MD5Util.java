/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex digits. If the algorithm is
 * unavailable, it logs the error and returns an empty string.
 */
package com.brilavan.core.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    // 返回小写十六进制
    public static String MD5Encode(String origin) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(origin.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes each byte non-negative, and %02x keeps the leading zero.
                // For example, byte -1 becomes ff and 10 becomes 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e("MD5Util", e.toString());
            return "";
        }
    }
}
