/*
 * Stores byte arrays by string key in an optional size-bounded memory LRU and, when enabled, as
 * one file per key. Writes go to both levels at once; a disk read is copied into memory so the
 * next lookup is a memory hit. Memory settings are read once in the constructor, while the disk
 * switch and directory are read on every call.
 */
package com.lantano.sns.im.cache;

import android.content.Context;
import android.util.LruCache;

import com.lantano.sns.im.log.YYIMLogger;
import com.lantano.sns.im.util.common.MD5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 两级字节缓存：内存LRU和磁盘文件。Disk entries are files named by the MD5 of the key under the
 * app's cache dir; the disk level is off when disabled or when the params had no context.
 */
public class BaseFileCache {

    private static final String TAG = BaseFileCache.class.getSimpleName();

    private final CacheParams params;
    private LruCache<String, byte[]> memCache;

    public static class CacheParams {
        public File diskCacheDir;
        /** 内存缓存大小，字节 */
        public int memCacheSize = 4 * 1024 * 1024;
        public boolean memoryCacheEnabled = true;
        public boolean diskCacheEnabled = true;

        public CacheParams(Context context, String uniqueName) {
            // A null context leaves no directory, which turns the disk level off for every call.
            diskCacheDir = context == null ? null : new File(context.getCacheDir(), uniqueName);
        }
    }

    public BaseFileCache(CacheParams params) {
        this.params = params;
        if (params.memoryCacheEnabled) {
            memCache = new LruCache<String, byte[]>(params.memCacheSize) {
                @Override
                protected int sizeOf(String key, byte[] value) {
                    // Sizing by array length makes the limit a byte count, e.g. a 1 MiB entry uses
                    // a quarter of the default 4 MiB.
                    return value.length;
                }
            };
        }
    }

    private File diskFile(String key) {
        if (!params.diskCacheEnabled || params.diskCacheDir == null) {
            return null;
        }
        // Hashing the key gives a flat, fixed-length file name even for keys that contain slashes.
        return new File(params.diskCacheDir, MD5Util.getMd5Str(key));
    }

    public void addToCache(String key, byte[] data) {
        if (key == null || data == null) {
            return;
        }
        if (memCache != null) {
            // The memory entry stays even if the disk write below fails; that failure is only
            // logged.
            memCache.put(key, data);
        }
        File file = diskFile(key);
        if (file == null) {
            return;
        }
        FileOutputStream output = null;
        try {
            // Creating the directory here lets writes work even if initDiskCache has not run yet.
            file.getParentFile().mkdirs();
            output = new FileOutputStream(file);
            output.write(data);
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
        } finally {
            try {
                if (output != null) output.close();
            } catch (Exception ignored) {
            }
        }
    }

    public byte[] getFromMemCache(String key) {
        return memCache == null || key == null ? null : memCache.get(key);
    }

    /**
     * A disk hit is put into the memory cache too.
     */
    public byte[] getFromDiskCache(String key) {
        File file = key == null ? null : diskFile(key);
        if (file == null || !file.isFile()) {
            return null;
        }
        FileInputStream input = null;
        try {
            input = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int offset = 0;
            int len;
            // read may return fewer bytes than asked for, so the loop continues until the array is
            // full or the stream ends.
            while (offset < data.length && (len = input.read(data, offset, data.length - offset)) > 0) {
                offset += len;
            }
            if (memCache != null) {
                memCache.put(key, data);
            }
            return data;
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
            // Any read error is treated as a miss.
            return null;
        } finally {
            try {
                if (input != null) input.close();
            } catch (Exception ignored) {
            }
        }
    }

    public void initDiskCache() {
        if (params.diskCacheEnabled && params.diskCacheDir != null) {
            params.diskCacheDir.mkdirs();
        }
    }

    /**
     * 清空内存和磁盘缓存
     */
    public void clearCache() {
        if (memCache != null) {
            memCache.evictAll();
        }
        File[] files = params.diskCacheEnabled && params.diskCacheDir != null ? params.diskCacheDir.listFiles() : null;
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public void close() {
        // Only memory is released; disk files remain for a later instance.
        if (memCache != null) {
            memCache.evictAll();
        }
    }
}
