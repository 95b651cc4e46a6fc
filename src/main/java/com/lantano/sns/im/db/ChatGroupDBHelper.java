/*
 * Reads and writes the signed-in account's chat-group data through YZIMDBHandler content URIs:
 * group rows, group tags, member rows, per-group extra settings and group-message read states.
 * Most queries filter on the current session user's full id, store ids in full form via
 * JUMPHelper.getFullId and return bare ids via getBareId. Each group built from a cursor gets its
 * tag list attached by addChatGroupTag(YYChatGroup) before it is returned.
 * batchInsertOrUpdateChatGroup syncs a server group list in one transaction: it upserts groups,
 * then members, prunes groups the server no longer lists and finally stores the list's max ts.
 * Writes that take an isEvent flag notify YYIMDBNotifier only when it is true.
 */
package com.lantano.sns.im.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.lantano.sns.im.cache.YYIMEntityCacheManager;
import com.lantano.sns.im.config.YZIMSettings;
import com.lantano.sns.im.core.JUMPManager;
import com.lantano.sns.im.core.YYIMDBNotifier;
import com.lantano.sns.im.core.YYIMSessionManager;
import com.lantano.sns.im.db.table.ChatGroupDBTable;
import com.lantano.sns.im.db.table.ChatGroupExtraDBTable;
import com.lantano.sns.im.db.table.ChatGroupMemberDBTable;
import com.lantano.sns.im.db.table.ChatGroupTagDBTable;
import com.lantano.sns.im.db.table.MucMessageReadStateDBTable;
import com.lantano.sns.im.db.table.YZIMDBHandler;
import com.lantano.sns.im.entity.YYChatExtra;
import com.lantano.sns.im.entity.YYChatGroup;
import com.lantano.sns.im.entity.YYChatGroupExtra;
import com.lantano.sns.im.entity.YYChatGroupMember;
import com.lantano.sns.im.entity.chatgroup.YYChatGroupList;
import com.lantano.sns.im.entity.message.YYMucMessageReadState;
import com.lantano.sns.im.util.JUMPHelper;
import com.lantano.sns.im.util.common.YZDbUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jump.util.StringUtils;

/**
 * 群数据库操作类
 */
public class ChatGroupDBHelper {

    private static final String TAG = ChatGroupDBHelper.class.getSimpleName();

    /**
     * Created eagerly when the class loads; with the private constructor this is the only
     * instance.
     */
    private static ChatGroupDBHelper instance = new ChatGroupDBHelper();

    private ChatGroupDBHelper() {
    }

    /**
     * Package-private, so only classes in the db package can reach the shared instance.
     */
    static ChatGroupDBHelper getInstance() {
        return instance;
    }


