/*
 * Shows a toast from any thread. On the main thread it shows at once; from any other thread it is
 * posted through one shared main-looper Handler.
 */
package com.lantano.sns.im.util.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast工具。Calls from other threads are posted to the main thread.
 */
public class ToastUtil {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showShort(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    public static void show(final Context context, final String msg, final int duration) {
        if (context == null) {
            return;
        }
        // Comparing loopers tells whether the caller is on the main thread, since Toast needs a
        // looper thread to run on.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, duration).show();
        } else {
            // The posted Runnable holds on to the context until it runs.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, duration).show();
                }
            });
        }
    }
}
