/*
 * Converts dp to px using the system display density.
 */
package com.solvomex.position.util;

import android.content.res.Resources;

/**
 * 进行单位转换，主要是px与dp之间的转换。
 */
public class DensityUtils {
    /**
     * dp转px
     */
    public static int dpToPx(float dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

}
