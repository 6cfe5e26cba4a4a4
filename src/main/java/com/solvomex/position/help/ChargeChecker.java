/*
 * Reports the "ischarge" flag from the cached login data's config, treating a missing flag as
 * false.
 */
package com.solvomex.position.help;

import com.solvomex.position.net.net.CacheUtils;

public class ChargeChecker {

    public static boolean isCharged() {
        return CacheUtils.getLoginData().getConfigBoolean("ischarge", false);
    }
}
