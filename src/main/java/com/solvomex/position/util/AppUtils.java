/*
 * Small checks used around the app: phone number format, allowed characters in text, and whether
 * the user counts as VIP. The two phone checks share one precompiled pattern, and isValidPhone
 * only adds a toast to the same test. isVipUser combines two states kept elsewhere: the charging
 * switch and the cached validity of the LOCATION feature.
 */
package com.solvomex.position.util;

import android.content.Context;

import com.solvomex.position.help.ChargeChecker;
import com.solvomex.position.net.net.CacheUtils;
import com.solvomex.position.net.net.constants.FeatureEnum;

import java.util.regex.Pattern;

public class AppUtils {

    /**
     * Anchored at both ends, so a 12-digit string fails, and so does an 11-digit string whose
     * second digit is 0, 1 or 2.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * Mainland mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean isPhoneNumber(String phone) {
        return phone != null && PHONE_PATTERN.matcher(phone).matches();
    }

    /**
     * Same check as isPhoneNumber; a wrong number also shows a toast.
     */
    public static boolean isValidPhone(Context context, String phone) {
        if (isPhoneNumber(phone)) {
            return true;
        }
        ToastUtils.show(context, "请输入正确的手机号码");
        return false;
    }

    /**
     * True when the text holds anything but ASCII letters and digits.
     */
    public static boolean hasInvalidChars(String text) {
        if (text == null) {
            // A null passes as having no invalid characters, and so does "". "abc123" also gives
            // false, while "ab_c" gives true.
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Explicit ASCII ranges are used instead of Character.isLetterOrDigit, which would
            // also accept non-ASCII letters and digits.
            boolean letterOrDigit = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
            if (!letterOrDigit) {
                return true;
            }
        }
        return false;
    }

    /**
     * Charging is on and the location feature is paid for and still valid.
     */
    public static boolean isVipUser() {
        return ChargeChecker.isCharged() && CacheUtils.canUse(FeatureEnum.LOCATION);
    }
}
