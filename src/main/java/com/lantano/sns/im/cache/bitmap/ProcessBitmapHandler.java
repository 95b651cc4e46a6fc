/*
 * Adapts bitmap producers to the byte-based ICacheDataProcessHandler. Subclasses return a Bitmap
 * from processBitmap or onError, and LoadBitmapUtil.bmpToByteArray turns it into bytes.
 * setDefaultIcon only stores its argument in target for subclasses to use.
 */
package com.lantano.sns.im.cache.bitmap;

import android.graphics.Bitmap;

import com.lantano.sns.im.cache.ICacheDataProcessHandler;
import com.lantano.sns.im.util.common.LoadBitmapUtil;

public abstract class ProcessBitmapHandler implements ICacheDataProcessHandler{
	
	protected Object target = null;

	@Override
	public byte[] processData(Object data) {
		return LoadBitmapUtil.bmpToByteArray(processBitmap(data));
	}

	@Override
	public byte[] processError(Object data) {
		return LoadBitmapUtil.bmpToByteArray(onError(data));
	}
	
	protected abstract Bitmap processBitmap(Object data);
	
	protected abstract Bitmap onError(Object data);
	
	@Override
	public void setDefaultIcon(Object data){
		this.target = data;
	}
}
