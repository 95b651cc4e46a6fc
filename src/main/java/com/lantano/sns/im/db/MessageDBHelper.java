/*
 * Persists chat messages for the signed-in user and reads them back, sending change notifications
 * after writes. Every query and most updates filter on self_id, set to the session user's full id.
 * The read queries that check isAnonymous use a fixed anonymous id instead. Inserts go through
 * YZIMDBHandler and can also refresh the recent-chat table through RecentDBHelper. After a write,
 * the code calls YYIMDBNotifier so listeners can react. Read methods open a cursor, turn each row
 * into a YYMessage and close the cursor in a finally block, even when building a row throws.
 */
package com.lantano.sns.im.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.lantano.sns.im.core.YYIMDBNotifier;
import com.lantano.sns.im.core.YYIMSessionManager;
import com.lantano.sns.im.db.table.CombineMessageDBTable;
import com.lantano.sns.im.db.table.MessageDBTable;
import com.lantano.sns.im.db.table.RecentMessageDBTable;
import com.lantano.sns.im.db.table.YZIMDBHandler;
import com.lantano.sns.im.entity.YYMessage;
import com.lantano.sns.im.entity.YYMessageContent;
import com.lantano.sns.im.entity.YYRecentChat;
import com.lantano.sns.im.entity.message.YYCombineMessage;
import com.lantano.sns.im.log.YYIMLogger;
import com.lantano.sns.im.util.JUMPHelper;
import com.lantano.sns.im.util.common.YZDbUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 1、封装具体的数据库对象 2、协调事物数据处理 3、通知数据更新
 */

public class MessageDBHelper {

    private static final String TAG = MessageDBHelper.class.getSimpleName();

    /**
     * Created eagerly when the class loads and shared by every caller; the private constructor
     * prevents other instances.
     */
    private static MessageDBHelper instance = new MessageDBHelper();

    private MessageDBHelper() {

    }

    /**
     * Package-private, so only classes in this package can get the helper this way.
     */
    static MessageDBHelper getInstance() {
        return instance;
    }


    /**
     * 新增一条消息到数据库
     *
     * @param message
     * @return
     */
    public Uri addMessageToDB(YYMessage message) {
        // Delegates with isNeedNotifFaceView set to true, which also turns on the recent-chat
        // refresh through the next overload.
        return this.addMessageToDB(message, true);
    }

    /**
     * 新增一条消息到数据库
     *
     * @param message
     * @return
     */
    public Uri addMessageToDB(YYMessage message, boolean isNeedNotifFaceView) {
        // Keeps the recent-chat refresh on by default; only the three-argument form can skip it.
        return this.addMessageToDB(message, isNeedNotifFaceView, true);
    }

    /**
     * 新增一条消息到数据库
     *
     * @param message
     * @return
     */
    public Uri addMessageToDB(YYMessage message, boolean isNeedNotifFaceView, boolean isNeedRefreshRecntChat) {

        // The message row goes in first, so the child rows, the recent-chat update and the
        // notification below all follow a stored parent.
        Uri uri = YZIMDBHandler.getInstance().insert(MessageDBTable.CONTENT_URI, message.toContentValues());

        //插入合并消息的所有事物消息
        if (message.getType().intValue() == 15) {
            // Type 15 is the combined-message case in the comment above; its child messages are
            // stored with the parent's pid so they can be found from it.
            insertCombineMessages(message.getChatContent(), message.getPid());
        }
        // Receives the same notify flag, so the recent-chat helper can decide whether to notify as
        // well.
        if (isNeedRefreshRecntChat) {
            //新增或更新数据到最新会话列表
            RecentDBHelper.getInstance().insertOrUpdateRecentChat(message, isNeedNotifFaceView);
        }
        if (isNeedNotifFaceView) {
            // Reads the row back by pid rather than passing the in-memory object, so listeners get
            // the stored version. The value is null if no row matches that pid for the current
            // self_id.
            YYIMDBNotifier.getInstance().notifyMessageInsert(this.queryMessageByPid(message.getPid()));
        }
        return uri;
    }

