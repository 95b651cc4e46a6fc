/*
 * Turns Chinese text into toneless, lower-case pinyin through pinyin4j. Every call uses one shared
 * output format, which the static block sets up once when the class loads.
 */
package com.lantano.sns.im.util.common;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字转拼音（pinyin4j）
 */
public class PinYinUtil {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, so 绿 comes out as lv.
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * 全拼，小写无声调：汉字换成其第一个读音，其他字符原样保留，如"张三a"得"zhangsana"；null或空串得""
     */
    public static String converterFromPinYinSpell(String chines) {
        if (TextUtils.isEmpty(chines)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (char c : chines.toCharArray()) {
            String[] pinyins = null;
            try {
                // Characters that pinyin4j does not map give null, and a thrown format error is
                // swallowed; in both cases the character itself is kept.
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            } catch (Exception e) {
            }
            // A character with several readings takes only the first entry of the array.
            builder.append(pinyins != null && pinyins.length > 0 ? pinyins[0] : String.valueOf(c));
        }
        return builder.toString();
    }

    /**
     * 同 {@link #converterFromPinYinSpell(String)}
     */
    public static String getSelling(String chs) {
        return converterFromPinYinSpell(chs);
    }
}
