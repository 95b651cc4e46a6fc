/*
 * Formats timestamps and durations into display strings. Several methods compare the timestamp
 * against the current time using Calendar fields in the default time zone, from the coarsest field
 * to the finest, and return on the first branch that applies. The duration helpers, getMinAndSec
 * and getTimeFromSec, do not depend on the current date.
 */
package com.lantano.chat.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {

    /**
     * 精确到分打印时间
     */
    public static String parseTimeExplicit(long timestamp) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timestamp);

        // 非今年
        if (now.get(Calendar.YEAR) != time.get(Calendar.YEAR)) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(time.getTime());
        }

        // 今天
        if (now.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR)) {
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(time.getTime());
        }

        // 其他
        return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(time.getTime());
    }

    /**
     * 粗略的打印时间
     *
     * @return 比如  上午10:20  下午14:20
     */
    public static String parseTimeSketchy(long timestamp) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timestamp);

        String tempStr = null;
        if (now.get(Calendar.YEAR) != time.get(Calendar.YEAR)) {
            tempStr = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA).format(time.getTime());
            return tempStr;
        }
        //今年
        if (now.get(Calendar.WEEK_OF_YEAR) != time.get(Calendar.WEEK_OF_YEAR)) {
            tempStr = new SimpleDateFormat("MM月dd日", Locale.CHINA).format(time.getTime());
            return tempStr;
        }

        //本周
        if (now.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR) + 1) {
            return "昨天";
        }

        if (now.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR)) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);

            String prefix = "下午";
            // AM_PM is 0 for times before noon; the time itself is still printed in 24-hour HH:mm.
            if (time.get(Calendar.AM_PM) == 0) {
                prefix = "上午";
            }
            tempStr = prefix + sdf.format(time.getTime());
            return tempStr;
        }
        tempStr = new SimpleDateFormat("E", Locale.CHINA).format(time.getTime());
        return tempStr;
    }

    /**
     * 完全格式化
     *
     * @return 格式为 2013-05-26 06:32
     */
    public static String parseTimeFully(long timestamp) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timestamp);
        String tempStr;
        tempStr = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(time.getTime());
        return tempStr;
    }

    /**
     * 按从今年还是非今年来打印时间
     */
    public static String parseTimeByYear(long timestamp) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timestamp);

        String tempStr;
        if (now.get(Calendar.YEAR) != time.get(Calendar.YEAR)) {
            tempStr = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(time.getTime());
        } else {
            tempStr = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(time.getTime());
        }

        return tempStr;
    }

    public static String getMinAndSec(long milliseconds) {
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.CHINA);
        // Using GMT makes the value format as an elapsed duration with no time-zone offset. Hours
        // are dropped: 125000 ms gives "02:05", and so does 3725000 ms.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(new Date(milliseconds));
    }

    /**
     * @param timestamp 要判断的时间戳
     * @return true：一天之内，false： 一天之外
     */
    public static boolean isDateInOneDay(long timestamp) {
        Date lastTime = new Date(timestamp);

        Date currentDate = new Date(System.currentTimeMillis());
        long timeGap = currentDate.getTime() - lastTime.getTime();
        // A future timestamp gives false. A gap of exactly 24 hours still gives true, because the
        // test is strictly greater than 24.
        if (timeGap < 0) {
            return false;
        } else {
            // 1小时 1*60*60* 1000
            if ((timeGap * 1.0 / (1000 * 60 * 60) > 24.0)) {
                return false;
            } else {
                return true;
            }
        }
    }

    public static int getTimeFromNowInDay(long timestamp) {
        Date lastTime = new Date(timestamp);
        Date currentDate = new Date(System.currentTimeMillis());

        double timeGap = currentDate.getTime() - lastTime.getTime();
        // Truncates toward zero: a 47-hour gap gives 1, and a timestamp 36 hours in the future
        // gives -1.
        int dateGap = (int) (timeGap * 1.0 / (1000 * 60 * 60 * 24));
        return dateGap;
    }

    /**
     * 根据秒数转换为时分秒格式
     */
    public static String getTimeFromSec(long second) {
        String sec;
        String min;
        String hour;
        long m = second / 60;
        // Hours appear only from 3600 seconds on. For example, 125 gives "02:05", and 3725 gives
        // m=62, split into hour 1 and minute 2, which is "01:02:05".
        if (m < 60) {
            long secR = second % 60;
            if (m < 10) {
                min = "0" + m;
            } else {
                min = "" + m;
            }
            if (secR < 10) {
                sec = "0" + secR;
            } else {
                sec = "" + secR;
            }
            return min + ":" + sec;
        } else {
            long hour2 = m / 60;
            long min2 = m % 60;
            long secR = second % 60;
            if (hour2 < 10) {
                hour = "0" + hour2;
            } else {
                hour = "" + hour2;
            }
            if (min2 < 10) {
                min = "0" + min2;
            } else {
                min = "" + min2;
            }
            if (secR < 10) {
                sec = "0" + secR;
            } else {
                sec = "" + secR;
            }
            return hour + ":" + min + ":" + sec;
        }
    }
}
