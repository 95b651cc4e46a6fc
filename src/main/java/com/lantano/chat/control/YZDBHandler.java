/*
 * Static helpers that keep local database tables for users, friends, topics, talks, recent
 * comments and block relations in step with in-memory entities, with every access going through
 * the TableManager singleton. Most writes are upserts: they run an update keyed by ids and insert
 * only when no row changed. Most friend, comment, topic and block operations are scoped by the
 * user id read from YZAppSession at call time, so a session user must be set first. The two batch
 * methods reconcile a whole list: matching rows are updated, new ones inserted, and stored ids
 * missing from the list deleted.
 */
package com.lantano.chat.control;

import android.database.Cursor;

import com.lantano.chat.db.table.FriendDBTable;
import com.lantano.chat.db.table.RecentCommentDBTable;
import com.lantano.chat.db.table.TableManager;
import com.lantano.chat.db.table.UserDBTable;
import com.lantano.chat.entity.YZBlockUser;
import com.lantano.chat.entity.YZFriend;
import com.lantano.chat.entity.YZRecentComment;
import com.lantano.chat.entity.YZTalk;
import com.lantano.chat.entity.YZTopic;
import com.lantano.chat.entity.YZUser;

import java.util.ArrayList;
import java.util.List;

/**
 * 持久化管理
 */

public class YZDBHandler {

    private static final String TAG = "YZDBHandler";

    /**
     * 更新用户信息
     *
     * @param userInfo
     */
    public static void insertOrUpdateUser(YZUser userInfo) {
        // A null user or a negative id is dropped silently, and in that case nothing is broadcast
        // either.
        if (userInfo == null || userInfo.getUserId() < 0) {
            return;
        }
        // update returns the number of rows changed; zero or less means no row exists for this
        // user_id yet, so the following insert creates it.
        int update = TableManager.getInstance().update("user_info", userInfo.toContentValues(),
                "user_id=?", new String[]{String.valueOf(userInfo.getUserId())});
        if (update <= 0) {
            TableManager.getInstance().insert("user_info", userInfo.toContentValues());
        }
        // 数据库更新广播
        YZDBNotifier.getInstance().notifyUser();
    }

    /**
     * 批量更新
     */
    public static void batchUpdateFriends(final List<YZFriend> friends) {

        // The whole reconciliation is handed to execTransaction as one Runnable, so the reads,
        // updates, inserts and deletes below run together through TableManager.
        TableManager.getInstance().execTransaction(new Runnable() {

            @Override
            public void run() {
                long selfUserId = YZAppSession.getInstance().getUserId();
                // Snapshot of the ids stored for the session user before any change; each id
                // matched by the incoming list is removed from it, so what remains afterwards are
                // rows the new list no longer contains.
                List<Long> friendIds = getFriendIds();
                // A null list skips the loop but still deletes every stored friend, since
                // friendIds stays full.
                if (friends != null) {
                    for (YZFriend friend : friends) {
                        // remove is called with a boxed Long so it removes by value, not by index,
                        // and returns true only when the id was already stored. Example: stored
                        // [3, 7] and incoming [7, 9] update 7, insert 9 and leave [3] to be
                        // deleted.
                        if (friendIds.remove(Long.valueOf(friend.getFriendId()))) {
                            TableManager.getInstance().update("friend_user", friend.toContentValues(),
                                    "user_id=? and friend_id=?", new String[]{String
                                    .valueOf(selfUserId), String.valueOf(friend.getFriendId())});
                        } else {
                            TableManager.getInstance().insert("friend_user", friend.toContentValues());
                        }
                    }
                }
                // 删除无效信息
                for (Long friendId : friendIds) {
                    // deleteFriend reads the session user id again on each call.
                    deleteFriend(friendId);
                }
            }
        });

    }

    /**
     * 更新用户最近评论信息
     *
     */
    public static void insertOrUpdateRecentComment(YZRecentComment recentComment) {
        // Unlike the other upserts there is no id check here, only the null check; the update
        // matches on the session user id and the comment's topic id.
        long cUserId = YZAppSession.getInstance().getUserId();
        if (recentComment == null) {
            return;
        }
        int update = TableManager.getInstance().update("recent_comment", recentComment.toContentValues(),
                "user_id=? and topic_id=?", new String[]{String.valueOf(cUserId), String.valueOf
                        (recentComment.getTopicId())});
        if (update <= 0) {
            TableManager.getInstance().insert("recent_comment", recentComment.toContentValues());
        }
    }

