/*
 * Reads and writes the recent-chat table through YZIMDBHandler, always filtering by the current
 * user's full id from selfId(). There are two write paths: insertOrUpdateRecentChat folds one live
 * message into the row, while insertOrUpdataRecentChat applies a server digest that carries
 * versions instead of counts. Both read the existing row and then update or insert inside one
 * synchronous transaction. The queries build YYRecentChat objects from cursors, and the counter
 * queries read a single int.
 */
package com.lantano.sns.im.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.lantano.sns.im.core.YYIMDBNotifier;
import com.lantano.sns.im.core.YYIMSessionManager;
import com.lantano.sns.im.db.table.RecentMessageDBTable;
import com.lantano.sns.im.db.table.YZIMDBHandler;
import com.lantano.sns.im.entity.YYChatExtra;
import com.lantano.sns.im.entity.YYChatGroupExtra;
import com.lantano.sns.im.entity.YYMessage;
import com.lantano.sns.im.entity.YYRecentChat;
import com.lantano.sns.im.util.JUMPHelper;
import com.lantano.sns.im.util.common.YZDbUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近会话表辅助类。One row per chat of the current user (self_id, group_chat_id), holding the
 * chat's last message, its unread count (newmsg_count), unread @ count (ISAT) and the top / mute
 * flags. Chat ids may be passed bare or full.
 */
public class RecentDBHelper {

    /**
     * Both placeholders take full ids, which is why every caller goes through chatArgs.
     */
    private static final String WHERE_CHAT = "self_id=? and group_chat_id=?";

    private static RecentDBHelper instance = new RecentDBHelper();

    private RecentDBHelper() {
    }

    /**
     * Package-private, so only code in this package gets the instance.
     */
    static RecentDBHelper getInstance() {
        return instance;
    }

    private static String selfId() {
        // Read on each call, so a change of logged-in user is picked up without resetting the
        // singleton.
        return JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
    }

    private static String[] chatArgs(String chatId) {
        return new String[]{selfId(), JUMPHelper.getFullId(chatId)};
    }

    public void insertOrUpdateRecentChat(YYMessage message) {
        insertOrUpdateRecentChat(message, true);
    }

    /**
     * Makes the message the last message of its chat. An incoming message with status 0 (unread)
     * adds one to the unread count, and one to the @ count when it @s me; the same pid is not
     * counted twice. A message older than the stored last message only changes the counters. A new
     * row takes the top / mute flags from the chat's extra settings.
     */
    public void insertOrUpdateRecentChat(final YYMessage message, boolean notify) {
        // whole in a transaction, not under a lock: the digest holds the database while it writes here
        YZIMDBHandler.getInstance().executeTransactionSync(new Runnable() {
            @Override
            public void run() {
                // The query and the following update or insert run in one transaction, so no other
                // writer can change the row between them.
                writeLastMessage(message);
            }
        });
        if (notify) {
            // Sent after the transaction returns, so listeners that re-query see the committed
            // row.
            YYIMDBNotifier.getInstance().notifyRecentChatChange();
        }
    }

