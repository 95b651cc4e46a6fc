package com.lantano.sns.im.cache;

/**
 * 缓存未命中时产生数据。processData/processError run on a worker thread; BitmapCacheWork runs the
 * *Internal hooks with its matching cache operation.
 */
public interface ICacheDataProcessHandler {

    /**
     * 由key产生要缓存的数据，失败时返回null
     */
    byte[] processData(Object data);

    /**
     * processData失败时显示的数据（不缓存），没有时返回null
     */
    byte[] processError(Object data);

    void setDefaultIcon(Object data);

    void initDiskCacheInternal();

    void clearCacheInternal();

    void flushCacheInternal();

    void closeCacheInternal();
}
