/*
 * Reads the session user's rows in the combine-message table, grouped by a parent id (pid),
 * through YZIMDBHandler. Rows are scoped with YYIMSessionManager.getFullUserId, and the shared
 * instance is reached through YZIMDBManager.specialData(). Both queries catch every exception and
 * return whatever was read before it.
 */
package com.lantano.sns.im.db;

import android.database.Cursor;

import com.lantano.sns.im.core.YYIMSessionManager;
import com.lantano.sns.im.db.table.CombineMessageDBTable;
import com.lantano.sns.im.db.table.YZIMDBHandler;
import com.lantano.sns.im.entity.message.YYCombineMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 包含一些特殊的数据类型的查询方法
 */
public class SpecialDataDBHelper {
    private static final String TAG = SpecialDataDBHelper.class.getSimpleName();

    private static SpecialDataDBHelper instance = new SpecialDataDBHelper();

    static SpecialDataDBHelper getInstance() {
        return instance;
    }

    private SpecialDataDBHelper() {
    }

    /**
     * Returns every child message under pid for the session user, in ascending dateline order. It
     * returns an empty list when none match.
     */
    public List<YYCombineMessage> queryCombineMessages(String pid) {
        List<YYCombineMessage> msgList = new ArrayList<YYCombineMessage>();
        Cursor cursor = null;
        try {
            cursor = YZIMDBHandler.getInstance().query(
                    CombineMessageDBTable.CONTENT_URI,
                    CombineMessageDBTable.ALL_COLUMNS,
                    "pid" + "=? and " + "user_id" + " =?",

                    new String[]{
                            pid,
                            YYIMSessionManager.getInstance().getFullUserId()
                    },
                    "dateline"
            );
            // If a row fails to parse, the loop stops there, and rows parsed earlier stay in the
            // list.
            while (cursor.moveToNext()) {
                YYCombineMessage combineMessage = new YYCombineMessage(cursor);
                msgList.add(combineMessage);
            }
        } catch (Exception e) {
            // 查询出错时返回已读取的结果
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return msgList;
    }

    /**
     * Returns the message with this id under pid, or null when there is none or the query fails.
     */
    public YYCombineMessage queryCombineMessage(String pid, String id) {
        YYCombineMessage combineMessage = null;
        Cursor cursor = null;
        try {
            cursor = YZIMDBHandler.getInstance().query(
                    CombineMessageDBTable.CONTENT_URI,
                    CombineMessageDBTable.ALL_COLUMNS,
                    "pid" + "=? and " + "user_id" + " =?" + " and " + "id" + " =?",
                    new String[]{
                            pid,
                            YYIMSessionManager.getInstance().getFullUserId(),
                            id
                    },
                    "dateline"
            );
            // When several rows match, each replaces the last, so the row with the latest dateline
            // is returned.
            while (cursor.moveToNext()) {
                combineMessage = new YYCombineMessage(cursor);
            }
        } catch (Exception e) {
            // 查询出错时返回已读取的结果
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return combineMessage;
    }
}
