package com.lantano.chat.log;

import com.lantano.sns.im.log.YYIMLogger;

/**
 * 应用日志，交给 IM 的 YYIMLogger，按其配置输出。Messages may be null, as callers pass
 * e.getMessage().
 */
public class YZLogger {

    private static final String TAG = "YZLogger";

    public static void d(String msg) {
        YYIMLogger.d(TAG, msg);
    }

    public static void d(Exception e) {
        YYIMLogger.d(TAG, e);
    }

    public static void d(String tag, Exception e) {
        YYIMLogger.d(tag, e);
    }

    public static void e(String tag, String msg) {
        YYIMLogger.e(tag, msg, null);
    }
}