    /**
     * 更新Topic本地缓存信息
     *
     */
    public static void insertOrUpdateTopic(YZTopic topic) {
        long cUserId = YZAppSession.getInstance().getUserId();
        // Topics are keyed by session user plus topic id; negative topic ids are skipped.
        if (topic == null || topic.getTopicId() < 0) {
            return;
        }
        int update = TableManager.getInstance().update("topic_info", topic.toContentValues(),
                "user_id=? and topic_id=?", new String[]{String.valueOf(cUserId), String.valueOf(topic.getTopicId())});
        if (update <= 0) {
            TableManager.getInstance().insert("topic_info", topic.toContentValues());
        }
    }

    /**
     * 增加Topic本地缓存信息
     *
     * @param topic
     */
    public static void addTopic(YZTopic topic) {
        if (topic == null || topic.getTopicId() < 0) {
            return;
        }
        // Plain insert with no prior update, unlike insertOrUpdateTopic.
        TableManager.getInstance().insert("topic_info", topic.toContentValues());
    }

    /**
     * 保存话题信息
     *
     * @param talk
     */
    public static void addTalk(YZTalk talk) {
        if (talk == null || talk.getTalkId() < 0) {
            return;
        }
        // Inserted as is; this class has no upsert path for talks.
        TableManager.getInstance().insert("talk_info", talk.toContentValues());
    }

    /**
     * 删除好友
     *
     * @param friendId
     */
    public static void deleteFriend(long friendId) {
        long cUserId = YZAppSession.getInstance().getUserId();
        // Only the relation row for the session user is removed; user_info rows are left
        // untouched.
        TableManager.getInstance().delete("friend_user",
                "user_id=? and friend_id=?", new String[]{String.valueOf(cUserId),
                        String.valueOf(friendId)});
    }

    /**
     * 更新用户好友信息
     *
     * @param friend
     */
    public static void insertOrUpdateFriend(YZFriend friend) {
        if (friend == null || friend.getFriendId() < 0) {
            return;
        }
        // Same upsert shape as insertOrUpdateUser, keyed by session user and friend id, but no
        // broadcast follows.
        int update = TableManager.getInstance().update("friend_user", friend.toContentValues(),
                "user_id=? and friend_id=?", new String[]{String.valueOf
                (YZAppSession.getInstance().getUserId()), String.valueOf(friend.getFriendId())});
        if (update <= 0) {
            TableManager.getInstance().insert("friend_user", friend.toContentValues());
        }
    }

