/*
 * Process-wide in-memory store of user, group and public-account entities, with one thread-safe
 * map per CacheType created up front in the constructor. Every method that takes an id reduces it
 * with JUMPHelper.getBareId before touching the map, so callers may pass either form. The typed
 * getters go through safeGet, which checks the stored object's class instead of casting blindly.
 */
package com.lantano.sns.im.cache;

import android.text.TextUtils;

import com.lantano.sns.im.entity.YYChatGroup;
import com.lantano.sns.im.entity.YYPubAccount;
import com.lantano.sns.im.entity.YYUser;
import com.lantano.sns.im.util.JUMPHelper;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用户、群组、公众号实体的内存缓存。Entries are keyed by bare id, so a full id
 * ("id.appKey.etpKey") finds the entry cached under its bare id. Empty ids are ignored. The safeGet
 * methods return null for a miss or an entry of another class.
 */
public class YYIMEntityCacheManager {

    public enum CacheType {
        user, chatgroup, pubaccount
    }

    private static final YYIMEntityCacheManager instance = new YYIMEntityCacheManager();

    /**
     * Only read after construction, so the plain EnumMap needs no lock; concurrent access is left
     * to each inner ConcurrentHashMap, which also rejects null keys and values, hence the guards
     * in cache.
     */
    private final Map<CacheType, Map<String, Object>> caches = new EnumMap<CacheType, Map<String, Object>>(CacheType.class);

    private YYIMEntityCacheManager() {
        for (CacheType type : CacheType.values()) {
            caches.put(type, new ConcurrentHashMap<String, Object>());
        }
    }

    public static YYIMEntityCacheManager getInstance() {
        return instance;
    }

    public void cache(CacheType type, String id, Object entity) {
        if (!TextUtils.isEmpty(id) && entity != null) {
            caches.get(type).put(JUMPHelper.getBareId(id), entity);
        }
    }

    public void clear(CacheType type, String id) {
        if (!TextUtils.isEmpty(id)) {
            caches.get(type).remove(JUMPHelper.getBareId(id));
        }
    }

    /**
     * 清空全部缓存（退出登录时）
     */
    public void release() {
        for (Map<String, Object> cache : caches.values()) {
            cache.clear();
        }
    }

    private <T> T safeGet(CacheType type, String id, Class<T> clazz) {
        // An empty id skips the lookup. Example: a YYUser cached under chatgroup fails isInstance
        // for YYChatGroup and gives null, not a ClassCastException.
        Object entity = TextUtils.isEmpty(id) ? null : caches.get(type).get(JUMPHelper.getBareId(id));
        return clazz.isInstance(entity) ? clazz.cast(entity) : null;
    }

    public YYUser safeGetUserCache(String id) {
        return safeGet(CacheType.user, id, YYUser.class);
    }

    public YYChatGroup safeGetChatGroupCache(String id) {
        return safeGet(CacheType.chatgroup, id, YYChatGroup.class);
    }

    public YYPubAccount safeGetPubAccountCache(String id) {
        return safeGet(CacheType.pubaccount, id, YYPubAccount.class);
    }
}
