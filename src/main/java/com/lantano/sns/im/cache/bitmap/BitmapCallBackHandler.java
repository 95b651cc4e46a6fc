/*
 * Puts cached image bytes into ImageViews. Each onSuccess decodes on a new background thread
 * through the subclass's createBitmapFromByte and posts the result to a Handler, which touches the
 * view on its own looper thread. A synchronized weak map keeps the latest data requested for each
 * view, and the handler drops a decoded bitmap whose URL no longer matches it. The view's tag
 * holds the URL last shown, so a repeat delivery is skipped. Missing bytes or a failed decode show
 * the placeholder instead.
 */
package com.lantano.sns.im.cache.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import com.lantano.sns.im.cache.ICacheCallBackHandler;
import com.lantano.sns.im.log.YYIMLogger;

/**
 *  该类提供了图片加载时CallBack执行的默认操作的实现和图片加载框架在回调中所支持的接口
 *
 */
public abstract class BitmapCallBackHandler implements ICacheCallBackHandler {

	/**
	 * Message codes for BitmapHandler: show the placeholder, or show the decoded bitmap carried in
	 * the message bundle.
	 */
	private static final int LOAD_DEFAULT_BITMAP = 0; 
	private static final int LOAD_SPECIAL_BITMAP = 1; 
	private static final String IMAGE_URL = "IMAGE_URL";
	private static final String BITMAP = "BITMAP";
	private Bitmap mLoadingBitmap;
	private BitmapHandler handler; 
	/**
	 * Weak keys let a tracked ImageView still be garbage-collected. The map is written on the main
	 * thread and read in handleMessage.
	 */
	private final Map<ImageView, Object> mLatestData =
			Collections.synchronizedMap(new WeakHashMap<ImageView, Object>());
	/**
	 * A value of -1 means no placeholder resource is set; a set resource wins over mLoadingBitmap
	 * in handleMessage.
	 */
	private int defaultIconId = -1;

	public BitmapCallBackHandler(){
		this.handler = new BitmapHandler();
	}
	
	/**
	 * Clearing the tag keeps the next delivery for this view from being skipped as a repeat. The
	 * null buffer then records data as the latest request and shows the placeholder, if one is
	 * set.
	 */
	public void onStart(final Object respObject, Object data) {
		if (respObject instanceof ImageView) {
			((ImageView) respObject).setTag(null);
		}
		this.onSuccess(respObject, data, null);
	}

	public void onSuccess(final Object respObject, final Object data, final byte[] buffer) {
		// Each call starts a new thread to decode. The ImageView is only touched through the
		// handler.
		// Only a call on the main thread is a new request (a memory-cache hit or onStart); a call
		// from the cache pool delivers an earlier request and must not make it the latest again.
		if (respObject instanceof ImageView && Looper.myLooper() == Looper.getMainLooper()) {
			mLatestData.put((ImageView) respObject, data);
		}
		new Thread() {
			@Override
			public void run() {
				super.run();
				if (respObject == null || !(respObject instanceof ImageView)){
					return;
				}
				ImageView imageview = (ImageView) respObject;
				if (buffer == null) {
					if (mLoadingBitmap != null || defaultIconId != -1 ) {
						handler.obtainMessage(LOAD_DEFAULT_BITMAP, imageview)
								.sendToTarget();
					}
					return;
				}
				// Skips the decode when this view's tag already equals data, meaning that image
				// was the last one set on it.
				if(imageview.getTag() != null && imageview.getTag().equals(data)) {
					return;
				}
				try {
					Bitmap bitmap = createBitmapFromByte(buffer);
					if(bitmap != null) {
						Message msg = handler.obtainMessage(LOAD_SPECIAL_BITMAP, imageview);
						Bundle bundle = new Bundle();
						bundle.putParcelable(BITMAP, bitmap);
						// A non-String data value throws ClassCastException here, which the catch
						// below logs, so nothing is shown.
						bundle.putString(IMAGE_URL, (String) data);
						msg.setData(bundle);
						handler.sendMessage(msg);
					}else {
						if (mLoadingBitmap != null || defaultIconId != -1 ) {
							handler.obtainMessage(LOAD_DEFAULT_BITMAP, imageview).sendToTarget();
						}
					}
				} catch (Exception e) {
					YYIMLogger.d(e);
				}
			}
		}.start();
	}

	/**
	 * Runs on the calling thread with no handler post, and uses only mLoadingBitmap, never
	 * defaultIconId.
	 */
	public void onFailure(Object respObject, Object data) {
		if (respObject == null || !(respObject instanceof ImageView)){
			return;
		}
		ImageView imageview = (ImageView) respObject;
		if(mLoadingBitmap != null){
			setImageBitmap(imageview, mLoadingBitmap);
		}
	}
	
	public void setLoadingImage(Bitmap bitmap){
		this.mLoadingBitmap = bitmap;
	}
	
	public void setLoadingImage(int id){
	    this.defaultIconId = id;
	}
	
	@Deprecated
	public void setLoadingImage(Context context, int resId){
		this.mLoadingBitmap = BitmapFactory.decodeResource(context.getResources(),
				resId);
	}
	
	protected abstract Bitmap createBitmapFromByte(byte[] data);

	private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		if (imageView != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
	
	private void setImageBitmap(ImageView imageView, int id) {
		if (imageView != null) {
			imageView.setImageResource(id);
		}
	}
	
	private class BitmapHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case LOAD_DEFAULT_BITMAP:
			    if (defaultIconId != -1) {
			        setImageBitmap((ImageView) msg.obj, defaultIconId);
                } else {
                    setImageBitmap((ImageView) msg.obj, mLoadingBitmap);
                }
				break;
			case LOAD_SPECIAL_BITMAP:
				ImageView imageView = (ImageView) msg.obj;
				Object latest = mLatestData.get(imageView);
				// Example: a view requests A, then B; A's bitmap arrives last, latest is B, so A
				// is dropped. A view with no entry accepts any bitmap.
				if (latest != null && !latest.equals(msg.getData().getString(IMAGE_URL))) {
					break;
				}
				// The tag records the shown URL, so a later onSuccess with the same data returns
				// early.
				imageView.setTag(msg.getData().getString(IMAGE_URL));
				setImageBitmap(imageView, (Bitmap)msg.getData().getParcelable(BITMAP));
				break;
			default:
				break;
			}
		}
	}
}