    /**
     * Returns the bare member ids stored for one group under the current user, ordered by row _id,
     * or an empty list when there are none. batchInsertOrUpdateChatGroup uses this list as the
     * local side of its member diff and removes entries from it.
     */
    public List<String> queryGroupMemberIds(String chatGroupId) {
        String user_id = JUMPHelper.getFullId(YYIMSessionManager.getInstance()
                .getUserId());
        List<String> list = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = YZIMDBHandler.getInstance().query(
                    ChatGroupMemberDBTable.CONTENT_URI,
                    ChatGroupMemberDBTable.ALL_COLUMNS,
                    "chat_group_id=? and user_id=?",
                    new String[]{JUMPHelper.getFullId(chatGroupId), user_id},
                    "_id");
            while (cursor.moveToNext()) {
                String memberId = JUMPHelper.getBareId(YZDbUtil.getString(cursor, "id"));
                list.add(memberId);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /*
             * 获取群ChatGroupId
             */
    public List<String> getChatGroupIds() {
        // Runs the same query as the private queryChatGroupIds and returns a new list of bare
        // group ids for the current user, ordered by row _id.
        List<String> list = new ArrayList<String>();

        String user_jid = JUMPHelper.getFullId(YYIMSessionManager.getInstance()
                .getUserId());
        Cursor cursor = null;
        try {
            cursor = YZIMDBHandler.getInstance().query(
                    ChatGroupDBTable.CONTENT_URI, ChatGroupDBTable.ALL_COLUMS,
                    "jid=?", new String[]{user_jid}, "_id");
            while (cursor.moveToNext()) {
                String chatGroupId = JUMPHelper.getBareId(YZDbUtil.getString(cursor,
                        "chat_group_id"));
                list.add(chatGroupId);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;

    }

    /*
     * 通过ChatGroupId寻找群
     */
    public YYChatGroup queryChatGroupById(String chatGroupId) {
        // Checks the entity cache first. A cached group is returned as it is, without reloading
        // tags. On a miss it reads the row matching the full group id and the current user and
        // attaches its tags. The loaded group is not put into the cache here. Returns null when no
        // row matches.
        String user_jid = JUMPHelper.getFullId(YYIMSessionManager.getInstance()
                .getUserId());

        YYChatGroup chatGroup = YYIMEntityCacheManager.getInstance().safeGetChatGroupCache(chatGroupId);
        if (chatGroup == null) {

            Cursor cursor = null;
            try {
                cursor = YZIMDBHandler.getInstance().query(
                        ChatGroupDBTable.CONTENT_URI,
                        ChatGroupDBTable.ALL_COLUMS,
                        "chat_group_id=? and jid=?",
                        new String[]{JUMPHelper.getFullId(chatGroupId), user_jid},
                        "_id");
                // Only the first matching row is used. Any further rows for the same id and user
                // are ignored.
                if (cursor.moveToNext()) {
                    chatGroup = new YYChatGroup(cursor);
                    addChatGroupTag(chatGroup);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return chatGroup;
    }

    /**
     * 重新查询全部群
     */
    public List<YYChatGroup> getChatGroups() {
        // Loads every group row for the current user, sorted by chat_group_name, and attaches tags
        // to each one.
        List<YYChatGroup> chatGroups = new ArrayList<YYChatGroup>();
        String local_jid = JUMPHelper.getFullId(YYIMSessionManager.getInstance()
                .getUserId());
        Cursor cursor = null;
        try {
            cursor = YZIMDBHandler.getInstance().query(
                    ChatGroupDBTable.CONTENT_URI, ChatGroupDBTable.ALL_COLUMS,
                    "jid=?", new String[]{local_jid}, "chat_group_name");
            while (cursor.moveToNext()) {
                YYChatGroup chatGroup = new YYChatGroup(cursor);
                addChatGroupTag(chatGroup);
                chatGroups.add(chatGroup);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return chatGroups;
    }

    /**
     * Returns null when the current user has no extra-settings row for the group. The Is* getters
     * below treat that null as the default value.
     */
    public YYChatGroupExtra queryChatGroupExtra(String chatGroupId) {
        YYChatGroupExtra chatGroupExtra = null;
        String user_id = JUMPHelper.getFullId(YYIMSessionManager.getInstance()
                .getUserId());
        Cursor cursor = null;
        try {
            cursor = YZIMDBHandler.getInstance().query(
                    ChatGroupExtraDBTable.CONTENT_URI,
                    ChatGroupExtraDBTable.ALL_COLUMNS,
                    "user_id =? and chat_id =? ", new String[]{user_id, JUMPHelper.getFullId(chatGroupId)}, null);
            if (cursor.moveToNext()) { // 判断是否存在于数据库中
                chatGroupExtra = new YYChatGroupExtra(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return chatGroupExtra;
    }

    /**
     * 通过关键字模糊查询群
     */
    public List<YYChatGroup> getChatGroupByKey(String key, int limitnumber) {
        // Matches key anywhere in the pinyin or display name by wrapping it in % wildcards. Any %
        // or _ inside key also acts as a LIKE wildcard. When limitnumber > 0 the limit is appended
        // to the sort-order string, which the query places at the end of the SQL. For example, key
        // "ab" with limit 5 gives the args "%ab%", "%ab%" and the order "chat_group_name limit 0 ,
        // 5", so at most five groups come back, first by name. Zero or a negative limit returns
        // all matches.
        String local_jid = JUMPHelper.getFullId(YYIMSessionManager.getInstance()
                .getUserId());
        List<YYChatGroup> chatGroups = new ArrayList<YYChatGroup>();
        Cursor cursor = null;

        try {

            if (limitnumber > 0) {
                cursor = YZIMDBHandler
                        .getInstance()
                        .query(ChatGroupDBTable.CONTENT_URI,
                                ChatGroupDBTable.ALL_COLUMS,
                                "(GROUP_NAME_PINYIN like ? or chat_group_name like ? ) and jid =?",
                                new String[]{"%" + key + "%", "%" + key + "%", local_jid},
                                "chat_group_name limit " + String.valueOf(0)
                                        + " , " + String.valueOf(limitnumber));
            } else {
                cursor = YZIMDBHandler.getInstance().query(ChatGroupDBTable.CONTENT_URI, ChatGroupDBTable.ALL_COLUMS,
                        "(GROUP_NAME_PINYIN like ? or chat_group_name like ? ) and jid =?",
                        new String[]{"%" + key + "%", "%" + key + "%", local_jid}, "chat_group_name");
            }

            while (cursor.moveToNext()) {
                YYChatGroup chatGroup = new YYChatGroup(cursor);
                addChatGroupTag(chatGroup);
                chatGroups.add(chatGroup);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return chatGroups;
    }

    /**
     * 从数据库读取群标签并设置到群对象
     */
    public void addChatGroupTag(YYChatGroup chatgroup) {
        // Filters tag rows by the group's own user id, not by the session user. Tags come back in
        // alphabetical order. The group's tag list is always replaced, and it becomes an empty
        // list when no rows exist.
        Cursor cursor = null;
        try {
            cursor = YZIMDBHandler.getInstance().query(
                    ChatGroupTagDBTable.CONTENT_URI, ChatGroupTagDBTable.REQUIRED_COLUMNS,
                    "chat_group_id =? and jid =? ",
                    new String[]{JUMPHelper.getFullId(chatgroup.getChatGroupId()), JUMPHelper.getFullId(chatgroup.getUserId())},
                    "chatgroup_tag");
            List<String> tagLst = new ArrayList<String>();
            while (cursor.moveToNext()) {
                String tag = YZDbUtil.getString(cursor, "chatgroup_tag");
                tagLst.add(tag);
            }
            chatgroup.setTags(tagLst);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 为群添加标签
     */
    public void addChatGroupTag(String chatGroupId, String tag) {
        // Inserts one tag row for the current user. Nothing here checks for an existing row with
        // the same tag. insertorUpdateChatGroup avoids duplicates by deleting the group's tags
        // first.
        ContentValues values = buildChatGroupTagValue(chatGroupId, tag);
        YZIMDBHandler.getInstance().insert(
                ChatGroupTagDBTable.CONTENT_URI, values);
    }

    /**
     * 构建ContentValues
     */
    private ContentValues buildChatGroupTagValue(String chatGroupId,
                                                 String tag) {
        // Stores both the group id and the session user id in full form, which is the form the tag
        // queries and delChatGroupTag filter on.
        ContentValues values = new ContentValues();
        values.put("chat_group_id",
                JUMPHelper.getFullId(chatGroupId));
        values.put("jid", JUMPHelper.getFullId(YYIMSessionManager.getInstance()
                .getUserId()));
        values.put("chatgroup_tag", tag);
        return values;
    }

    /**
     * 通过关键字模糊查询共享计划
     */
    public List<YYChatGroup> getTeamGroupByKey(String key, int limitnumber) {
        // Runs the same filter, the same ordering and the same limit handling as
        // getChatGroupByKey, so both return the same groups for the same arguments.
        String local_jid = JUMPHelper.getFullId(YYIMSessionManager.getInstance()
                .getUserId());
        List<YYChatGroup> chatGroups = new ArrayList<YYChatGroup>();
        Cursor cursor = null;
        try {

            if (limitnumber > 0) {
                cursor = YZIMDBHandler
                        .getInstance()
                        .query(ChatGroupDBTable.CONTENT_URI,
                                ChatGroupDBTable.ALL_COLUMS,
                                "(GROUP_NAME_PINYIN like ? or chat_group_name like ? ) and jid =?",
                                new String[]{"%" + key + "%", "%" + key + "%", local_jid},
                                "chat_group_name limit " + String.valueOf(0)
                                        + " , " + String.valueOf(limitnumber));
            } else {
                cursor = YZIMDBHandler.getInstance().query(ChatGroupDBTable.CONTENT_URI, ChatGroupDBTable.ALL_COLUMS,
                        "(GROUP_NAME_PINYIN like ? or chat_group_name like ? ) and jid =?",
                        new String[]{"%" + key + "%", "%" + key + "%", local_jid}, "chat_group_name");
            }

            while (cursor.moveToNext()) {
                YYChatGroup chatGroup = new YYChatGroup(cursor);
                addChatGroupTag(chatGroup);
                chatGroups.add(chatGroup);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return chatGroups;
    }

    public void insertorUpdateChatGroup(YYChatGroup chatGroup, boolean isEvent) {
        // Returns before any write when the group has no id, so neither the group table nor its
        // tags are touched.
        if (chatGroup.getChatGroupId() == null) {
            return;
        }
        if (StringUtils.isEmpty(chatGroup.getChatGroupId())) {
            return;
        }
        ContentValues values = chatGroup.toContentValue();
        // Upserts by trying an update first, matching on the full group id and the group's own
        // user id. updateCount is the number of rows changed.
        int updateCount = YZIMDBHandler.getInstance().update(
                ChatGroupDBTable.CONTENT_URI, values,
                "chat_group_id=? and jid=?",
                new String[]{JUMPHelper.getFullId(chatGroup.getChatGroupId()),
                        JUMPHelper.getFullId(chatGroup.getUserId())});
        // When no row was updated, the group is new, so it gets ACTIVE_TS set to local time plus
        // the server offset before the insert. For example, a local time of 1000 ms with an offset
        // of 50 stores 1050. An update never adds ACTIVE_TS in this method.
        if (updateCount == 0) {
            values.put(
                    "ACTIVE_TS",
                    System.currentTimeMillis()
                            + YZIMSettings.getInstance().getServerDiffLoacalTime());
            YZIMDBHandler.getInstance().insert(
                    ChatGroupDBTable.CONTENT_URI, values);
        }
        // Replaces the tags wholesale: all of the session user's tag rows for the group are
        // deleted, then one row is inserted per entry of getTags(). The delete is scoped to the
        // session user, while the group update above used chatGroup.getUserId().
        delChatGroupTag(chatGroup.getChatGroupId());
        for (String tg : chatGroup.getTags()) {
            addChatGroupTag(chatGroup.getChatGroupId(), tg);
        }

        // The notification is sent only after the group row and its tags are both written, so a
        // listener that re-reads the group sees the new tags.
        if (isEvent) {
            YYIMDBNotifier.getInstance().notifyChatGroup(chatGroup);
        }
    }

    /**
     * 查询用户是否收藏了群
     */
    public YYChatGroup queryCollectChatGroup(String chatGroupId) {
        // Returns the group only when its row for the current user has chat_group_type equal to 1,
        // with tags attached. Otherwise it returns null.
        String local_jid = JUMPHelper.getFullId(YYIMSessionManager.getInstance()
                .getUserId());
        YYChatGroup chatGroup = null;
        Cursor cursor = null;
        try {
            cursor = YZIMDBHandler.getInstance().query(
                    ChatGroupDBTable.CONTENT_URI, ChatGroupDBTable.ALL_COLUMS,
                    "chat_group_id=? and jid=? and chat_group_type =?",
                    new String[]{JUMPHelper.getFullId(chatGroupId), local_jid,
                            String.valueOf(1)},
                    "_id");
            if (cursor.moveToNext()) { // 判断是否存在于数据库中
                chatGroup = new YYChatGroup(cursor);
                addChatGroupTag(chatGroup);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return chatGroup;
    }

    /**
     * 查询用户收藏的群
     */
    public List<YYChatGroup> queryCollectChatGroups() {
        // Lists all of the current user's groups whose chat_group_type equals 1, sorted by name,
        // each with its tags attached.
        String local_jid = JUMPHelper.getFullId(YYIMSessionManager.getInstance()
                .getUserId());
        List<YYChatGroup> list = new ArrayList<YYChatGroup>();
        Cursor cursor = null;
        try {
            cursor = YZIMDBHandler.getInstance().query(
                    ChatGroupDBTable.CONTENT_URI,
                    ChatGroupDBTable.ALL_COLUMS,
                    "jid=? and chat_group_type =?",
                    new String[]{
                            local_jid,
                            String.valueOf(1)}, "chat_group_name");
            while (cursor.moveToNext()) {
                YYChatGroup chatGroup = new YYChatGroup(cursor);
                addChatGroupTag(chatGroup);
                list.add(chatGroup);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /*
     * 删除标签
     */
    public void delChatGroupTag(String chatGroupId) {
        // Removes every tag row of the group for the session user. Tag rows of other accounts stay
        // in place.
        YZIMDBHandler.getInstance().delete(
                ChatGroupTagDBTable.CONTENT_URI,
                "chat_group_id =? and jid =?",
                new String[]{JUMPHelper.getFullId(chatGroupId),
                        JUMPHelper.getFullId(YYIMSessionManager.getInstance()
                                .getUserId())});
    }

    /*
     * 删除群
     */
    public void deleteChatGroup(String chatGroupId, boolean isEvent) {
        // Deletes the current user's group row. It then deletes that user's tag rows and evicts
        // the cached entry, so a later queryChatGroupById goes back to the database and returns
        // null. Member rows and the chat itself are not removed here. The batch sync deletes those
        // separately. The notification carries only the id.
        YZIMDBHandler.getInstance().delete(
                ChatGroupDBTable.CONTENT_URI,
                "chat_group_id=? and jid=?",
                new String[]{JUMPHelper.getFullId(chatGroupId),
                        JUMPHelper.getFullId(YYIMSessionManager.getInstance()
                                .getUserId())});
        delChatGroupTag(chatGroupId);

        YYIMEntityCacheManager.getInstance().clear(YYIMEntityCacheManager.CacheType.chatgroup, chatGroupId);
        if (isEvent) {
            YYIMDBNotifier.getInstance().notifyChatGroup(chatGroupId);
        }
    }

    //在本地批量删除群
    public void batchDeleteChatGroup(final List<String> localChatGroupIds) {
        // Runs the deletions in one executeTransaction call. Each deletion is made with isEvent
        // false, so no per-group notification is sent.
        YZIMDBHandler.getInstance().executeTransaction(new Runnable() {
            @Override
            public void run() {
                for (String chatGroupId : localChatGroupIds) {
                    deleteChatGroup(chatGroupId, false);
                }
            }
        });
    }

    public void batchInsertOrUpdateChatGroup(final YYChatGroupList chatGroupList) {
        // Before the group loop, localChatGroupIds holds the bare ids of every stored group. Each
        // server room is removed from it as it is processed, so what remains afterwards is the set
        // of groups the server did not send. currentUser is captured once so the ts write at the
        // end can detect an account change during the sync.
        YZIMDBHandler.getInstance().executeTransactionSync(new Runnable() {
            @Override
            public void run() {
                String currentUser = YYIMSessionManager.getInstance().getUserId();
                List<String> localChatGroupIds = queryChatGroupIds();

                if (chatGroupList.getRoomItems() != null) {//保存群及成员
                    for (YYChatGroupList.RoomItemsBean roomItemsBean : chatGroupList.getRoomItems()) {

                        YYChatGroup chatGroup = new YYChatGroup(roomItemsBean);

                        ContentValues values = chatGroup.toContentValue();

                        // A successful remove means a local row already exists, so that row is
                        // updated. Otherwise the group is inserted. The remove also keeps the
                        // group out of the deletion pass further down.
                        if (localChatGroupIds.remove(chatGroup.getId())) {
                            YZIMDBHandler.getInstance().update(
                                    ChatGroupDBTable.CONTENT_URI,
                                    values,
                                    "chat_group_id=? and jid=?",
                                    new String[]{JUMPHelper.getFullId(chatGroup.getChatGroupId()),
                                            JUMPHelper.getFullId(chatGroup.getUserId())
                                    });
                        } else {
                            YZIMDBHandler.getInstance().insert(
                                    ChatGroupDBTable.CONTENT_URI, values);
                        }
                        // Checked after every write. A return abandons the rest of the sync,
                        // including setGroupMaxTs, so the stored ts is not advanced and a later
                        // sync starts from the old ts.
                        if (!JUMPManager.isInited()) {
                            return;
                        }
                    }

                    // The members are synced in a second pass, after all group rows have been
                    // written. The member diff works the same way as the group diff: the server
                    // members are matched against the ids stored locally.
                    for (YYChatGroupList.RoomItemsBean roomItemsBean : chatGroupList.getRoomItems()) {
                        List<YYChatGroupList.RoomItemsBean.MembersBean> members = roomItemsBean.getMembers();
                        String chatGroupId = JUMPHelper.getBareId(roomItemsBean.getJid());

                        List<String> localMemberIds = queryGroupMemberIds(chatGroupId);

                        if (members != null && members.size() > 0) {
                            for (YYChatGroupList.RoomItemsBean.MembersBean members1 : members) {

                                YYChatGroupMember member = new YYChatGroupMember(members1, chatGroupId);

                                ContentValues values = member.toContentValues();
                                String memberId = JUMPHelper.getFullId(member.getMemberId());
                                // A member found in the local list is updated by full group id,
                                // full member id and the current user. Otherwise a new member row
                                // is inserted. Whatever stays in localMemberIds afterwards is
                                // treated as removed on the server.
                                if (localMemberIds.remove(member.getMemberId())) {
                                    YZIMDBHandler.getInstance().update(
                                            ChatGroupMemberDBTable.CONTENT_URI,
                                            values,
                                            "chat_group_id=? and id=? and user_id=?",
                                            new String[]{
                                                    JUMPHelper.getFullId(chatGroupId),
                                                    memberId,
                                                    JUMPHelper.getFullId(currentUser)});
                                } else {
                                    YZIMDBHandler.getInstance().insert(
                                            ChatGroupMemberDBTable.CONTENT_URI, values);
                                }
                                if (!JUMPManager.isInited()) {
                                    return;
                                }
                            }
                            // Sent once per group, and only when the server listed at least one
                            // member for it.
                            YYIMDBNotifier.getInstance().notifyMember(chatGroupId);
                        }
                        // These local members are deleted. When the server sent a null or empty
                        // member list, every stored member of that group is deleted here.
                        if (localMemberIds != null && localMemberIds.size() > 0) {
                            //服务器删除的群成员
                            for (String member : localMemberIds) {
                                YZIMDBManager.chatGroupMember().deleteMember(member, chatGroupId, false);
                                if (!JUMPManager.isInited()) {
                                    return;
                                }
                            }
                            YYIMDBNotifier.getInstance().notifyMemberDel(chatGroupId);
                        }
                        if (!JUMPManager.isInited()) {
                            return;
                        }
                        //标记该群尚未拉取完所有的群成员
                        YZIMSettings.getInstance().setChatGroupAlreadyLoadAllMembers(chatGroupId, false);
                    }
                }

                // roomNames decides which groups to prune. An id survives only if it appears in
                // roomItems or in roomNames. For example, local ids [a, b, c] with roomItems [a]
                // and roomNames [a, b] delete only c. When roomNames is null, no group is deleted.
                if (chatGroupList.getRoomNames() != null) {
                    for (String roomName : chatGroupList.getRoomNames()) {
                        localChatGroupIds.remove(JUMPHelper.getBareId(roomName));
                    }
                    for (String deleteChatGroupId : localChatGroupIds) {
                        if (!JUMPManager.isInited()) {
                            return;
                        }

                        // Deletes the group's chat, its group row and tags, and then its members.
                        // The members are deleted with isEvent true, while the other two calls run
                        // silently.
                        YZIMDBManager.chat().deleteChat(deleteChatGroupId, false);
                        deleteChatGroup(deleteChatGroupId, false);
                        YZIMDBManager.chatGroupMember().deleteMembersById(deleteChatGroupId, true);
                    }
                }

                // Saves the list's ts only when the manager is still initialized and the session
                // user is the same as when the sync began. This keeps a sync that spans an account
                // switch from writing its ts under the new user.
                if (JUMPManager.isInited() && currentUser.equals(YYIMSessionManager.getInstance().getUserId())) {
                    //更新群列表最大ts
                    YZIMSettings.getInstance().setGroupMaxTs(chatGroupList.getTs(), YYIMSessionManager.getInstance().getUserId());
                }
            }
        });
    }

    /**
     * Returns a fresh, mutable list of bare group ids for the current user.
     * batchInsertOrUpdateChatGroup removes entries from it while it diffs against the server list.
     */
    private List<String> queryChatGroupIds() {
        List<String> list = new ArrayList<String>();
        String user_jid = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        Cursor cursor = null;
        try {
            cursor = YZIMDBHandler.getInstance().query(
                    ChatGroupDBTable.CONTENT_URI, ChatGroupDBTable.ALL_COLUMS,
                    "jid=?", new String[]{user_jid}, "_id");
            while (cursor.moveToNext()) {
                String chatGroupId = JUMPHelper.getBareId(YZDbUtil.getString(cursor,
                        "chat_group_id"));
                list.add(chatGroupId);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Saves with notifications turned on.
     */
    public void insertOrUpdateChatGroupExtra(YYChatGroupExtra chatGroupExtra) {
        insertOrUpdateChatGroupExtra(chatGroupExtra, true);
    }

    /**
     * Checks whether an extra row exists for the current user and the full chat id, then updates
     * that row or inserts a new one. Both branches notify when isEvent is true. The cursor stays
     * open during the write and is closed in finally.
     */
    public void insertOrUpdateChatGroupExtra(YYChatGroupExtra chatGroupExtra,
                                             boolean isEvent) {
        String local_jid = JUMPHelper.getFullId(YYIMSessionManager.getInstance()
                .getUserId());

        Cursor cursor = null;
        try {
            cursor = YZIMDBHandler.getInstance().query(
                    ChatGroupExtraDBTable.CONTENT_URI,
                    ChatGroupExtraDBTable.ALL_COLUMNS,
                    "user_id =? and chat_id =? ",
                    new String[]{local_jid,
                            JUMPHelper.getFullId(chatGroupExtra.getChatId())},
                    null);
            if (cursor.moveToNext()) { // 判断是否存在于数据库中
                YZIMDBHandler.getInstance().update(
                        ChatGroupExtraDBTable.CONTENT_URI,
                        chatGroupExtra.toContentValues(),
                        "user_id =? and chat_id =? ",
                        new String[]{local_jid,
                                JUMPHelper.getFullId(chatGroupExtra.getChatId())});
                if (isEvent) {
                    YYIMDBNotifier.getInstance().notifyChatGroupExtra();
                }

            } else {
                YZIMDBHandler.getInstance().insert(
                        ChatGroupExtraDBTable.CONTENT_URI,
                        chatGroupExtra.toContentValues());
                if (isEvent) {
                    YYIMDBNotifier.getInstance().notifyChatGroupExtra();
                }
            }
            // Always copies the top, no-disturb and collect-to-assistant flags into the
            // recent-chat row for this chat id, so the recent list follows the group settings.
            // isEvent controls the notification for that update too.
            ContentValues values = new ContentValues();
            values.put("is_top",
                    chatGroupExtra.getChatTop());
            values.put("is_nodistub",
                    chatGroupExtra.getChatDisturb());
            values.put("is_collect_to_assistant",
                    chatGroupExtra.getCollectToAssistant());

            YZIMDBManager.recent().updateRecentChat(
                    chatGroupExtra.getChatId(), values, isEvent);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Returns the number of rows changed. The result is 0 when the current user has no row for
     * that group id.
     */
    public int updateChatGroup(String chatGroupId, ContentValues values) {
        String user_jid = JUMPHelper.getFullId(YYIMSessionManager.getInstance()
                .getUserId());
        return YZIMDBHandler.getInstance().update(
                ChatGroupDBTable.CONTENT_URI,
                values,
                "chat_group_id =? and jid =?",
                new String[]{JUMPHelper.getFullId(chatGroupId), user_jid});
    }


    /**
     * 更新或者插入群消息已读状态
     */
    public void updateOrInsertMucState(YYMucMessageReadState mucState) {
        // Matches on the packet id as given and on the full user and group ids, then inserts when
        // no row changed. The notification is always sent, since this method has no isEvent flag.
        int raw = YZIMDBHandler.getInstance().update(
                MucMessageReadStateDBTable.CONTENT_URI,
                mucState.toContentValue(),
                "packetId =? and userid =? and chatGroupId =?",
                new String[]{mucState.getPacketId(),
                        JUMPHelper.getFullId(mucState.getUserid()),
                        JUMPHelper.getFullId(mucState.getChatGroupId())});
        if (raw <= 0) {
            YZIMDBHandler
                    .getInstance()
                    .insert(MucMessageReadStateDBTable.CONTENT_URI,
                            mucState.toContentValue());
        }
        YYIMDBNotifier.getInstance().notifyMucMessageStateChange();
    }

    /**
     * 查询群消息置顶 true 置顶 false 未置顶
     */
    public boolean IsChatGroupMsgTop(String chatGroupId) {
        // Returns false when no extra row exists or when the top setting is anything other than
        // SETTING_ON.
        boolean IsPush = false;
        YYChatGroupExtra chatGroupExtra = queryChatGroupExtra(chatGroupId);
        if (chatGroupExtra != null
                && chatGroupExtra.getChatTop() == YYChatGroupExtra.SETTING_ON) {
            IsPush = true;
        } else {
            IsPush = false;
        }

        return IsPush;
    }

    /**
     * Returns true only when an extra row exists and its disturb setting equals SETTING_ON.
     */
    public boolean IsChatGroupMsgNoDistub(String chatGroupId) {
        boolean IsDistub = false;
        YYChatGroupExtra chatGroupExtra = queryChatGroupExtra(chatGroupId);
        if (chatGroupExtra != null
                && chatGroupExtra.getChatDisturb() == YYChatGroupExtra.SETTING_ON) {
            IsDistub = true;
        } else {
            IsDistub = false;
        }
        return IsDistub;
    }

    /**
     * Returns true only when an extra row exists and its collect-to-assistant setting equals
     * SETTING_ON.
     */
    public boolean isChatGroupMsgCollectToAssastant(String chatGroupId) {
        boolean IsCollect = false;
        YYChatGroupExtra chatGroupExtra = queryChatGroupExtra(chatGroupId);
        if (chatGroupExtra != null
                && chatGroupExtra.getCollectToAssistant() == YYChatGroupExtra.SETTING_ON) {
            IsCollect = true;
        } else {
            IsCollect = false;
        }
        return IsCollect;
    }

    /**
     * Defaults to true when the group has no extra row. When a row exists, the result is true only
     * if its show-name setting equals SETTING_ON.
     */
    public boolean IsChatGroupMsgshowName(String chatGroupId) {
        boolean showname = true;
        YYChatGroupExtra chatGroupExtra = queryChatGroupExtra(chatGroupId);
        if (chatGroupExtra != null) {
            showname = chatGroupExtra.getShowMemberName() == YYChatGroupExtra.SETTING_ON ? true
                    : false;
        }
        return showname;
    }

    /**
     * Builds a fresh extra for the group when none is stored, then saves it through the
     * one-argument overload. That overload notifies and also rewrites the recent-chat flags from
     * this object.
     */
    public void setChatGroupMsgShowName(String chatGroupId, boolean IsShowName) {
        YYChatGroupExtra chatGroupExtra = queryChatGroupExtra(chatGroupId);
        if (chatGroupExtra == null) {
            chatGroupExtra = new YYChatGroupExtra(chatGroupId);
        }
        chatGroupExtra
                .setShowMemberName(IsShowName ? YYChatExtra.SETTING_ON
                        : YYChatExtra.SETTING_OFF);
        insertOrUpdateChatGroupExtra(chatGroupExtra);
    }

    /*
     * 通过group Tag 来寻找群
     */
    public List<YYChatGroup> getChatGroupByTag(String tag) {
        // Only the current account's tag rows are read. A HashSet merges duplicate ids, so the
        // result order is not the tag order. If a group is not found, the list can hold one null
        // entry.
        Set<YYChatGroup> chatGroups = new HashSet<YYChatGroup>();
        Cursor cursor = null;
        try {
            cursor = YZIMDBHandler.getInstance().query(
                    ChatGroupTagDBTable.CONTENT_URI,
                    ChatGroupTagDBTable.REQUIRED_COLUMNS,
                    "chatgroup_tag =? and jid =?", new String[]{tag,
                            JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId())},
                    "chatgroup_tag");
            // The sort by chatgroup_tag has no effect here, because the filter fixes the tag to a
            // single value.
            while (cursor.moveToNext()) {
                String chatGroupId = JUMPHelper.getBareId(YZDbUtil.getString(cursor,
                        "chat_group_id"));
                // Each group goes through queryChatGroupById, so it can come from the entity cache
                // and then carries whatever tags the cached object holds.
                chatGroups.add(queryChatGroupById(chatGroupId));
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new ArrayList<YYChatGroup>(chatGroups);
    }

    /**
     * Loads the existing extra, or creates a new one, so that only the disturb flag changes and
     * the other settings stored in the row are written back unchanged. The same read, change one
     * flag and save pattern is used by the two methods below.
     */
    public void updateChatGroupMsgDataDistub(String mucId, boolean IsDistub, boolean isEvent) {
        YYChatGroupExtra chatGroupExtra = YZIMDBManager.chatGroup()
                .queryChatGroupExtra(mucId);
        if (chatGroupExtra == null) {
            chatGroupExtra = new YYChatGroupExtra(mucId);
        }
        chatGroupExtra.setChatDisturb(IsDistub ? YYChatGroupExtra.SETTING_ON
                : YYChatGroupExtra.SETTING_OFF);
        insertOrUpdateChatGroupExtra(
                chatGroupExtra, isEvent);
    }

    /**
     * Changes only the top flag, then saves. The save also copies the flag into the recent-chat
     * row.
     */
    public void updateChatGroupMsgDataPush(String mucId, boolean IsPush, boolean isEvent) {
        YYChatGroupExtra chatGroupExtra = YZIMDBManager.chatGroup()
                .queryChatGroupExtra(mucId);

        if (chatGroupExtra == null) {
            chatGroupExtra = new YYChatGroupExtra(mucId);
        }
        chatGroupExtra.setChatTop(IsPush ? YYChatGroupExtra.SETTING_ON
                : YYChatGroupExtra.SETTING_OFF);
        insertOrUpdateChatGroupExtra(chatGroupExtra, isEvent);
    }

    /**
     * Changes only the collect-to-assistant flag, then saves with the caller's isEvent.
     */
    public void updateChatGroupMsgCollectToGroup(String mucId, boolean IsPush, boolean isEvent) {
        YYChatGroupExtra chatGroupExtra = YZIMDBManager.chatGroup()
                .queryChatGroupExtra(mucId);
        if (chatGroupExtra == null) {
            chatGroupExtra = new YYChatGroupExtra(mucId);
        }
        chatGroupExtra.setCollectToAssistant(IsPush ? YYChatGroupExtra.SETTING_ON
                : YYChatGroupExtra.SETTING_OFF);
        insertOrUpdateChatGroupExtra(
                chatGroupExtra, isEvent);
    }

}
