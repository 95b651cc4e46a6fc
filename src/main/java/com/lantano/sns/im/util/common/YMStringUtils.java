/*
 * Colours every occurrence of a keyword in a text with a foreground colour span.
 */
package com.lantano.sns.im.util.common;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

/**
 * 字符串样式工具
 */
public class YMStringUtils {

    /**
     * 将text中每处key标为color颜色（color为颜色值，不是资源id）
     */
    public static SpannableStringBuilder initStyle(String text, String key, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        if (text == null || TextUtils.isEmpty(key)) {
            return builder;
        }
        int start = text.indexOf(key);
        while (start >= 0) {
            // Each match gets its own span object, because setting one span a second time only
            // moves it.
            builder.setSpan(new ForegroundColorSpan(color), start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search resumes after the match, so matches never overlap: in aaa, the key aa is
            // coloured once, from 0 to 2.
            start = text.indexOf(key, start + key.length());
        }
        return builder;
    }
}
