/*
 * Resolves a request object to bytes in three stages: a synchronous memory lookup on the caller's
 * thread, then, on the shared thread pool, a disk lookup and finally the process handler, whose
 * result is written back to the cache. Results and failures go to the callback handler together
 * with the caller's response object. Both handlers are used without null checks, while the file
 * cache may be absent, in which case every load reaches the process handler. The lifecycle calls
 * only queue work on the same pool and return at once.
 */
package com.lantano.sns.im.cache;

import android.os.Handler;
import android.os.Looper;

import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

/**
 * 文件缓存加载流程：内存 → 磁盘 → ICacheDataProcessHandler产生数据并写入缓存。The key of an entry is
 * String.valueOf(data). Disk and processing work runs on the common pool; onFailure is delivered on
 * the main thread, onStart and onSuccess on the thread that has the data.
 */
public class FileCacheWork {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BaseFileCache fileCache;
    private ICacheCallBackHandler callBackHandler;
    private ICacheDataProcessHandler processDataHandler;

    public void setFileCache(BaseFileCache fileCache) {
        this.fileCache = fileCache;
    }

    public BaseFileCache getFileCache() {
        return fileCache;
    }

    /**
     * Required: loadFromCache calls the callback handler without a null check.
     */
    public void setCallBackHandler(ICacheCallBackHandler callBackHandler) {
        this.callBackHandler = callBackHandler;
    }

    public ICacheCallBackHandler getCallBackHandler() {
        return callBackHandler;
    }

    public void setProcessDataHandler(ICacheDataProcessHandler processDataHandler) {
        this.processDataHandler = processDataHandler;
    }

    public ICacheDataProcessHandler getProcessDataHandler() {
        return processDataHandler;
    }

    /**
     * 加载data对应的数据并交给responseObject。A null data does nothing.
     */
    public void loadFromCache(final Object data, final Object responseObject) {
        if (data == null) {
            return;
        }
        // Two data objects with the same string form share one cache entry.
        final String key = String.valueOf(data);
        byte[] buffer = fileCache == null ? null : fileCache.getFromMemCache(key);
        if (buffer != null) {
            // A memory hit calls back before returning, without onStart.
            getCallBackHandler().onSuccess(responseObject, data, buffer);
            return;
        }
        getCallBackHandler().onStart(responseObject, data);
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = fileCache == null ? null : fileCache.getFromDiskCache(key);
                if (buffer == null) {
                    // Runs on a pool thread, so the process handler may do blocking work.
                    buffer = getProcessDataHandler().processData(data);
                    if (buffer != null && fileCache != null) {
                        fileCache.addToCache(key, buffer);
                    } else if (buffer == null) {
                        // The error result is delivered but not cached, so the next load for this
                        // key runs processData again.
                        buffer = getProcessDataHandler().processError(data);
                    }
                }
                if (buffer != null) {
                    getCallBackHandler().onSuccess(responseObject, data, buffer);
                } else {
                    // Failure is posted to the main looper, so it arrives after this task ends.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            getCallBackHandler().onFailure(responseObject, data);
                        }
                    });
                }
            }
        });
    }

    public void initDiskCache() {
        // Only queued, so the directory may not exist yet when this returns.
        execute(new Runnable() {
            @Override
            public void run() {
                initDiskCacheInternal();
            }
        });
    }

    public void clearCache() {
        execute(new Runnable() {
            @Override
            public void run() {
                clearCacheInternal();
            }
        });
    }

    public void flushCache() {
        execute(new Runnable() {
            @Override
            public void run() {
                flushCacheInternal();
            }
        });
    }

    public void closeCache() {
        execute(new Runnable() {
            @Override
            public void run() {
                closeCacheInternal();
            }
        });
    }

    private void execute(Runnable runnable) {
        CommonThreadPoolExecutor.getInstance().execute(runnable);
    }

    /**
     * Subclasses may override these hooks; the default ones forward to the file cache when one is
     * set.
     */
    protected void initDiskCacheInternal() {
        if (fileCache != null) {
            fileCache.initDiskCache();
        }
    }

    protected void clearCacheInternal() {
        if (fileCache != null) {
            fileCache.clearCache();
        }
    }

    /**
     * BaseFileCache writes through, so only subclasses have something to flush.
     */
    protected void flushCacheInternal() {
    }

    protected void closeCacheInternal() {
        if (fileCache != null) {
            fileCache.close();
        }
    }
}
