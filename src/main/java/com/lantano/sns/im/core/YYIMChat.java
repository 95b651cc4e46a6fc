/*
 * Holds process-wide SDK state in one instance built at class load: the application context
 * captured by init, an inited flag, a static auto-login switch and two lazily built caches. init
 * must run before the cache getters, because both build their CacheParams from the stored context.
 * Other classes, such as YYIMDBNotifier, read that context through getAppContext. isAllowAutoLogin
 * combines the static switch with session data read from YYIMSessionManager.
 */
package com.lantano.sns.im.core;

import android.content.Context;
import android.text.TextUtils;

import com.lantano.sns.im.cache.BaseFileCache;
import com.lantano.sns.im.exception.YYIMIllegalAppStateException;
import com.lantano.sns.im.log.YYIMLogger;

public class YYIMChat {

    private static final String TAG = YYIMChat.class.getSimpleName();

    /**
     * Static, so the value set by setAutoLogin applies whether or not init has run; it defaults to
     * true.
     */
    private static boolean isAutoLogin = true;

    private boolean sdkInited = false;

    protected BaseFileCache fileCache;
    protected BaseFileCache memCache;
    private static YYIMChat instance = new YYIMChat();

    private Context appContext;

    private YYIMChat() {

    }

    public static synchronized YYIMChat getInstance() {
        return instance;
    }

    public static void setAutoLogin(boolean isAutoLogin) {
        YYIMChat.isAutoLogin = isAutoLogin;
    }

    /**
     * IM SDK 初始化
     *
     */
    public void init(Context context) {
        if (context == null) {
            throw new YYIMIllegalAppStateException("the context must not be null");
        }
        // Replaced on every call, even when already inited. The application context is kept rather
        // than the caller's context, for the life of the process.
        appContext = context.getApplicationContext();
        if (isSdkInited()) {
            YYIMLogger.d(TAG, "im already inited");
            return;
        }

        YYIMLogger.d(TAG, "im init in process:" + android.os.Process.myPid());

        sdkInited = true;
    }

    /**
     * 是否支持自动登录
     *
     * @return
     */
    public boolean isAllowAutoLogin() {
        // True only when the switch is on, a user id is stored or can be derived from the live
        // connection, and a login has ever succeeded. clearSession removes the stored values
        // behind the last two checks.
        return isAutoLogin && !TextUtils.isEmpty(YYIMSessionManager.getInstance().getUserId()) && YYIMSessionManager.getInstance().isEverLoginSuccess();
    }

    /**
     * 是否初始化成功
     *
     * @return
     */
    public boolean isSdkInited() {
        return sdkInited;
    }

    public Context getAppContext() {
        return appContext;
    }

    public void configLogger(int logLevel, boolean logcatEnable, boolean isLogFileEnable, boolean isInnerFileStorageEnable) {
        YYIMLogger.config(logLevel, logcatEnable, isLogFileEnable, isInnerFileStorageEnable);
    }

    public BaseFileCache getFileCache() {
        // Built on first use from appContext, so init must have run. A cache supplied through
        // setFileCache is returned unchanged.
        if (fileCache == null) {
            BaseFileCache.CacheParams cacheParams = new BaseFileCache.CacheParams(appContext, "DiskCache");
            setFileCache(new BaseFileCache(cacheParams));
        }
        return fileCache;
    }

    public BaseFileCache getMemCache() {
        if (memCache == null) {
            BaseFileCache.CacheParams cacheParams = new BaseFileCache.CacheParams(appContext, "DiskCache");
            // Uses the same parameters as the file cache but turns disk storage off, leaving a
            // memory-only cache.
            cacheParams.diskCacheEnabled = false;
            setMemCache(new BaseFileCache(cacheParams));
        }
        return memCache;
    }

    public void setFileCache(BaseFileCache fileCache) {
        this.fileCache = fileCache;
    }

    public void setMemCache(BaseFileCache memCache) {
        this.memCache = memCache;
    }

    /**
     * get SDK version
     *
     * @return
     */
    public static String getSdkversion() {
        return "android-v2.8";
    }
}