    /**
     * 获取好友列表信息
     *
     * @return
     */
    public static List<YZFriend> getFriendList() {
        long cUserId = YZAppSession.getInstance().getUserId();
        List<YZFriend> friends = new ArrayList<YZFriend>();
        Cursor cursor = null;
        try {
            // No orderBy is passed, so rows come in whatever order the query yields; an empty list
            // means no friends are stored.
            cursor = TableManager.getInstance().query("friend_user", FriendDBTable.ALL_COLUMNS,
                    "user_id=?", new String[]{String.valueOf(cUserId)}, null);
            while (cursor.moveToNext()) {
                friends.add(new YZFriend(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return friends;
    }

    /**
     * 获取好友IDs
     *
     * @return
     */
    public static List<Long> getFriendIds() {
        long cUserId = YZAppSession.getInstance().getUserId();
        List<Long> friends = new ArrayList<Long>();
        Cursor cursor = null;
        try {
            // Only friend_id is selected, so column index 0 in the loop below is that id.
            cursor = TableManager.getInstance().query("friend_user", new String[]{"friend_id"},
                    "user_id=?", new String[]{String.valueOf(cUserId)}, null);
            while (cursor.moveToNext()) {
                friends.add(cursor.getLong(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return friends;
    }

    /**
     * True when at least one friend_user row links the session user to destUserId; the finally
     * block closes the cursor on both returns.
     */
    public static boolean isFriendShip(long destUserId) {
        long cUserId = YZAppSession.getInstance().getUserId();
        Cursor cursor = null;
        try {
            cursor = TableManager.getInstance().query("friend_user", new String[]{"friend_id"},
                    "user_id=? and friend_id=?",
                    new String[]{String.valueOf(cUserId), String.valueOf(destUserId)}, null);
            if (cursor.moveToFirst()) {
                return true;
            } else {
                return false;
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * 查询用户信息
     *
     * @param statusId
     * @return
     */
    public static YZUser queryUser(long statusId) {
        // Looked up by user_id despite the parameter name; returns null when no row matches and
        // uses only the first row if several do.
        YZUser user = null;
        Cursor cursor = null;
        try {
            cursor = TableManager.getInstance().query("user_info", UserDBTable.ALL_COLUMNS,
                    "user_id=?", new String[]{String.valueOf(statusId)}, null);
            if (cursor.moveToFirst()) {
                user = new YZUser(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return user;
    }

    /**
     * 获取用户最近评论信息
     *
     * @return
     */
    public static List<YZRecentComment> getRecentComments() {
        long cUserId = YZAppSession.getInstance().getUserId();
        List<YZRecentComment> list = new ArrayList<YZRecentComment>();
        // Newest first: sorted by the ts column descending, with the column name produced by
        // RecentCommentDBTable.tableColumn.
        String orderBy = RecentCommentDBTable.tableColumn("ts") + " DESC";
        Cursor cursor = null;
        try {
            cursor = TableManager.getInstance().query("recent_comment", RecentCommentDBTable.ALL_COLUMNS,
                    "user_id=?", new String[]{String.valueOf(cUserId)},
                    orderBy);
            while (cursor.moveToNext()) {
                list.add(new YZRecentComment(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 更新屏蔽用户
     *
     * @param blockUser
     */
    public static void insertOrUpdateBlockUser(YZBlockUser blockUser) {
        if (blockUser == null || blockUser.getBlockUserId() < 0) {
            return;
        }
        // Matches on the user id carried by blockUser rather than the session id, and on type as
        // well, so the same pair with different types counts as separate rows here.
        int update = TableManager.getInstance().update("block_user", blockUser.toContentValues(),
                "user_id=? and block_user_id=? and type=?", new String[]{String.valueOf
                (blockUser.getUserId()), String.valueOf(blockUser.getBlockUserId()), String.valueOf(blockUser.getType())});
        if (update <= 0) {
            TableManager.getInstance().insert("block_user", blockUser.toContentValues());
        }
    }

    /**
     * 批量更新屏蔽用户
     *
     */
    public static void batchUpdateBlockUsers(final int type, final List<YZBlockUser> blocks) {

        // Reconciles only rows of the given type for the session user: matching ids are updated,
        // new ones inserted, and stored ids of that type absent from blocks are cancelled. Rows of
        // other types are not touched, and a null list cancels every stored block of that type.
        TableManager.getInstance().execTransaction(new Runnable() {

            @Override
            public void run() {
                long selfUserId = YZAppSession.getInstance().getUserId();
                List<Long> blockUsers = getBlockList(type);
                if (blocks != null) {
                    for (YZBlockUser block : blocks) {
                        // Boxed Long so remove works by value; true means the block already
                        // existed and is updated instead of inserted.
                        if (blockUsers.remove(Long.valueOf(block.getBlockUserId()))) {
                            TableManager.getInstance().update("block_user", block.toContentValues(),
                                    "user_id=? and block_user_id=? and type=?", new String[]{String
                                    .valueOf(selfUserId), String.valueOf(block.getBlockUserId()), String.valueOf(type)});
                        } else {
                            TableManager.getInstance().insert("block_user", block.toContentValues());
                        }
                    }
                }
                // 删除无效信息
                for (Long block : blockUsers) {
                    cancelBlockUser(block, type);
                }
            }
        });

    }

    /**
     * 获取用户屏蔽关系
     *
     * @param friendId
     * @return
     */
    public static int getBlockType(long friendId) {
        long cUserId = YZAppSession.getInstance().getUserId();
        Cursor cursor = null;
        try {
            // Only the type column is selected and the first matching row wins; -1 is returned
            // when the session user has no block row for friendId.
            cursor = TableManager.getInstance().query("block_user", new String[]{"type"},
                    "user_id=? and block_user_id=?", new String[]{String
                    .valueOf(cUserId), String.valueOf(friendId)}, null);
            if (cursor.moveToFirst()) {
                YZBlockUser block = new YZBlockUser(cursor);
                return block.getType();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * 获取屏蔽用户IDs
     *
     * @return
     */
    public static List<Long> getBlockList(int type) {
        long cUserId = YZAppSession.getInstance().getUserId();
        List<Long> blocks = new ArrayList<Long>();
        Cursor cursor = null;
        try {
            // Index 0 in the loop is block_user_id, the only selected column.
            cursor = TableManager.getInstance().query("block_user", new String[]{"block_user_id"},
                    "user_id=? and type=?", new String[]{String.valueOf(cUserId),
                            String.valueOf(type)}, null);
            while (cursor.moveToNext()) {
                blocks.add(cursor.getLong(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return blocks;
    }

    /**
     * 取消屏蔽用户
     *
     * @param friendId
     */
    public static void cancelBlockUser(long friendId, int type) {
        long cUserId = YZAppSession.getInstance().getUserId();
        // Deletes only the row of this type; blocks of other types for the same pair remain.
        TableManager.getInstance().delete("block_user",
                "user_id=? and block_user_id=? and type=?", new String[]{String.valueOf
                        (cUserId), String.valueOf(friendId), String.valueOf(type)});
    }
}
