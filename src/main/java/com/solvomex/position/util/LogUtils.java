/*
 * Holds a static enabled flag, false unless set, which log checks first.
 */
package com.solvomex.position.util;

public class LogUtils {

    private static boolean enabled;

    public static void log(String msg) {
        if (!enabled) return;
    }
}
