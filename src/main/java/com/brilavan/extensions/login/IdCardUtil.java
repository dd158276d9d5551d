/*
 * Validates an 18-character ID number using only local checks and returns the first failure's
 * message, so callers test for an empty result.
 */
package com.brilavan.extensions.login;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class IdCardUtil {
    /**
     * There is one weight for each of the first 17 digits. The weighted sum modulo 11 picks the
     * expected last character from CHECK_CODES.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";
    private static final List<String> PROVINCES = Arrays.asList("11", "12", "13", "14", "15", "21", "22", "23",
            "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50", "51", "52", "53",
            "54", "61", "62", "63", "64", "65", "71", "81", "82");

    /**
     * 身份证认证：18位号码合法时返回""，否则返回原因
     */
    public static String IdentityCardVerification(String idNumber) {
        if (idNumber == null || idNumber.length() != 18) {
            return "身份证号码应为18位";
        }
        if (!idNumber.matches("\\d{17}[\\dXx]")) {
            return "身份证号码格式错误";
        }
        if (!PROVINCES.contains(idNumber.substring(0, 2))) {
            return "身份证地区编码错误";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Strict parsing rejects impossible dates such as a 30th of February instead of rolling
        // them into the next month.
        format.setLenient(false);
        try {
            Date birth = format.parse(idNumber.substring(6, 14));
            if (birth.after(new Date()) || birth.before(format.parse("19000101"))) {
                return "身份证出生日期无效";
            }
        } catch (ParseException e) {
            return "身份证出生日期无效";
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNumber.charAt(i) - '0') * WEIGHTS[i];
        }
        // A remainder of 0 expects '1' and a remainder of 2 expects 'X'. Upper-casing lets a
        // lowercase x pass.
        if (CHECK_CODES.charAt(sum % 11) != Character.toUpperCase(idNumber.charAt(17))) {
            return "身份证校验码错误";
        }
        return "";
    }
}