    private void writeLastMessage(YYMessage message) {
        String chatId = message.getChatGroupId();
        // A null direction or status counts as read.
        boolean unread = message.getDirection() != null && message.getDirection() == 0
                && message.getStatus() != null && message.getStatus() == 0;
        boolean at = unread && message.isAT();
        ContentValues values = message.toRCContentValues();
        Cursor cursor = null;
        try {
            cursor = YZIMDBHandler.getInstance().query(RecentMessageDBTable.CONTENT_URI,
                    RecentMessageDBTable.ALL_COLUMNS, WHERE_CHAT, chatArgs(chatId), null);
            if (cursor.moveToFirst()) {
                boolean samePid = message.getPid() != null && message.getPid().equals(YZDbUtil.getString(cursor, "pid"));
                // An older message keeps the stored last message: values becomes empty, so only
                // the counters below are written. Example: stored date 200, message date 150 gives
                // empty values, then only newmsg_count and ISAT.
                if (message.getDate() != null && message.getDate() < YZDbUtil.getLong(cursor, "date")) {
                    values = new ContentValues();
                }
                // The same pid seen again leaves the counters as they are; removing ISAT keeps the
                // message's own @ flag from overwriting the stored @ count.
                if (samePid) {
                    values.remove("ISAT");
                } else {
                    // The counters are read from the row and incremented here inside the
                    // transaction, e.g. a stored 3 plus one unread message writes 4.
                    values.put("newmsg_count", YZDbUtil.getInt(cursor, "newmsg_count") + (unread ? 1 : 0));
                    values.put("ISAT", YZDbUtil.getInt(cursor, "ISAT") + (at ? 1 : 0));
                    if (at) {
                        values.put("last_at_session_version", message.getSessionVersion());
                    }
                }
                // An older message with the same pid leaves values empty, and an update with no
                // columns is skipped.
                if (values.size() > 0) {
                    YZIMDBHandler.getInstance().update(RecentMessageDBTable.CONTENT_URI, values, WHERE_CHAT, chatArgs(chatId));
                }
            } else {
                values.put("newmsg_count", unread ? 1 : 0);
                values.put("ISAT", at ? 1 : 0);
                // A new row starts its counters from this one message alone, each at 1 or 0.
                values.put("last_at_session_version", at ? message.getSessionVersion() : 0L);
                putChatSettings(message, values);
                YZIMDBHandler.getInstance().insert(RecentMessageDBTable.CONTENT_URI, values);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Group chats also copy the assistant-collect flag; when no extra row exists, these columns
     * are left out of values.
     */
    private void putChatSettings(YYMessage message, ContentValues values) {
        if (message.isGroupChat()) {
            YYChatGroupExtra extra = YZIMDBManager.chatGroup().queryChatGroupExtra(message.getChatGroupId());
            if (extra != null) {
                values.put("is_top", extra.getChatTop());
                values.put("is_nodistub", extra.getChatDisturb());
                values.put("is_collect_to_assistant", extra.getCollectToAssistant());
            }
        } else {
            YYChatExtra extra = YZIMDBManager.chat().queryChatExtra(message.getChatGroupId());
            if (extra != null) {
                values.put("is_top", extra.getChatTop());
                values.put("is_nodistub", extra.getChatDisturb());
            }
        }
    }

    /**
     * Applies one chat of the server's digest: its last message, the session version and my read
     * version. The unread count is the number of versions after my read version (0 when the last
     * message is mine). Returns false, writing nothing, when the stored row is already at a later
     * session version or has the same session and read versions.
     */
    public boolean insertOrUpdataRecentChat(final YYMessage message, final long readedVersion, final long sessionVersion) {
        final boolean[] written = new boolean[1];
        YZIMDBHandler.getInstance().executeTransactionSync(new Runnable() {
            @Override
            public void run() {
                written[0] = writeDigest(message, readedVersion, sessionVersion);
            }
        });
        // The one-element array carries the Runnable's result out, since a captured local must be
        // effectively final.
        return written[0];
    }

    private boolean writeDigest(YYMessage message, long readedVersion, long sessionVersion) {
        String chatId = message.getChatGroupId();
        // Example: session version 12 and read version 9 give 3 unread; read version 14 against
        // session 12 clamps to 0; an outgoing last message (direction 1) gives 0.
        int unread = message.getDirection() != null && message.getDirection() == 1 ? 0
                : (int) Math.max(0, sessionVersion - readedVersion);
        ContentValues values = message.toRCContentValues();
        values.put("SESSION_VERSION", sessionVersion);
        values.put("last_readed_session_version", readedVersion);
        values.put("newmsg_count", unread);
        Cursor cursor = null;
        try {
            cursor = YZIMDBHandler.getInstance().query(RecentMessageDBTable.CONTENT_URI,
                    RecentMessageDBTable.ALL_COLUMNS, WHERE_CHAT, chatArgs(chatId), null);
            if (cursor.moveToFirst()) {
                long localVersion = YZDbUtil.getLong(cursor, "SESSION_VERSION");
                // Example: local 13 against digest 12 is stale; equal session versions with an
                // equal read version mean nothing changed. Equal session versions with a new read
                // version still write.
                if (localVersion > sessionVersion || (localVersion == sessionVersion
                        && YZDbUtil.getLong(cursor, "last_readed_session_version") == readedVersion)) {
                    // Returning inside try still runs finally, so the cursor is closed.
                    return false;
                }
                // The digest carries no @ count: the stored one is kept while unread messages remain.
                values.put("ISAT", unread > 0 ? YZDbUtil.getInt(cursor, "ISAT") : 0);
                YZIMDBHandler.getInstance().update(RecentMessageDBTable.CONTENT_URI, values, WHERE_CHAT, chatArgs(chatId));
            } else {
                // A new row can only know whether the last message itself @s me, so the @ count
                // starts at 0 or 1.
                values.put("ISAT", unread > 0 && message.isAT() ? 1 : 0);
                putChatSettings(message, values);
                YZIMDBHandler.getInstance().insert(RecentMessageDBTable.CONTENT_URI, values);
            }
            return true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void updateRecentChat(String chatId, ContentValues values) {
        updateRecentChat(chatId, values, true);
    }

    /**
     * Listeners are told only when a row changed.
     */
    public void updateRecentChat(String chatId, ContentValues values, boolean notify) {
        int rows = YZIMDBHandler.getInstance().update(RecentMessageDBTable.CONTENT_URI, values, WHERE_CHAT, chatArgs(chatId));
        // rows is the update count, 0 when the chat has no row; no row is created here.
        if (notify && rows > 0) {
            YYIMDBNotifier.getInstance().notifyRecentChatChange();
        }
    }

    /**
     * 某会话的最近会话，不存在时返回null
     */
    public YYRecentChat queryRecentChat(String chatId) {
        List<YYRecentChat> list = query(RecentMessageDBTable.CONTENT_URI, RecentMessageDBTable.ALL_COLUMNS,
                WHERE_CHAT, chatArgs(chatId), null);
        // Only the first matching row is returned.
        return list.isEmpty() ? null : list.get(0);
    }

    public YYRecentChat queryRecentChatById(String chatId) {
        return queryRecentChat(chatId);
    }

    /**
     * 当前用户的全部最近会话，置顶的在前，其余按最后消息时间倒序
     */
    public List<YYRecentChat> queryRecentChat() {
        // is_top DESC puts flag 1 ahead of 0; within each group newer dates come first.
        return query(RecentMessageDBTable.CONTENT_URI, RecentMessageDBTable.ALL_COLUMNS,
                "self_id=?", new String[]{selfId()}, "is_top DESC, date DESC");
    }

    /**
     * 属于某公众号分组（pub_account.agroup）的最近会话
     */
    public List<YYRecentChat> queryRecentChatByGroup(String group) {
        // Recent-chat columns are qualified through tableColumn so they stay unambiguous in the
        // join with pub_account.
        return query(RecentMessageDBTable.CONTENT_JOIN_RECENTCHAT_URI, RecentMessageDBTable.LEFT_JOIN_PUBACCOUNT_COLUMNS,
                RecentMessageDBTable.tableColumn("self_id") + "=? and pub_account.agroup=?",
                new String[]{selfId(), group}, RecentMessageDBTable.tableColumn("date") + " DESC");
    }

    private List<YYRecentChat> query(Uri uri, String[] projection, String selection, String[] args, String order) {
        List<YYRecentChat> list = new ArrayList<YYRecentChat>();
        Cursor cursor = null;
        try {
            cursor = YZIMDBHandler.getInstance().query(uri, projection, selection, args, order);
            // Each row becomes a YYRecentChat while the cursor is open; the list is empty, not
            // null, when nothing matches.
            while (cursor.moveToNext()) {
                list.add(new YYRecentChat(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 全部会话的未读消息总数
     */
    public int queryNewMessageCount() {
        // The sum is computed in SQL over all of the user's rows in one aggregate query.
        return queryInt("sum(newmsg_count)", "self_id=?", new String[]{selfId()});
    }

    /**
     * 某会话的未读消息数
     */
    public int queryNewMessageCount(String chatId) {
        return queryInt("newmsg_count", WHERE_CHAT, chatArgs(chatId));
    }

    /**
     * 有未读消息的会话数
     */
    public int queryNewNotifyUserCount() {
        return queryInt("count(*)", "self_id=? and newmsg_count>0", new String[]{selfId()});
    }

    private int queryInt(String column, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = YZIMDBHandler.getInstance().query(RecentMessageDBTable.CONTENT_URI, new String[]{column}, selection, args, null);
            // No row gives 0, e.g. queryNewMessageCount(chatId) for a chat that has no recent row.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
