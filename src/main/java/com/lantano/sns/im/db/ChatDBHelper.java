/*
 * Stores per-account chat state in three places: chat extra settings (top and mute flags), message
 * rows, and the recent-chat list, with queries filtered by the current session user passed through
 * JUMPHelper.getFullId. When a message is revoked or deleted, the recent-chat row is kept in step
 * with the messages: its text may be rewritten, its unread and @ counters drop by one but never
 * below zero, and the last @ session version is recomputed by getLastAtMessage. Most writes are
 * followed by YYIMDBNotifier calls, and callers that delete many chats pass notify=false to
 * deleteChat and notify once at the end. Sibling helpers are reached through
 * YZIMDBManager.recent(), message() and chat().
 */
package com.lantano.sns.im.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.lantano.sns.im.core.YYIMDBNotifier;
import com.lantano.sns.im.core.YYIMSessionManager;
import com.lantano.sns.im.db.table.ChatExtraDBTable;
import com.lantano.sns.im.db.table.ChatGroupExtraDBTable;
import com.lantano.sns.im.db.table.MessageDBTable;
import com.lantano.sns.im.db.table.RecentMessageDBTable;
import com.lantano.sns.im.db.table.YZIMDBHandler;
import com.lantano.sns.im.entity.YYChatExtra;
import com.lantano.sns.im.entity.YYMessage;
import com.lantano.sns.im.entity.YYMessageContent;
import com.lantano.sns.im.entity.YYRecentChat;
import com.lantano.sns.im.util.JUMPHelper;
import com.lantano.sns.im.util.common.YMStorageUtil;

import java.util.List;

public class ChatDBHelper {

    private static final String TAG = ChatDBHelper.class.getSimpleName();
    /**
     * Created eagerly when the class loads; the private constructor means getInstance hands out
     * this one object.
     */
    private static ChatDBHelper instance = new ChatDBHelper();

    private ChatDBHelper() {

    }

    /**
     * Package-private, so only code in com.lantano.sns.im.db can obtain the instance directly.
     */
    static ChatDBHelper getInstance() {
        return instance;
    }

