/*
 * Converts dp to pixels using the screen density.
 */
package com.lantano.sns.im.util.common;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DensityUtils {

    /**
     * dp转px，四舍五入
     */
    public static int dipTopx(Context context, float dpValue) {
        // Adding 0.5 rounds to nearest, e.g. 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