    /**
     * 插入合并消息的所有事物消息
     *
     * @param message
     * @param pid
     */
    public void insertCombineMessages(final YYMessageContent message, final String pid) {
        // A null child list writes nothing and sends no combine-message notification.
        if (message.getMessages() != null) {
            // The synchronous transaction runs all child inserts as one unit, so the method
            // returns only after they are written.
            YZIMDBHandler.getInstance().executeTransactionSync(new Runnable() {
                @Override
                public void run() {
                    for (YYCombineMessage msg : message.getMessages()) {
                        // Each child's pid is overwritten with the parent's pid before insertion;
                        // any pid it already held is replaced.
                        msg.setPid(pid);
                        YZIMDBHandler.getInstance().insert(CombineMessageDBTable.CONTENT_URI,
                                msg.toContentValue());
                    }
                    // Sent once, inside the transaction body, after the last child insert rather
                    // than after each one.
                    YYIMDBNotifier.getInstance().notifyCombineMessage();
                }
            });
        }
    }



    /**
     * 根据pid消息ID查询消息
     *
     * @param pid
     * @return
     */
    public YYMessage queryMessageByPid(String pid) {

        String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        if (YYIMSessionManager.getInstance().isAnonymous()) {
            // In an anonymous session, the match is on this fixed self_id rather than the user's
            // full id.
            userId = "anonymousUserId/ANONYMOUS";
        }
        Cursor cursor = null;
        try {
            cursor = YZIMDBHandler.getInstance().query(
                    MessageDBTable.CONTENT_URI, MessageDBTable.ALL_COLUMNS,
                    "pid =? and self_id =?",
                    new String[]{pid, userId}, null);
            // Only the first matching row is used; if none matches, the method returns null once
            // the cursor closes.
            if(cursor.moveToFirst()){
                return new YYMessage(cursor, true);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 根据_id消息ID查询消息
     *
     * @param _id
     * @return
     */
    public YYMessage queryMessageById(Integer _id) {
        // Here there is no anonymous substitution, so the id URI is combined with the real user's
        // full id.
        String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        Cursor cursor = null;
        try {
            cursor = YZIMDBHandler.getInstance().query(
                    MessageDBTable.getContentURI(_id), MessageDBTable.ALL_COLUMNS,
                    "self_id =?",
                    new String[]{userId}, null);
            if(cursor.moveToFirst()){
                return new YYMessage(cursor, false);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 查询会话中的所有消息
     *
     * @return
     */
    public List<YYMessage> getMessageByUser(String jid) {

        String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        if (YYIMSessionManager.getInstance().isAnonymous()) {
            userId = "anonymousUserId/ANONYMOUS";
        }
        Cursor cursor = null;
        List<YYMessage> messages = new ArrayList<YYMessage>();
        try {
            // Returns the whole conversation with no limit, oldest first. Rows with equal date are
            // ordered by _id, so the order is stable.
            cursor = YZIMDBHandler.getInstance().query(
                    MessageDBTable.CONTENT_URI_JOIN_EXTRA, MessageDBTable.ALL_COLUMNS_JOIN_EXTRA,
                    "self_id=? and " + MessageDBTable.tableColumn("group_chat_id") + "=?",
                    new String[]{userId, JUMPHelper.getFullId(jid)},
                    MessageDBTable.tableColumn("date") + "," + MessageDBTable.tableColumn("_id"));
            while (cursor.moveToNext()) {
                messages.add(new YYMessage(cursor, true));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messages;
    }

    /**
     * 查询会话中指定时间之后的所有消息
     *
     * @param jid
     * @param messageDate 消息的时间
     * @return
     */
    public List<YYMessage> getMessageByDate(String jid, long messageDate) {

        String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        if (YYIMSessionManager.getInstance().isAnonymous()) {
            userId = "anonymousUserId/ANONYMOUS";
        }

        Cursor cursor = null;

        List<YYMessage> messages = new ArrayList<YYMessage>();

        try {
            // The date bound is inclusive. With messageDate 1000, a row dated 1000 is returned and
            // one dated 999 is not.
            cursor = YZIMDBHandler.getInstance().query(
                    MessageDBTable.CONTENT_URI_JOIN_EXTRA, MessageDBTable.ALL_COLUMNS_JOIN_EXTRA,
                    "self_id=? and " + MessageDBTable.tableColumn("group_chat_id") + "=? and date >=?",
                    new String[]{userId, JUMPHelper.getFullId(jid), String.valueOf(messageDate)},
                    MessageDBTable.tableColumn("date") + "," + MessageDBTable.tableColumn("_id"));

            while (cursor.moveToNext()) {
                messages.add(new YYMessage(cursor, true));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messages;
    }

    /**
     * 查询会话中的所有图片消息
     *
     * @return
     */
    public List<YYMessage> queryImageMessage(String jid) {


        String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        if (YYIMSessionManager.getInstance().isAnonymous()) {
            userId = "anonymousUserId/ANONYMOUS";
        }

        Cursor cursor = null;

        List<YYMessage> messages = new ArrayList<YYMessage>();

        try {
            // Filters on the type value 8 and orders by date only, using the plain table URI
            // rather than the joined one.
            cursor = YZIMDBHandler.getInstance().query(
                    MessageDBTable.CONTENT_URI, MessageDBTable.ALL_COLUMNS,
                    "self_id=? and group_chat_id=? and type=?",
                    new String[]{userId, JUMPHelper.getFullId(jid), String.valueOf(8)},
                    MessageDBTable.tableColumn("date"));

            while (cursor.moveToNext()) {
                messages.add(new YYMessage(cursor, false));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messages;
    }

    /**
     * 查询会话中指定时间之后的所有消息
     *
     * @param jid
     * @param sessionVersion 会话时间
     * @return
     */
    public static List<YYMessage> queryMessages(String jid, long sessionVersion) {

        // Static, unlike the other queries, but it builds the same date-bounded, oldest-first
        // query as getMessageByDate.
        String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        if (YYIMSessionManager.getInstance().isAnonymous()) {
            userId = "anonymousUserId/ANONYMOUS";
        }

        Cursor cursor = null;

        List<YYMessage> messages = new ArrayList<YYMessage>();

        try {
            cursor = YZIMDBHandler.getInstance().query(
                    MessageDBTable.CONTENT_URI_JOIN_EXTRA, MessageDBTable.ALL_COLUMNS_JOIN_EXTRA,
                    "self_id=? and " + MessageDBTable.tableColumn("group_chat_id") + "=? and date >=?",
                    new String[]{userId, JUMPHelper.getFullId(jid), String.valueOf(sessionVersion)},
                    MessageDBTable.tableColumn("date") + "," + MessageDBTable.tableColumn("_id"));

            while (cursor.moveToNext()) {
                messages.add(new YYMessage(cursor, true));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messages;
    }

    /**
     * 查询指定类型消息
     *
     * @param jid
     * @return
     */
    public List<YYMessage> queryMessageByType(String jid, int type) {
        String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        if (YYIMSessionManager.getInstance().isAnonymous()) {
            userId = "anonymousUserId/ANONYMOUS";
        }
        Cursor cursor = null;
        List<YYMessage> messages = new ArrayList<YYMessage>();
        try {
            cursor = YZIMDBHandler.getInstance().query(
                    MessageDBTable.CONTENT_URI, MessageDBTable.ALL_COLUMNS,
                    "self_id=? and group_chat_id=? and type=?",
                    new String[]{userId, JUMPHelper.getFullId(jid), String.valueOf(type)},
                    MessageDBTable.tableColumn("date"));
            while (cursor.moveToNext()) {
                messages.add(new YYMessage(cursor, false));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messages;
    }

    /**
     * 查询会话中的消息
     *
     * @return
     */
    public List<YYMessage> queryMessages(String jid, int offset, int count) {

        // Returns one page of a conversation. offset counts back from the newest message.
        String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        if (YYIMSessionManager.getInstance().isAnonymous()) {
            userId = "anonymousUserId/ANONYMOUS";
        }

        Cursor cursor = null;

        List<YYMessage> messages = new ArrayList<YYMessage>();

        try {
            // Sorting newest-first before applying the limit picks the right window. Example:
            // offset 20 and count 10 skip the 20 newest rows and take the next 10 older ones.
            cursor = YZIMDBHandler.getInstance().query(
                    MessageDBTable.CONTENT_URI_JOIN_EXTRA, MessageDBTable.ALL_COLUMNS_JOIN_EXTRA,
                    "self_id=? and group_chat_id=?",
                    new String[]{userId, JUMPHelper.getFullId(jid)},
                    MessageDBTable.tableColumn("date") + " desc," + MessageDBTable.tableColumn("_id") + " desc limit " + String.valueOf(offset) + "," + String.valueOf(count));

            while (cursor.moveToNext()) {
                messages.add(new YYMessage(cursor, true));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The page is then re-sorted oldest-first, by date and then _id, so callers get the same
        // order as the unpaged queries.
        Collections.sort(messages, new Comparator<YYMessage>() {
            @Override
            public int compare(YYMessage left, YYMessage right) {
                int result = left.getDate().compareTo(right.getDate());
                if(result != 0){
                    return result;
                }
                return left.get_id().compareTo(right.get_id());
            }
        });
        return messages;
    }

    /**
     * 查询会话消息
     *
     * @return
     */
    public YYMessage queryMessagesByVersion(String jid, long sessionVersion) {

        String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        if (YYIMSessionManager.getInstance().isAnonymous()) {
            userId = "anonymousUserId/ANONYMOUS";
        }

        Cursor cursor = null;

        try {
            // Looks for an exact SESSION_VERSION match within the conversation. No sort order is
            // given, so if several rows share that version, which one comes back is not defined
            // here.
            cursor = YZIMDBHandler.getInstance().query(
                    MessageDBTable.CONTENT_URI, MessageDBTable.ALL_COLUMNS,
                    "self_id=? and SESSION_VERSION=? and group_chat_id =?",
                    new String[]{userId, String.valueOf(sessionVersion), JUMPHelper.getFullId(jid)}, null);

            if(cursor.moveToNext()){
                return new YYMessage(cursor, true);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 根据消息ID判断消息是否已经接收
     *
     * @param pid
     * @return
     */
    public boolean isMessageReceived(String pid) {

        String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());

        Cursor cursor = null;
        try {
            // Counts rows with this pid for the user instead of loading them; the aggregate yields
            // a single row.
            cursor = YZIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI,
                    new String[]{"count(_id)"},
                    "pid=? and self_id =?",
                    new String[]{pid, userId}, MessageDBTable.tableColumn("_id"));
            if (cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                if(count > 0 ){
                    return true;
                }
            }

            return false;

        } catch (Exception e) {
            // A failing query is logged and treated as not received, so callers get false instead
            // of an exception.
            YYIMLogger.d(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * 查询自己的所有未读聊天消息总数
     *
     * @return
     */
    public int queryOwnNewMsgCount() {

        String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        if (YYIMSessionManager.getInstance().isAnonymous()) {
            userId = "anonymousUserId/ANONYMOUS";
        }
        // The count is aliased as _count, but only column 0 of the single result row is read.
        String[] projection = new String[]{"count(_id) _count"};

        String selection =
                "direction=0 and " +
                        "status=0 and " +
                        MessageDBTable.tableColumn("group_chat_id") + " =? and " +
                        MessageDBTable.tableColumn("self_id") + "=?";

        Cursor cursor = null;
        try {
            // The user id is bound to both group_chat_id and self_id, so the count covers incoming
            // rows (direction 0) with status 0 whose conversation id equals the user's own id.
            cursor = YZIMDBHandler.getInstance().query(
                    MessageDBTable.CONTENT_URI, projection, selection, new String[]{userId, userId}, null);
            int count = 0;
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            return count;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 更新消息
     *
     * @param uri
     * @param value
     */
    public int updateMessage(Uri uri, ContentValues value) {
        // With null selection, the URI alone picks the rows, and a notification is sent when at
        // least one row changed.
        return this.updateMessage(uri, value, null, null, true);
    }

    /**
     * 更新消息
     *
     * @param pid
     * @param value
     */
    public int updateMessage(String pid, ContentValues value) {
        // This matches on pid alone with no self_id filter, so rows with this pid are updated
        // whatever their self_id.
        int row = YZIMDBHandler.getInstance().update(MessageDBTable.CONTENT_URI,
                value, "pid=?", new String[]{pid});
        if (row > 0) {
            YYIMDBNotifier.getInstance().notifyMessageUpdate();
        }
        return row;
    }

    /**
     * 更新消息状态
     *
     * @param _id
     * @param state
     */
    public int updateMessageState(Integer _id, Integer state) {
        ContentValues value = new ContentValues();
        value.put("status", state);
        // Unboxes _id, so a null id throws before any update runs.
        return this.updateMessage(MessageDBTable.getContentURI(_id.intValue()), value);
    }

    /**
     * Same status write as the id form, but routed through the pid-only update.
     */
    public int updateMessageState(String pid, Integer state) {
        ContentValues value = new ContentValues();
        value.put("status", state);
        return this.updateMessage(pid, value);
    }



    /**
     * 更新消息
     *
     * @param uri
     * @param values
     * @param selection
     * @param selectionArgs
     */
    public int updateMessage(Uri uri, ContentValues values, String selection, String[] selectionArgs,
                             boolean isNeedNotifyDBChanged) {
        // The notification depends both on the caller's flag and on at least one row changing, so
        // an update that matches nothing stays silent.
        int row = YZIMDBHandler.getInstance().update(uri, values, selection, selectionArgs);
        if (isNeedNotifyDBChanged && row > 0) {
            YYIMDBNotifier.getInstance().notifyMessageUpdate();
        }
        return row;
    }

    /**
     * 更新jid会话的消息为已读
     *
     * @param jid
     * @param sessionVersion 待更新会话的最新版本信息
     */
    public void updateMessageReaded(String jid, long sessionVersion) {

        ContentValues values = new ContentValues();
        // Status 4 is the value written; the selection below skips rows already at 4 or higher and
        // rows at status 1.
        values.put("status", Integer.valueOf(4));

        // Only rows with direction 1 and SESSION_VERSION up to sessionVersion are changed.
        // Example: with sessionVersion 100, rows at 99 and 100 are updated and a row at 101 is
        // left alone.
        updateMessage(MessageDBTable.CONTENT_URI, values,
                "status<? and status !=1 and group_chat_id =? and self_id =? and SESSION_VERSION <=? and direction =?",
                new String[]{String.valueOf(4), JUMPHelper.getFullId(jid), JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()), String.valueOf(sessionVersion), String.valueOf(1)},
            true);
    }

    /**
     * @param jid
     * @param keyword 关键字匹配,KEYINFO字段
     * @return
     */
    public List<YYMessage> queryMessageBykey(String jid, String keyword) {
        String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        if (YYIMSessionManager.getInstance().isAnonymous()) {
            userId = "anonymousUserId/ANONYMOUS";
        }

        List<YYMessage> list = new ArrayList<YYMessage>();

        Cursor cursor = null;

        try {
            // Wraps keyword in percent signs for a substring match on KEYINFO, excludes type 13
            // and returns newest first. An empty keyword matches every non-null KEYINFO in the
            // conversation.
            cursor = YZIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI, MessageDBTable.ALL_COLUMNS, "self_id = ? and group_chat_id = ? and type != ? and KEYINFO like ?", new String[]{userId, JUMPHelper.getFullId(jid), String.valueOf(13), "%" + keyword + "%"}, "date DESC ");

            while (cursor.moveToNext()) {
                list.add(new YYMessage(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * 查询搜索内容
     *
     * @param keyword 关键字匹配,KEYINFO字段
     * @return
     */
    public List<YYMessage> queryMessageBykey(String keyword, int page_Size) {
        String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        if (YYIMSessionManager.getInstance().isAnonymous()) {
            userId = "anonymousUserId/ANONYMOUS";
        }
        // The extra count(*) column, aliased count, is read back per row below. With the group-by
        // in the selection, it holds the number of matching messages in each conversation.
        String[] projection = {"UUID", "_id", "pid", "self_id", "opposite_id",
                "group_chat_id",
                "direction", "message", "status", "res_status",
                "specific_status", "type", "chat_type",
                "res_local", "res_thumb_local",
                "date", "res", "res_original_local",
                "ISAT", "COMMON_VERSION", "BIG_GROUP_VERSION", "KEYINFO", " count(*) count" };

        Cursor cursor = null;
        List<YYMessage> list = new ArrayList<YYMessage>();
        try {
            // 借助右括号把 group by 拼接进查询条件
            if (page_Size > 0) {
                // A positive page_Size limits the result to the first page_Size groups in
                // date-descending order. Zero or a negative value takes the branch below with no
                // limit.
                cursor = YZIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI, projection, "self_id = ? and type != ? and KEYINFO like ? ) group by ( group_chat_id", new String[]{userId, String.valueOf(13), "%" + keyword + "%"}, "date DESC limit " + String.valueOf(0) + " , " + String.valueOf(page_Size));
            } else {
                cursor = YZIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI, projection, "self_id = ? and type != ? and KEYINFO like ? ) group by ( group_chat_id", new String[]{userId, String.valueOf(13), "%" + keyword + "%"}, "date DESC ");
            }

            while (cursor.moveToNext()) {
                YYMessage message = new YYMessage(cursor);
                // The per-conversation match count is stored on the message as the extend value
                // "count", so one row per conversation carries how many hits it stands for.
                int result = YZDbUtil.getInt(cursor, "count");
                message.setExtendValue("count", result);
                list.add(message);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * 查询所有会话中带关键字的消息
     *
     * @param keyword
     * @return
     */
    public List<YYMessage> queryMessageBykey(String keyword) {
        String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        if (YYIMSessionManager.getInstance().isAnonymous()) {
            userId = "anonymousUserId/ANONYMOUS";
        }

        Cursor cursor = null;
        List<YYMessage> list = new ArrayList<YYMessage>();
        try {
            // Searches every conversation of the user, with no type exclusion, newest first.
            cursor = YZIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI, MessageDBTable.ALL_COLUMNS, "self_id = ? and KEYINFO like ?", new String[]{userId, "%" + keyword + "%"}, "date DESC");

            while (cursor.moveToNext()) {
                list.add(new YYMessage(cursor, true));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * 根据群成员查询该群成员的所有消息
     *
     * @param roomId   群Id
     * @param memberId 成员Id
     * @return
     */
    public List<YYMessage> queryMessageByGroupMember(String roomId, String memberId) {
        String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        if (YYIMSessionManager.getInstance().isAnonymous()) {
            userId = "anonymousUserId/ANONYMOUS";
        }

        List<YYMessage> list = new ArrayList<YYMessage>();

        Cursor cursor = null;

        try {
            // Selects one member's messages in a room, newest first. Types 13 and 1001 are
            // excluded: 13 through a bound argument, 1001 written into the SQL.
            cursor = YZIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI, MessageDBTable.ALL_COLUMNS, "self_id = ? and group_chat_id = ? and type != ? and opposite_id = ? and type !=1001", new String[]{userId, JUMPHelper.getFullId(roomId), String.valueOf(13), JUMPHelper.getFullId(memberId)}, "date DESC ");

            while (cursor.moveToNext()) {
                list.add(new YYMessage(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 获取第一条@你的未读消息
     *
     * @param jid
     * @param sessionVersion 超过会话版本的
     * @return
     */
    public YYMessage getFirstUnreadAtMessage(String jid, long sessionVersion) {
        String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());

        Cursor cursor = null;

        try {
            // The bound is strict: rows at exactly sessionVersion are skipped, only later ones are
            // scanned, oldest first.
            cursor = YZIMDBHandler.getInstance().query(
                    MessageDBTable.CONTENT_URI, MessageDBTable.ALL_COLUMNS,
                    "self_id=? and group_chat_id=? and SESSION_VERSION>?",
                    new String[]{userId, JUMPHelper.getFullId(jid), String.valueOf(sessionVersion)},
                    MessageDBTable.tableColumn("date") + "," + MessageDBTable.tableColumn("_id"));

            // Each row is fully built before isAT is checked, and the scan stops at the first
            // @-message. If none is found, the method returns null.
            while (cursor.moveToNext()) {
                YYMessage message = new YYMessage(cursor, true);
                if (message.isAT()) {
                    return message;
                }
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 更新消息为已播放
     * @param _id
     */
    public int updateAudioReaded(int _id){
        ContentValues values = new ContentValues();
        // Stores 10 in specific_status through the id-URI update, so a notification follows only
        // when the row exists.
        values.put("specific_status", Integer.valueOf(10));
        return updateMessage(MessageDBTable.getContentURI(_id), values);
    }

    /**
     * 更新消息其它状态
     * @param _id
     */
    public int updateSpecificState(int _id, int state){
        ContentValues values = new ContentValues();
        // This is the general form of updateAudioReaded: any state value goes into specific_status
        // for the row with this _id.
        values.put("specific_status", Integer.valueOf(state));
        return updateMessage(MessageDBTable.getContentURI(_id), values);
    }

    /**
     * 更新消息状态
     *
     * @param pid
     * @param state
     * @param isNeedNotifyDBChanged
     */
    public int updateMessgaeState(String pid, Integer state, boolean isNeedNotifyDBChanged) {
        ContentValues value = new ContentValues();
        value.put("status", state);

        // Like the other update paths, this one uses the real user id; there is no anonymous
        // substitution.
        String userId = YYIMSessionManager.getInstance().getUserId();
        int row = YZIMDBHandler.getInstance().update(MessageDBTable.CONTENT_URI,
                value, "pid =? and self_id =?", new String[]{pid, JUMPHelper.getFullId(userId)});

        // Here the notification is sent whenever the flag is set, even if no message row was
        // updated.
        if (isNeedNotifyDBChanged) {
            YYIMDBNotifier.getInstance().notifyMessageUpdate();
        }

        // Only status 2 touches the recent-chat row with the same pid and self_id; other states
        // change the message table only.
        if (state.intValue() == 2) {
            //更新最新会话表状态
            Cursor cursor = null;
            try {
                cursor = YZIMDBHandler.getInstance().query(
                        RecentMessageDBTable.CONTENT_URI, RecentMessageDBTable.ALL_COLUMNS,
                        "self_id =? and pid =?", new String[]{JUMPHelper.getFullId(userId), pid}, null);


                if (cursor.moveToFirst()) {

                    YYRecentChat recentChat = new YYRecentChat(cursor);

                    // The unread count drops by one but never goes below zero. Example: 3 becomes
                    // 2, and 0 stays 0.
                    ContentValues recentValues = new ContentValues();

                    //最近会话未读消息=原未读数-1
                    recentValues.put("newmsg_count", Integer.valueOf(recentChat.getNewmsg_count().intValue() > 0 ? recentChat.getNewmsg_count().intValue() - 1 : 0));
                    YZIMDBHandler.getInstance().update(RecentMessageDBTable.CONTENT_URI,
                            recentValues, "self_id =? and pid =?", new String[]{JUMPHelper.getFullId(userId), pid});

                    if (isNeedNotifyDBChanged) {
                        YYIMDBNotifier.getInstance().notifyRecentChatChange();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return row;
    }

    /**
     * 批量更新会话的阅读状态
     *
     * @param jid
     * @param state
     */
    public void batchUpdateMessageState(final String jid, final Integer state) {
        // The message update and the recent-chat reset run inside one executeTransaction body, so
        // they are submitted together.
        YZIMDBHandler.getInstance().executeTransaction(new Runnable() {
            @Override
            public void run() {
                String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());

                ContentValues values = new ContentValues();
                values.put("status", state);

                // Only incoming rows (direction 0) still at status 0 get the new state; rows
                // already at another status keep it.
                updateMessage(MessageDBTable.CONTENT_URI,
                        values,
                        "group_chat_id =? and status=? and self_id = ? and direction =?",
                        new String[]{JUMPHelper.getFullId(jid), String.valueOf(0), userId, String.valueOf(0)}, true);

                //更新最新会话
                if (state.intValue() == 2) {
                    //同时更新该最近会话的阅读状态
                    YYRecentChat recentChat = YZIMDBManager.recent().queryRecentChat(jid);
                    // If there is no recent chat for jid, the method leaves the transaction body
                    // early, after the message update has already run.
                    if (recentChat == null) {
                        return;
                    }
                    ContentValues recentChatValues = new ContentValues();
                    recentChatValues.put("newmsg_count", Integer.valueOf(0));
                    recentChatValues.put("ISAT", Integer.valueOf(0));

                    // Records the recent chat's current session version as the last one read, next
                    // to the zeroed unread count and @ flag.
                    recentChatValues.put("last_readed_session_version", Long.valueOf(recentChat.getSessionVersion()));

                    // The recent chat is matched by group_chat_id rather than by pid, and a change
                    // is announced only if a row was updated.
                    int row = YZIMDBHandler.getInstance().update(
                            RecentMessageDBTable.CONTENT_URI,
                            recentChatValues, "self_id =? and group_chat_id =? "
                            , new String[]{userId, JUMPHelper.getFullId(jid)});
                    if(row > 0){
                        YYIMDBNotifier.getInstance().notifyRecentChatChange();
                    }
                }
            }
        });
    }

}
