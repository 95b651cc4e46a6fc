/*
 * Connects an image file cache to FileCacheWork. Each cache lifecycle step (init, clear, flush,
 * close) runs the base step first and then the same step on the data-process handler. Both handler
 * getters throw a RuntimeException instead of returning null, so a lifecycle call with no handler
 * set fails right after the base step. setBitmapCache supplies the backing BaseFileCache, built
 * from the given parameters.
 */
package com.lantano.sns.im.cache.bitmap;

import android.content.Context;

import com.lantano.sns.im.cache.BaseFileCache;
import com.lantano.sns.im.cache.FileCacheWork;
import com.lantano.sns.im.cache.ICacheCallBackHandler;
import com.lantano.sns.im.cache.ICacheDataProcessHandler;

/**
 *  提供图片缓存到文件的快捷接口，继承自FileCacheWork。设置缓存，配置参数。
 *
 */
public class BitmapCacheWork extends FileCacheWork {
	
	private Context context;
	
	public BitmapCacheWork(Context context){
		this.context = context;
	}

	public ICacheCallBackHandler getCallBackHandler() {
		ICacheCallBackHandler handler = super.getCallBackHandler();
		if(handler == null){
			throw new RuntimeException("CacheCallBackHandler can not be null!");
		}
		return handler;
	}
	
	public ICacheDataProcessHandler getProcessDataHandler() {
		ICacheDataProcessHandler handler = super.getProcessDataHandler();
		if(handler == null){
			throw new RuntimeException("CacheDataProcessHandler can not be null!");
		}
		return handler;
	}

	public void setBitmapCache(BaseFileCache.CacheParams cacheParams){
		this.setFileCache(new BaseFileCache(cacheParams));
	}
	
	@Override
	protected void initDiskCacheInternal() {
		// The base step runs first, so the process handler only acts once the file cache part of
		// this step is done.
		super.initDiskCacheInternal();
		getProcessDataHandler().initDiskCacheInternal();
	}

	@Override
	protected void clearCacheInternal() {
		super.clearCacheInternal();
		getProcessDataHandler().clearCacheInternal();
	}

	@Override
	protected void flushCacheInternal() {
		super.flushCacheInternal();
		getProcessDataHandler().flushCacheInternal();
	}

	@Override
	protected void closeCacheInternal() {
		super.closeCacheInternal();
		getProcessDataHandler().closeCacheInternal();
	}
}