    /**
     * Returns the chat extra row for chatId under the current user, or null when there is none.
     * Both ids go through getFullId, the same form insertOrUpdateChatExtra uses for its lookup and
     * update.
     */
    public YYChatExtra queryChatExtra(String chatId) {
        String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        YYChatExtra twinsChatExtra = null;
        Cursor cursor = null;
        try {
            cursor = YZIMDBHandler.getInstance().query(ChatExtraDBTable.CONTENT_URI, ChatExtraDBTable.ALL_COLUMNS,
                    "user_id =? and chat_id =? ", new String[]{userId, JUMPHelper.getFullId(chatId)}, null);
            // The while loop breaks after the first row, so if duplicate rows exist only the first
            // is read.
            while (cursor.moveToNext()) {
                twinsChatExtra = new YYChatExtra(cursor);
                break;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return twinsChatExtra;
    }

    /**
     * <1> 更新撤回消息
     * <2> 更新此消息所在聊天对象会话列表者，若当前聊天对象会话列表最后一条是撤回消息，更新对应聊天在会话列表中最后一条为撤回消息；
     * 若当前聊天对象会话列表最后一条消息不是撤回消息，不用进行处理。
     */
    public void updateMessageToRevoke(final String pid) {

        // The message lookup, the recent-chat update and the message update all run inside the
        // Runnable given to executeTransactionSync, so the two tables are changed in one
        // transaction call.
        YZIMDBHandler.getInstance().executeTransactionSync(new Runnable() {

            @Override
            public void run() {
                Cursor msgCursor = null;
                Cursor cursor = null;
                String selfId = JUMPHelper.getFullId(YYIMSessionManager.getInstance()
                        .getUserId());
                try {
                    ContentValues values1 = new ContentValues();
                    // 13 is the type written for a revoked message. values1 is filled before the
                    // message is found, so updateMessage at the end still runs with type 13 even
                    // if no row matches pid.
                    values1.put("type", 13);

                    // Several rows may share the pid. The date DESC order means only the newest
                    // one is read.
                    msgCursor = YZIMDBHandler.getInstance().query(
                            MessageDBTable.CONTENT_URI,
                            MessageDBTable.ALL_COLUMNS,
                            "self_id=? and pid=?", new String[]{selfId, pid},
                            "date DESC");

                    if (msgCursor.moveToNext()) {
                        YYMessage rcMsg = new YYMessage(msgCursor, false);
                        // The original type is saved on the content as revokeType before the
                        // content is serialized. If the row is already type 13, its message text
                        // is left alone, so revoking twice does not overwrite the saved content.
                        rcMsg.getChatContent().setRevokeType(rcMsg.getType());
                        if (rcMsg.getType() != 13) {
                            values1.put("message", YYMessageContent.parseContent(rcMsg.getChatContent()));
                        }

                        String recentChatGroupId;
                        // Direction 1 takes toId and any other direction takes fromId; this id is
                        // the conversation key used to find the recent row.
                        if (rcMsg.getDirection() == 1) {
                            recentChatGroupId = rcMsg.getToId();
                        } else {
                            recentChatGroupId = rcMsg.getFromId();
                        }

                        cursor = YZIMDBHandler.getInstance().query(
                                RecentMessageDBTable.CONTENT_URI,
                                RecentMessageDBTable.ALL_COLUMNS,
                                "group_chat_id=? and self_id=?",
                                new String[]{JUMPHelper.getFullId(recentChatGroupId), selfId},
                                null);

                        if (cursor.moveToNext()) {
                            YYRecentChat recentChat = new YYRecentChat(cursor);
                            boolean isAt = rcMsg.isAT();
                            // The unread badge is only decremented for an incoming message
                            // (direction 0) whose status is still 0.
                            boolean unreadIncoming = rcMsg.getStatus() == 0
                                    && rcMsg.getDirection() == 0;
                            ContentValues values = new ContentValues();
                            // The recent row shows the revoke only when the revoked message is
                            // that row's last message (same pid). Otherwise only the counters
                            // below may change.
                            if (rcMsg.getPid().equals(recentChat.getPid())) {
                                values.put("type", 13);
                                if (rcMsg.getType() != 13) {
                                    values.put("message",
                                            YYMessageContent.parseContent(rcMsg
                                                    .getChatContent()));
                                }
                            }
                            if (unreadIncoming) {
                                // Clamped at zero: a count of 3 becomes 2, and a count of 0 stays
                                // 0 instead of going to -1.
                                int newmsgCount = recentChat.getNewmsg_count() > 0 ? recentChat
                                        .getNewmsg_count() - 1
                                        : 0;
                                values.put(
                                        "newmsg_count",
                                        newmsgCount);
                            }
                            if (isAt) {
                                values.put("ISAT",
                                        recentChat.getAtCount() > 0 ? recentChat.getAtCount() - 1 : 0);
                                // Only when the revoked @ message is the one the row records as
                                // its last @ does the search run for an earlier @. Example: if
                                // lastAt is 50 and the revoked message has version 50,
                                // getLastAtMessage searches versions below 50 and returns 0 if it
                                // finds none.
                                if (rcMsg.getSessionVersion() == recentChat.getLastAtSessionVersion()) {
                                    long lastSessionVersion = getLastAtMessage(recentChatGroupId, recentChat.getLastAtSessionVersion());
                                    values.put("last_at_session_version", lastSessionVersion);
                                }
                            }
                            // Nothing is written when the revoked message was not the last one,
                            // not unread and not an @, so no recent-chat update is triggered.
                            if (values.size() > 0) {
                                YZIMDBManager.recent().updateRecentChat(recentChatGroupId, values, true);
                            }
                        }
                    }
                    // Runs whether or not a recent row was found, so the message row is always
                    // marked revoked.
                    YZIMDBManager.message().updateMessage(pid, values1);
                } finally {
                    if (msgCursor != null) {
                        msgCursor.close();
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
    }

    /**
     * The recent row is only repaired when pid is that row's last message. The message rows with
     * this pid are deleted in every case, and the result counts only those message rows.
     */
    public int deleteSingleChat(String pid) {
        Cursor chats = null;
        Cursor chat = null;
        String selfId = JUMPHelper.getFullId(YYIMSessionManager.getInstance()
                .getUserId());
        try {
            chats = YZIMDBHandler.getInstance().query(
                    RecentMessageDBTable.CONTENT_URI,
                    RecentMessageDBTable.ALL_COLUMNS,
                    "pid=? and self_id=?", new String[]{pid, selfId},
                    null);
            if (chats.moveToNext()) {
                YYRecentChat lastChat = new YYRecentChat(chats);
                String owner = "";
                if (lastChat.getDirection() == 1) {
                    owner = lastChat.getToId();
                } else {
                    owner = lastChat.getFromId();
                }

                chat = YZIMDBHandler.getInstance().query(
                        MessageDBTable.CONTENT_URI,
                        MessageDBTable.ALL_COLUMNS,
                        "self_id=? and group_chat_id=?",
                        new String[]{selfId, JUMPHelper.getFullId(owner)},
                        "date DESC");
                // With two or more messages, the newest row gives the unread and @ flags, and the
                // second newest becomes the new recent-row content through toRCContentValues. With
                // fewer than two, the recent row is deleted outright.
                if (chat.getCount() >= 2) {
                    chat.moveToFirst();
                    YYMessage last = new YYMessage(chat, false);
                    boolean isAt = last.isAT();
                    // Here the unread count drops only for an incoming message whose status is 0.
                    boolean unreadIncoming = last.getStatus() == 0
                            && last.getDirection() == 0;
                    // Moves to the second newest row; its values replace the whole recent row,
                    // then the counters are added on top.
                    chat.moveToNext();
                    ContentValues values = new YYMessage(chat, false)
                            .toRCContentValues();
                    if (unreadIncoming) {
                        int newmsgCount = lastChat.getNewmsg_count() > 0 ? lastChat
                                .getNewmsg_count() - 1
                                : 0;
                        values.put(
                                "newmsg_count",
                                newmsgCount);
                    }
                    if (isAt) {
                        values.put("ISAT",
                                lastChat.getAtCount() > 0 ? lastChat.getAtCount() - 1 : 0);
                        // Unlike the revoke path, this recomputes last_at_session_version whenever
                        // the newest message is an @, with no check against the stored version.
                        long lastSessionVersion = getLastAtMessage(owner, lastChat.getLastAtSessionVersion());
                        values.put(
                                "last_at_session_version",
                                lastSessionVersion);
                    }
                    YZIMDBManager.recent().updateRecentChat(owner, values);
                } else {
                    YZIMDBHandler.getInstance().delete(
                            RecentMessageDBTable.CONTENT_URI,
                            "pid=? and self_id=?", new String[]{pid, selfId});
                }
            }

            // Runs even when no recent row had this pid, and the notifications below fire
            // afterwards in every case.
            int result = YZIMDBHandler.getInstance().delete(
                    MessageDBTable.CONTENT_URI,
                    "pid=? and self_id=?", new String[]{pid, selfId});
            YYIMDBNotifier.getInstance().notifyMessageUpdate();
            YYIMDBNotifier.getInstance().notifyRecentChatChange();
            return result;
        } finally {
            if (chats != null) {
                chats.close();
            }
            if (chat != null) {
                chat.close();
            }
        }
    }

    /**
     * Removes every message and recent-chat row of the current user and returns only the count of
     * messages deleted. Chat extra rows are not touched.
     */
    public int deleteAllChat() {
        String selfId = JUMPHelper.getFullId(YYIMSessionManager.getInstance()
                .getUserId());
        int result = YZIMDBHandler.getInstance().delete(
                MessageDBTable.CONTENT_URI, "self_id=?", new String[]{selfId});
        YYIMDBNotifier.getInstance().notifyMessageUpdate();
        YZIMDBHandler.getInstance().delete(
                RecentMessageDBTable.CONTENT_URI,
                "self_id=?", new String[]{selfId});
        YYIMDBNotifier.getInstance().notifyRecentChatChange();
        return result;
    }

    /**
     * Scans messages in the group with a session version lower than version, newest date first
     * (ties broken by _id), and returns the session version of the first @ message. Returns 0 when
     * none is found.
     */
    private long getLastAtMessage(String groupId, long version) {
        Cursor c = null;
        String selfId = JUMPHelper.getFullId(YYIMSessionManager.getInstance()
                .getUserId());
        try {
            c = YZIMDBHandler.getInstance().query(
                    MessageDBTable.CONTENT_URI,
                    MessageDBTable.ALL_COLUMNS,
                    "self_id=? and group_chat_id=? and SESSION_VERSION<?",
                    new String[]{selfId, JUMPHelper.getFullId(groupId), String.valueOf(version)},
                    MessageDBTable.tableColumn("date")
                            + " DESC," + MessageDBTable.tableColumn("_id"));
            while (c.moveToNext()) {
                if (new YYMessage(c, true).isAT()) {
                    return new YYMessage(c, true).getSessionVersion();
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return 0;
    }

    public int deleteChatById(String chatGroupId) {
        return deleteChat(chatGroupId, true);
    }

    /**
     * Deletes the group's messages and its recent row, then clears the storage cache. The notify
     * flag controls only the two notifier calls; the cache is always cleared.
     */
    public int deleteChat(String twinsGroupId, boolean notify) {
        String selfId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        int result = YZIMDBHandler.getInstance().delete(MessageDBTable.CONTENT_URI,
                "group_chat_id=? and self_id=?", new String[]{JUMPHelper.getFullId(twinsGroupId), selfId});
        if (notify)
            YYIMDBNotifier.getInstance().notifyMessageUpdate();
        YZIMDBHandler.getInstance().delete(RecentMessageDBTable.CONTENT_URI,
                "self_id=? and group_chat_id =?", new String[]{selfId, JUMPHelper.getFullId(twinsGroupId)});
        if (notify)
            YYIMDBNotifier.getInstance().notifyRecentChatChange();

        // The cache is cleared using the id as passed in, not its getFullId form.
        YMStorageUtil.clearCache(twinsGroupId);

        return result;
    }

    /**
     * Each chat is deleted silently, and then both notifications fire once, even when the list is
     * null or empty.
     */
    public void deleteChatByGroup(String groupId) {

        List<YYRecentChat> list = YZIMDBManager.recent().queryRecentChatByGroup(groupId);
        if (list != null) {
            for (YYRecentChat recentMessage : list) {
                deleteChat(recentMessage.getChatGroupId(), false);
            }
        }
        YYIMDBNotifier.getInstance().notifyMessageUpdate();
        YYIMDBNotifier.getInstance().notifyRecentChatChange();
    }

    /**
     * All deletions run inside one executeTransaction call. Only the recent-chat notification can
     * fire, and only when isNotify is true; no message notification is sent.
     */
    public void batchDeleteChat(final List<String> localChatGroupIds, final boolean isNotify) {
        YZIMDBHandler.getInstance().executeTransaction(new Runnable() {
            @Override
            public void run() {
                for (String localChatGroupId : localChatGroupIds) {
                    deleteChat(localChatGroupId, false);
                }
                if (isNotify) {
                    YYIMDBNotifier.getInstance().notifyRecentChatChange();
                }
            }
        });
    }

    /**
     * Messages are matched on opposite_id, while the recent row is matched on group_chat_id with
     * the same id.
     */
    public int deleteChatByOppId(String opposite) {
        String selfId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        int result = YZIMDBHandler.getInstance().delete(MessageDBTable.CONTENT_URI,
                "opposite_id=? and self_id=?", new String[]{JUMPHelper.getFullId(opposite), selfId});
        YYIMDBNotifier.getInstance().notifyMessageUpdate();
        YZIMDBHandler.getInstance().delete(RecentMessageDBTable.CONTENT_URI,
                "self_id=? and group_chat_id =?", new String[]{selfId, JUMPHelper.getFullId(opposite)});
        YYIMDBNotifier.getInstance().notifyRecentChatChange();
        return result;
    }

    public void insertOrUpdateChatExtra(YYChatExtra twinsChatExtra) {
        insertOrUpdateChatExtra(twinsChatExtra, true);
    }

    /**
     * Updates the first matching extra row or, if none exists, inserts one. In both cases it then
     * copies the top and mute flags into the recent-chat row under its own column names, is_top
     * and is_nodistub.
     */
    public void insertOrUpdateChatExtra(YYChatExtra twinsChatExtra, boolean notify) {
        Cursor cursor = null;
        String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        try {
            cursor = YZIMDBHandler.getInstance().query(ChatExtraDBTable.CONTENT_URI, ChatExtraDBTable.ALL_COLUMNS,
                    "user_id =? and chat_id =? ", new String[]{userId, JUMPHelper.getFullId(twinsChatExtra.getChatId())}, null);
            while (cursor.moveToNext()) {
                YZIMDBHandler.getInstance().update(ChatExtraDBTable.CONTENT_URI, twinsChatExtra.toContentValues(),
                        "user_id =? and chat_id =? ",
                        new String[]{userId, JUMPHelper.getFullId(twinsChatExtra.getChatId())});
                if (notify)
                    YYIMDBNotifier.getInstance().notifyChatExtra();
                break;
            }
            // An empty cursor means no row exists yet, so the insert branch runs instead of the
            // update.
            if (cursor == null || cursor.getCount() <= 0) {
                YZIMDBHandler.getInstance().insert(ChatExtraDBTable.CONTENT_URI, twinsChatExtra.toContentValues());
                if (notify)
                    YYIMDBNotifier.getInstance().notifyChatExtra();
            }

            ContentValues values = new ContentValues();
            values.put("is_top", twinsChatExtra.getChatTop());
            values.put("is_nodistub", twinsChatExtra.getChatDisturb());
            // Runs after both the update and the insert branch, so the recent list always reflects
            // the new flags.
            YZIMDBManager.recent().updateRecentChat(twinsChatExtra.getChatId(), values, notify);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 设置某会话顶置或取消顶置
     *
     * @param chatId 会话 ID
     * @param push   true 为消息顶置、false 为取消消息置顶
     */
    public void updateMsgDataPush(String chatId, boolean push, boolean isNotify) {
        // When no row exists, a new YYChatExtra for chatId is created, so insertOrUpdateChatExtra
        // takes its insert branch. When a row exists, only the top flag changes and the other
        // stored settings are kept.
        YYChatExtra twinsChatExtra = YZIMDBManager.chat().queryChatExtra(chatId);
        if (twinsChatExtra == null) {
            twinsChatExtra = new YYChatExtra(chatId);
        }

        twinsChatExtra.setChatTop(push ? YYChatExtra.SETTING_ON : YYChatExtra.SETTING_OFF);

        insertOrUpdateChatExtra(twinsChatExtra, isNotify);
    }

    /**
     * 设置某会话免扰或取消免扰
     *
     * @param chatId 会话 ID
     * @param mute   true 为消息免扰、false 为消息通知（取消免扰）
     */
    public void updateMsgDataMute(String chatId, boolean mute, boolean isNotify) {
        YYChatExtra twinsChatExtra = YZIMDBManager.chat().queryChatExtra(chatId);
        if (twinsChatExtra == null) {
            twinsChatExtra = new YYChatExtra(chatId);
        }

        // Only the disturb flag is changed; the top flag read from the stored row is written back
        // unchanged.
        twinsChatExtra.setChatDisturb(mute ? YYChatExtra.SETTING_ON : YYChatExtra.SETTING_OFF);

        insertOrUpdateChatExtra(twinsChatExtra, isNotify);
    }

    public void updateAllMsgDataChatExtra(boolean mute, boolean push, boolean isNotify) {
        // The object carries no chat id, only the two flags; bulkUpdateChatExtra applies them to
        // every row of the current user.
        YYChatExtra twinsChatExtra = new YYChatExtra();
        twinsChatExtra.setChatDisturb(mute ? YYChatExtra.SETTING_ON : YYChatExtra.SETTING_OFF);
        twinsChatExtra.setChatTop(push ? YYChatExtra.SETTING_ON : YYChatExtra.SETTING_OFF);
        bulkUpdateChatExtra(twinsChatExtra, isNotify);
    }

    /**
     * 批量更新聊天设置
     */
    public void bulkUpdateChatExtra(YYChatExtra twinsChatExtra, boolean isNotify) {
        // Writes the same flags into three tables, each filtered only by the current user: chat
        // extra, chat group extra, and recent chat.
        String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        ContentValues extraValues = new ContentValues();
        extraValues.put("chat_disturb", twinsChatExtra.getChatDisturb());
        extraValues.put("chat_top", twinsChatExtra.getChatTop());
        YZIMDBHandler.getInstance().update(ChatExtraDBTable.CONTENT_URI, extraValues,
                "user_id =?", new String[]{userId});
        if (isNotify) {
            YYIMDBNotifier.getInstance().notifyChatExtra();
        }

        //处理 ChatGroupExtra
        extraValues.put("collect_to_assistant", YYChatExtra.SETTING_OFF);
        YZIMDBHandler.getInstance().update(ChatGroupExtraDBTable.CONTENT_URI, extraValues, "user_id =?", new String[]{userId});
        if (isNotify) {
            YYIMDBNotifier.getInstance().notifyChatGroupExtra();
        }

        //最近会话表处理
        extraValues.clear();
        extraValues.put("is_nodistub", twinsChatExtra.getChatDisturb());
        extraValues.put("is_top", twinsChatExtra.getChatTop());
        // Turning mute off also turns off collect-to-assistant in the recent rows; turning mute on
        // leaves that column unchanged.
        if (twinsChatExtra.getChatDisturb() == YYChatExtra.SETTING_OFF) {
            extraValues.put("is_collect_to_assistant", YYChatExtra.SETTING_OFF);
        }
        YZIMDBHandler.getInstance().update(RecentMessageDBTable.CONTENT_URI, extraValues,
                "self_id =?", new String[]{userId});
        if (isNotify) {
            YYIMDBNotifier.getInstance().notifyRecentChatChange();
        }

    }

    /**
     * Returns false when no extra row exists, so a chat without settings counts as not pinned.
     */
    public boolean IsChatMsgTop(String chatGroupId) {
        YYChatExtra twinsChatExtra = queryChatExtra(chatGroupId);
        return twinsChatExtra != null && twinsChatExtra.getChatTop() == YYChatExtra.SETTING_ON ? true : false;
    }

    /**
     * Returns true only when a row exists and its disturb flag is SETTING_ON.
     */
    public boolean IsChatMsgNoDistub(String chatGroupId) {
        YYChatExtra twinsChatExtra = queryChatExtra(chatGroupId);
        return twinsChatExtra != null && twinsChatExtra.getChatDisturb() == YYChatExtra.SETTING_ON ? true : false;
    }
}
