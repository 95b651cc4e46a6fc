/*
 * Logs SDK messages through static methods whose shared settings are set by config. Messages below
 * the configured level are dropped. Messages that pass go to logcat and, when enabled, are
 * appended to a log file. A Throwable can be passed as the message or beside it, and its stack
 * trace becomes part of the text.
 */
package com.lantano.sns.im.log;

import android.content.Context;
import android.util.Log;

import com.lantano.sns.im.core.YYIMChat;
import com.lantano.sns.im.util.common.YMStorageUtil;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK日志。Messages below the configured level are dropped; the rest go to logcat and, when
 * enabled, are appended to log/yyim.log under the app's files dir (inner storage) or its external
 * files dir.
 */
public class YYIMLogger {

    private static final String TAG = "YYIM";

    /**
     * Default DEBUG, so v() messages are dropped until config lowers the level.
     */
    private static int logLevel = Log.DEBUG;
    private static boolean logcatEnable = true;
    private static boolean logFileEnable = false;
    private static boolean innerFileStorage = false;

    /**
     * Applies to every later call on every thread.
     */
    public static void config(int level, boolean logcat, boolean logFile, boolean innerStorage) {
        logLevel = level;
        logcatEnable = logcat;
        logFileEnable = logFile;
        innerFileStorage = innerStorage;
    }

    public static void v(Object msg) {
        log(Log.VERBOSE, TAG, msg, null);
    }

    public static void v(String tag, Object msg) {
        log(Log.VERBOSE, tag, msg, null);
    }

    public static void d(Object msg) {
        log(Log.DEBUG, TAG, msg, null);
    }

    public static void d(String tag, Object msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable t) {
        log(Log.DEBUG, tag, msg, t);
    }

    public static void i(Object msg) {
        log(Log.INFO, TAG, msg, null);
    }

    public static void i(String tag, Object msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void e(Object msg) {
        log(Log.ERROR, TAG, msg, null);
    }

    public static void e(String tag, String msg, Throwable t) {
        log(Log.ERROR, tag, msg, t);
    }

    private static void log(int priority, String tag, Object msg, Throwable t) {
        // Android priorities rise from VERBOSE (2) to ASSERT (7), so with level INFO (4) both d()
        // and v() return here.
        if (priority < logLevel) {
            return;
        }
        // A Throwable passed as the message is logged with its stack trace.
        if (msg instanceof Throwable) {
            t = (Throwable) msg;
            msg = null;
        }
        // Joins message and stack trace with a newline; with only one of them, the text is that
        // one alone, and with neither it is empty.
        String text = (msg == null ? "" : String.valueOf(msg)) + (t == null ? "" : (msg == null ? "" : "\n") + Log.getStackTraceString(t));
        if (logcatEnable) {
            // A null tag falls back to the default tag for logcat.
            Log.println(priority, tag == null ? TAG : tag, text);
        }
        if (logFileEnable) {
            writeFile(priority, tag, text);
        }
    }

    /**
     * Synchronized so that lines from different threads are appended one after another, not
     * interleaved.
     */
    private static synchronized void writeFile(int priority, String tag, String text) {
        Context context = YYIMChat.getInstance().getAppContext();
        // Without an app context, file logging is skipped silently.
        if (context == null) {
            return;
        }
        // innerStorage picks the app's private files dir; otherwise the dir from
        // YMStorageUtil.getExternalDir is used.
        File dir = new File(innerFileStorage ? context.getFilesDir() : YMStorageUtil.getExternalDir(), "log");
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        FileWriter writer = null;
        try {
            // Opened in append mode and closed after each line, so the file grows without bound
            // across runs.
            writer = new FileWriter(new File(dir, "yyim.log"), true);
            // The priority indexes the letter string; for example Log.DEBUG (3) gives 'D' and
            // Log.ERROR (6) gives 'E'.
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date())
                    + " " + "??VDIWEA".charAt(priority) + "/" + tag + ": " + text + "\n");
        } catch (Exception e) {
            // A write failure is reported to logcat only and never reaches the caller.
            Log.w(TAG, "write log file failed", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
