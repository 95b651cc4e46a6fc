/*
 * Converts dp to pixels through the IM DensityUtils and reads the current screen size in pixels
 * from the context's display metrics.
 */
package com.lantano.chat.util.common;

import android.content.Context;
import android.util.DisplayMetrics;

import com.lantano.sns.im.util.common.DensityUtils;

/**
 * 尺寸换算与屏幕尺寸；dp 换算同 IM 的 DensityUtils
 */
public class DensityUtil {

    /**
     * dp 转 px，四舍五入
     */
    public static int dip2px(Context context, float dpValue) {
        return DensityUtils.dipTopx(context, dpValue);
    }

    /**
     * 屏幕宽度(px)
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The value follows the current orientation, so width and height swap when the device
        // rotates.
        return dm.widthPixels;
    }

    /**
     * 屏幕高度(px)
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
