/*
 * Builds and holds one BitmapCacheWork whose loader decodes a path or address through
 * BitmapUtils.loadBitmap to a square pixel size derived from sizeDp, with a disk level only for
 * network images. loadFromCache creates that worker on first use, so field values set after that
 * point do not reach it. An empty path bypasses the worker and fills the view directly.
 */
package com.lantano.chat.util.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lantano.chat.util.common.DensityUtil;
import com.lantano.sns.im.cache.BaseFileCache;
import com.lantano.sns.im.cache.bitmap.BitmapCacheWork;
import com.lantano.sns.im.cache.bitmap.BitmapCallBackHandler;
import com.lantano.sns.im.cache.bitmap.ProcessBitmapHandler;

/**
 * 缩略图缓存加载（IM 的 BitmapCacheWork：内存 → 磁盘 → 读取并缩放）。Images are decoded to about
 * sizeDp on a side. A view shows the path it last loaded as its tag, so a row that wants the same
 * path decoded again clears the tag first.
 */
public class BitmapCacheManager {

    private Context context;
    /** 是否网络图片；本地图片只做内存缓存 */
    private boolean network;
    /** 默认图，0 表示无 */
    private int defaultImage;
    /** 缩放边长(dp) */
    private int sizeDp;
    private BitmapCacheWork cacheWork;

    public BitmapCacheManager(Context context, boolean network, int defaultImage, int sizeDp) {
        this.context = context;
        this.network = network;
        this.defaultImage = defaultImage;
        this.sizeDp = sizeDp;
    }

    /**
     * 默认图，在 generateBitmapCacheWork 之前设置
     */
    public void setDefaultImage(int defaultImage) {
        this.defaultImage = defaultImage;
    }

    public BitmapCacheWork generateBitmapCacheWork() {
        // Converted once here and captured by the loader below, so each decode asks for this same
        // pixel size until the worker is rebuilt.
        final int size = DensityUtil.dip2px(context, sizeDp);
        // Each call replaces the worker held in cacheWork.
        cacheWork = new BitmapCacheWork(context);
        BaseFileCache.CacheParams params = new BaseFileCache.CacheParams(context, "BitmapCache");
        params.diskCacheEnabled = network;
        cacheWork.setBitmapCache(params);
        BitmapCallBackHandler callBackHandler = new BitmapCallBackHandler() {
            @Override
            protected Bitmap createBitmapFromByte(byte[] data) {
                return BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        };
        // The loading image is fixed here; a later setDefaultImage only affects the empty-path
        // case in loadFromCache.
        if (defaultImage != 0) {
            callBackHandler.setLoadingImage(defaultImage);
        }
        cacheWork.setCallBackHandler(callBackHandler);
        cacheWork.setProcessDataHandler(new ProcessBitmapHandler() {
            @Override
            protected Bitmap processBitmap(Object data) {
                // The key is the String path passed by loadFromCache, so the cast holds for loads
                // made through this class.
                return BitmapUtils.loadBitmap((String) data, size);
            }

            @Override
            protected Bitmap onError(Object data) {
                return null;
            }

            @Override
            public void initDiskCacheInternal() {
            }

            @Override
            public void clearCacheInternal() {
            }

            @Override
            public void flushCacheInternal() {
            }

            @Override
            public void closeCacheInternal() {
            }
        });
        cacheWork.initDiskCache();
        return cacheWork;
    }

    /**
     * 加载图片：本地路径、网络地址或附件ID。An empty path shows the default image.
     */
    public void loadFromCache(String path, ImageView imageView) {
        // Lazy creation lets setDefaultImage be called after construction but before the first
        // load.
        if (cacheWork == null) {
            generateBitmapCacheWork();
        }
        if (TextUtils.isEmpty(path)) {
            imageView.setTag(null);
            if (defaultImage != 0) {
                imageView.setImageResource(defaultImage);
            } else {
                // With no default image, the view is left empty rather than keeping a recycled
                // row's old picture.
                imageView.setImageDrawable(null);
            }
            return;
        }
        cacheWork.loadFromCache(path, imageView);
    }
}
