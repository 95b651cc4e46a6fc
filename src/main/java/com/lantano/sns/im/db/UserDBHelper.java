/*
 * Loads user profiles, trying YYIMEntityCacheManager first and then the user table, and manages a
 * user-tag table keyed by jid alone, with no owner column. queryUser never returns null: on a miss
 * it builds a placeholder. A user loaded from the database is not put into the cache here;
 * updateUserOnMemery is the method that writes to the cache, and it writes nothing to the
 * database.
 */
package com.lantano.sns.im.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.lantano.sns.im.cache.YYIMEntityCacheManager;
import com.lantano.sns.im.db.table.UserDBTable;
import com.lantano.sns.im.db.table.UserTagDBTable;
import com.lantano.sns.im.db.table.YZIMDBHandler;
import com.lantano.sns.im.entity.YYUser;
import com.lantano.sns.im.util.JUMPHelper;
import com.lantano.sns.im.util.common.YZDbUtil;

import java.util.ArrayList;
import java.util.List;

public class UserDBHelper {
    private static final String TAG = UserDBHelper.class.getSimpleName();

    private static UserDBHelper instance = new UserDBHelper();

    static UserDBHelper getInstance() {
        return instance;
    }

    private UserDBHelper() {
    }

    public YYUser queryUser(String userId) {
        // The cache is checked first; the database is queried only when the cache has no entry and
        // the id is not "0".
        YYUser user = YYIMEntityCacheManager.getInstance().safeGetUserCache(userId);
        if(!userId.equals("0") && user == null) {
            Cursor cursor = null;
            try {
                cursor = YZIMDBHandler.getInstance().query(UserDBTable.CONTENT_URI, UserDBTable.ALL_COLUMNS, "jid" + "=?", new String[]{JUMPHelper.getFullId(userId)}, null);
                if (cursor.moveToFirst()) {
                    user = new YYUser(cursor);
                    // Replaces the loaded user's tags with the rows from the user-tag table.
                    addUserTag(user);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // On a cache and database miss, or for id "0", the caller gets a new YYUser with only the
        // id set.
        if(user == null) {
            user = new YYUser();
            user.setUserId(userId);
        }
        return user;
    }

    public void updateUserOnMemery(YYUser user) {
        // A null user or one with an empty id is ignored, so nothing is cached under an empty key.
        if(user == null || TextUtils.isEmpty(user.getId())) {
            return;
        }

        // The user is cached under user.getId(), while queryUser looks the cache up by the id it
        // is given.
        YYIMEntityCacheManager.getInstance().cache(YYIMEntityCacheManager.CacheType.user, user.getId(), user);
    }

    public void delUserTag(String jid) {
        // Removes every tag row for this jid, across all owners, since the table has no user
        // column.
        YZIMDBHandler.getInstance().delete(UserTagDBTable.CONTENT_URI, "jid" + " =?", new String[]{JUMPHelper.getFullId(jid)});
    }

    public void delUserTag(String jid, String tag) {
        YZIMDBHandler.getInstance().delete(UserTagDBTable.CONTENT_URI, "jid" + " =? and " + "user_tag" + " =?", new String[]{JUMPHelper.getFullId(jid), tag});
    }

    private ContentValues buildUserTagValue(String jid, String tag) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("jid", JUMPHelper.getFullId(jid));
        contentValues.put("user_tag", tag);
        return contentValues;
    }

    /**
     * Inserts one (jid, tag) row without checking for duplicates.
     */
    public void addUserTag(String jid, String tag) {
            YZIMDBHandler.getInstance().insert(UserTagDBTable.CONTENT_URI, buildUserTagValue(jid, tag));
    }

    /**
     * Sets the user's tags to every row stored for their jid, sorted by tag text; the list is
     * empty when there are none.
     */
    public void addUserTag(YYUser user) {
        Cursor cursor = null;
        try {
            cursor = YZIMDBHandler.getInstance().query(
                    UserTagDBTable.CONTENT_URI,
                    UserTagDBTable.REQUIRED_COLUMNS,
                    "jid" + " =?",
                    new String[]{
                            JUMPHelper.getFullId(user.getUserId())
                    },
                    "user_tag"
            );
            List<String> tags = new ArrayList<String>();
            while (cursor.moveToNext()) {
                tags.add(YZDbUtil.getString(cursor, "user_tag"));
            }
            user.setTags(tags);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
    }
}
