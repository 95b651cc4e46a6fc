/*
 * Reads one string value from the application's manifest meta-data through PackageManager,
 * returning null when it cannot be read.
 */
package com.lantano.sns.im.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

public class MetaReader {
    private static final String TAG = "MetaReader";

    /**
     * 读取manifest文件中Application的metadata node中的name属性中中定义的key值
     *
     * @param context context 上下文
     * @param key
     * @return key对应的value, 如果不存在返回null
     */
    public static String readMetaData(Context context, String key) {
        // Bad arguments throw before the try block, so they reach the caller instead of becoming
        // null.
        if (context == null) {
            throw new NullPointerException("context can't be null");
        }
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("key can't be null or empty");
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            final ApplicationInfo app = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle metaData = app.metaData;
            // An application without meta-data has a null Bundle; the exception this raises is
            // caught below, logged, and null is returned.
            return metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "packet name not found" + e);
        } catch (Exception e) {
            Log.e(TAG, "read meta exception" + e);
        }
        return null;
    }
}
