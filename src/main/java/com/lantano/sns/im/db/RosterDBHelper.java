/*
 * Stores and reads the signed-in user's contacts through YZIMDBHandler, using two tables: a roster
 * table with one row per (jid, user_jid) pair and a roster-tag table with one row per tag of that
 * pair. Nearly every query and write is scoped to the session user's full id, built with
 * JUMPHelper.getFullId from YYIMSessionManager. Several readers return an empty list when that id
 * is empty. Readers that build YYRoster entities fill each one's tags with getRosterTags, which
 * costs one extra query per row. Bulk update, delete and presence changes then call YYIMDBNotifier
 * so listeners can reload.
 */
package com.lantano.sns.im.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.lantano.sns.im.core.YYIMDBNotifier;
import com.lantano.sns.im.core.YYIMSessionManager;
import com.lantano.sns.im.db.table.RecentMessageDBTable;
import com.lantano.sns.im.db.table.RosterDBTable;
import com.lantano.sns.im.db.table.RosterTagDBTable;
import com.lantano.sns.im.db.table.YZIMDBHandler;
import com.lantano.sns.im.entity.YYRecentChat;
import com.lantano.sns.im.entity.YYRoster;
import com.lantano.sns.im.entity.YYUser;
import com.lantano.sns.im.log.YYIMLogger;
import com.lantano.sns.im.util.JUMPHelper;
import com.lantano.sns.im.util.common.YZDbUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 联系人数据库操作帮助类
 */
public class RosterDBHelper {
    private static final String TAG = RosterDBHelper.class.getSimpleName();

    /**
     * Created eagerly and shared; since the constructor is private, this is the only instance, and
     * other packages reach it through YZIMDBManager.roster().
     */
    private static RosterDBHelper instance = new RosterDBHelper();

    static RosterDBHelper getInstance() {
        return instance;
    }

    private RosterDBHelper() {
    }

    /**
     * Returns the bare ids of every roster row owned by the session user, ordered by alias,
     * whatever the subscription or type. It returns an empty list, without touching the database,
     * when there is no user id.
     */
    public List<String> querySelfRostersId() {
        if(TextUtils.isEmpty(YYIMSessionManager.getInstance().getUserId()))
            return new ArrayList<String>();
        Cursor cursor = null;
        List<String> entities = new ArrayList<String>();
        try {
            String selection = RosterDBTable.tableColumn("user_jid") + "=?";
            String[] selectionArg = new String[]{
                    JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId())
            };
            String order = RosterDBTable.tableColumn("alias");
            cursor = YZIMDBHandler.getInstance().query(RosterDBTable.CONTENT_URI, RosterDBTable.ALL_COLUMNS, selection, selectionArg, order);
            while (cursor.moveToNext()) {
                // Rows store full jids; getBareId turns each back into bare form before it is
                // returned.
                entities.add(JUMPHelper.getBareId(YZDbUtil.getString(cursor, "jid")));
            }
        } finally {
            // The finally block closes the cursor even when reading a row throws, so a failed read
            // does not leak it.
            if(cursor != null) {
                cursor.close();
            }
        }
        return entities;
    }

    /**
     * 批量更新联系人
     * @param iqRosters 联系人列表
     */
    public void bulkUpdateRosters(List<YYRoster> iqRosters) {
        // For each roster, a lookup on (jid, user_jid) chooses between updating the existing row
        // and inserting a new one, and then its tags are rewritten. Notification waits until the
        // whole list is done.
        for(YYRoster roster : iqRosters) {
            Cursor cursor = null;
            try {
                cursor = YZIMDBHandler.getInstance().query(
                        RosterDBTable.CONTENT_URI,
                        RosterDBTable.ALL_COLUMNS,
                        "jid" + "=?" + " and " + "user_jid" + "=?",
                        new String[]{
                                JUMPHelper.getFullId(roster.getRosterId()),
                                JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId())
                        },
                        null
                );
                // Only the presence of a matching row matters here; the cursor's columns are never
                // read.
                if(cursor.moveToFirst()){
                    // 如果数据库中已经存在，只更新好友对应实体的相关信息，不更新状态的字段。
                    ContentValues contentValues = roster.toContentValues();
                    // Dropping these keys before the update means a roster sync never overwrites
                    // presence set by updateRosterState, and the stored ts is kept as well. A new
                    // row instead gets every value from toContentValues.
                    contentValues.remove("android_state");
                    contentValues.remove("web_state");
                    contentValues.remove("ios_state");
                    contentValues.remove("desk_state");
                    contentValues.remove("ts");
                    YZIMDBHandler.getInstance().update(RosterDBTable.CONTENT_URI,contentValues , "jid" + "=?" + " and " + "user_jid" + "=?", new String[]{
                            JUMPHelper.getFullId(roster.getRosterId()),
                            JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId())
                    });
                }else {
                    //如果数据库中没有此好友，那么应该是插入对应的好友数据
                    YZIMDBHandler.getInstance().insert(RosterDBTable.CONTENT_URI, roster.toContentValues());
                }

                //删除好友与好友标签表中所有跟此好友相关的标签
                delRosterTag(roster.getRosterId());
                //然后跟新数据库中此好友最新的所有标签
                for(String tag : roster.getTags()) {
                    // Tags are replaced as a whole: delRosterTag first clears every tag row for
                    // this contact, and each current tag is then inserted, so an empty tag list
                    // leaves the contact with no tags. addRotsterTag stamps the same session
                    // user_jid that delRosterTag filters on.
                    addRotsterTag(roster.getRosterId(), tag);
                }

            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
        }
        // One notification covers the whole batch, and it is still sent when the list is empty.
        YYIMDBNotifier.getInstance().notifyRoster();
    }

    /**
     * 删除联系人对应的标签
     */
    public void delRosterTag(String jid) {
        // Removes every tag row of this contact owned by the session user; rows owned by other
        // users are kept.
        YZIMDBHandler.getInstance().delete(RosterTagDBTable.CONTENT_URI, "jid" + " =? and user_jid =?", new String[]{JUMPHelper.getFullId(jid), JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId())});
    }

    /**
     * 删除联系人对应的一个标签
     */
    public void delRosterTag(String jid, String tag) {
        // Removes only the rows whose tag text matches exactly, for this contact and session user.
        YZIMDBHandler.getInstance().delete(RosterTagDBTable.CONTENT_URI,
                "jid" + " =? and user_jid =? and roster_tag =?",
                new String[]{JUMPHelper.getFullId(jid), JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()), tag});
    }

    /**
     * Returns the session user's contacts whose subscription is 1 or whose type is 1, ordered by
     * alias, each with its tags filled. For example, a row with subscription 0 and type 1 is
     * included, and so is a row with subscription 1 and type 0.
     */
    public List<YYRoster> getRostersContainAsk() {
        if(TextUtils.isEmpty(YYIMSessionManager.getInstance().getUserId()))
            return new ArrayList<YYRoster>();
        Cursor cursor = null;
        List<YYRoster> entities = new ArrayList<YYRoster>();
        try {
            // The parentheses are needed because SQL AND binds tighter than OR; without them, rows
            // with type 1 belonging to any user_jid would also match.
            String selection = RosterDBTable.tableColumn("user_jid") + "=?" +
                    " and (" +
                    RosterDBTable.tableColumn("subscription") + " =? or " +
                    RosterDBTable.tableColumn("type") + " = ?" +
                    ")";
            String[] selectionArg = new String[]{
                    JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()),
                    String.valueOf(1),
                    String.valueOf(1)
            };
            String order = RosterDBTable.tableColumn("alias");
            cursor = YZIMDBHandler.getInstance().query(RosterDBTable.CONTENT_URI, RosterDBTable.ALL_COLUMNS, selection, selectionArg, order);
            while (cursor.moveToNext()) {
                YYRoster entity = new YYRoster(cursor);
                // This runs a separate tag query for each row while the outer cursor is still
                // open.
                entity.setTags(getRosterTags(entity));
                entities.add(entity);
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return entities;
    }

    /**
     * 删除联系人
     * @param rosterIds 需要被删除的好友ID列表
     */
    public void deleteRosters(List<String> rosterIds) {
        // Each id removes its roster row and then its tag rows, both scoped to the session user.
        for(String rosterId : rosterIds) {
            YZIMDBHandler.getInstance().delete(RosterDBTable.CONTENT_URI,
                    "jid" + "=?" + " and " + "user_jid" + "=?",
                    new String[]{
                            JUMPHelper.getFullId(rosterId),
                            JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId())
                    }
            );
            //删除好友时，也需要将好友的标签，顺便相关数据删除
            delRosterTag(rosterId);
        }

        // Listeners get the full list of requested ids once, including ids that matched no row.
        YYIMDBNotifier.getInstance().notifyRotserDel(rosterIds);
    }

    /**
     * Sets one client's presence column on the contact "from" and returns the number of rows
     * updated, or -1 when there is no session user.
     */
    public int updateRosterState(String from, int client, int state){
        if(TextUtils.isEmpty(YYIMSessionManager.getInstance().getUserId()))
            return -1;

	        ContentValues cv = new ContentValues();
	        // client: 0 android, 1 ios, 2 web, 3 desk
	        switch (client){
	            case 0:
	                cv.put("android_state", state);
	                break;
	            case 1:
	                cv.put("ios_state", state);
	                break;
	            case 2:
	                cv.put("web_state", state);
	                break;
	            case 3:
	                cv.put("desk_state", state);
	                break;
	            default:
	                break;
	        }
	        String whereClause = "user_jid" + " = ? and " + "jid" + " = ?";
	        // The arguments follow the clause order: the session user first, then the contact.
	        int rs = YZIMDBHandler.getInstance().update(RosterDBTable.CONTENT_URI, cv, whereClause,
	                new String[]{JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()), JUMPHelper.getFullId(from)});

	        // 更新完成后发出通知
	        YYIMDBNotifier.getInstance().notifyRoster();

        return rs;
    }

    /**
     * 将所有好友状态都设置为离线
     */
	public int BatchSetRosterStateToOffLine(){
		// Puts 0 in all four presence columns of every roster row owned by the session user.
		ContentValues cv = new ContentValues();
		cv.put("android_state", 0);
		cv.put("web_state", 0);
		cv.put("ios_state", 0);
		cv.put("desk_state", 0);
		String whereClause = "user_jid" + " = ? ";
		int rs = YZIMDBHandler.getInstance().update(RosterDBTable.CONTENT_URI, cv, whereClause,
				new String[]{JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId())});

		// Unlike updateRosterState, this notifies only when at least one row changed.
		if(rs > 0){
			// 更新完成后发出通知
			YYIMDBNotifier.getInstance().notifyRoster();
		}
		return rs;
	}


    /**
     * 获取最近联系人
     */
	public List<YYRoster> getRecentRosters() {

		// Builds contacts from the recent-message table, not the roster table: one-to-one "chat"
		// rows for the session user, newest date first.
		if(TextUtils.isEmpty(YYIMSessionManager.getInstance().getUserId()))
			return new ArrayList<YYRoster>();

		List<YYRoster> rosterList = new ArrayList<YYRoster>();

		String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());

		String sortOrder = "date" + " DESC";
		String selection = "self_id" + " =? and " + "chat_type" + " =?";
		String[] selectionValue = new String[]{ userId, "chat"};


		Cursor cursor = null;

		try{
			cursor = YZIMDBHandler.getInstance()
					.query(RecentMessageDBTable.CONTENT_URI,
							RecentMessageDBTable.ALL_COLUMNS,
							selection,
							selectionValue,
							sortOrder);

			// Each recent row becomes one roster through YYRecentChat.getRoster. The list keeps
			// the date order and does not merge repeated contacts.
			while (cursor.moveToNext()){
				YYRecentChat recent = new  YYRecentChat(cursor);
				YYRoster roster = recent.getRoster();
				YYUser user = roster.getUser();
				if(user != null) {
					roster.setUser(user);
				}
				rosterList.add(roster);
			}
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return rosterList;
	}

    /**
     * 通过名称关键字搜索好友
     *
     * @param nameKey 名称关键字
     * @param limit 最大条数，不大于0时不限制
     */
    public List<YYRoster> getRostersByKey(String nameKey, int limit) {
        // Unlike most readers here, this has no empty-user-id guard. Anonymous sessions instead
        // search under a fixed user id string.
        String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        if(YYIMSessionManager.getInstance().isAnonymous()){
            userId = "anonymousUserId/ANONYMOUS";
        }
        Cursor cursor = null;
        List<YYRoster> entities = new ArrayList<YYRoster>();
        try {
            // When limit is above 0, " limit 0 , N" is added to the order clause, using SQLite's
            // offset-and-count form. For example, limit 20 gives "alias limit 0 , 20", which
            // returns the first 20 matches by alias.
            if (limit > 0) {
                cursor = YZIMDBHandler.getInstance().query(RosterDBTable.CONTENT_URI,
                                                           RosterDBTable.ALL_COLUMNS,
                                                           RosterDBTable.tableColumn("user_jid") + " =? and ( "
                                                                   + RosterDBTable.tableColumn("alias") + " like ? )",
                                                           new String[]{ userId, "%" + nameKey + "%" },
                                                           RosterDBTable.tableColumn("alias") + " limit " + String.valueOf(0)
                                                                   + " , " + String.valueOf(limit)
                );
            } else {
                cursor = YZIMDBHandler.getInstance().query(RosterDBTable.CONTENT_URI,
                                                           RosterDBTable.ALL_COLUMNS,
                                                           RosterDBTable.tableColumn("user_jid") + " =? and ( "
                                                                   + RosterDBTable.tableColumn("alias") + " like ? )",
                                                           new String[]{ userId, "%" + nameKey + "%" },
                                                           RosterDBTable.tableColumn("alias")
                );
            }

            while (cursor.moveToNext()) {
                YYRoster entity = new YYRoster(cursor);
                entity.setTags(getRosterTags(entity));
                entities.add(entity);
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return entities;
    }

    /**
     * Returns the session user's contacts whose subscription and type are both 0, ordered by
     * alias, each with its tags filled. This is the same filter getNewFriendsCount counts.
     */
    public List<YYRoster> getInvites() {
        if(TextUtils.isEmpty(YYIMSessionManager.getInstance().getUserId()))
            return new ArrayList<YYRoster>();
        Cursor cursor = null;
        List<YYRoster> entities = new ArrayList<YYRoster>();
        try {
            String selection = RosterDBTable.tableColumn("user_jid") + "=?" +
                    " and " +
                    RosterDBTable.tableColumn("subscription") + " =? and " + RosterDBTable.tableColumn("type") + " = ?";
            String[] selectionArg = new String[]{
                    JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()),
                    String.valueOf(0),
                    String.valueOf(0)
            };
            String order = RosterDBTable.tableColumn("alias");
            cursor = YZIMDBHandler.getInstance().query(RosterDBTable.CONTENT_URI, RosterDBTable.ALL_COLUMNS, selection, selectionArg, order);
            while (cursor.moveToNext()) {
                YYRoster entity = new YYRoster(cursor);
                entity.setTags(getRosterTags(entity));
                entities.add(entity);
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return entities;
    }

    /**
     * Counts the rows getInvites would return. The filter columns are not table-qualified, and
     * there is no empty-user-id guard.
     */
    public int getNewFriendsCount() {

        int count = 0;

        String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());

        String select = "user_jid" + "=?" +
                " and " + "subscription" + " =?" +
                " and " + "type" + " = ?";

        String[] selectArg = new String[]{ userId, String.valueOf(0), String.valueOf(0)};

        String sortOrder = "alias";

        Cursor cursor = null;
        try{
            cursor = YZIMDBHandler.getInstance()
                    .query(RosterDBTable.CONTENT_URI,
                            RosterDBTable.ALL_COLUMNS,
                            select,
                            selectArg,
                            sortOrder);
            // getCount gives the total number of rows wherever the cursor is, so moving to the
            // first row only tells an empty result, where count stays 0, from a non-empty one.
            if (cursor.moveToNext()){
                count = cursor.getCount();
            }
        }finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Tags are read for the owner recorded on the roster entity (roster.getUserId()), not for the
     * session user, and come back sorted by tag text.
     */
    public List<String> getRosterTags(YYRoster roster) {
        List<String> tags = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = YZIMDBHandler.getInstance().query(
                    RosterTagDBTable.CONTENT_URI,
                    RosterTagDBTable.REQUIRED_COLUMNS,
                    "jid" + " =? and " + "user_jid" + " =?",
                    new String[]{
                            JUMPHelper.getFullId(roster.getRosterId()),
                            JUMPHelper.getFullId(roster.getUserId())
                    },
                    "roster_tag"
            );
            while (cursor.moveToNext()) {
                tags.add(YZDbUtil.getString(cursor, "roster_tag"));
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return tags;
    }

    /**
     * Inserts one tag row owned by the session user. It does not check for duplicates and does not
     * notify.
     */
    public void addRotsterTag(String rosterId, String tag) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("jid", JUMPHelper.getFullId(rosterId));
        contentValues.put("roster_tag", tag);
        contentValues.put("user_jid", JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()));
        YZIMDBHandler.getInstance().insert(RosterTagDBTable.CONTENT_URI, contentValues);
    }

    /**
     * Matches tag rows by tag text alone, without any user_jid filter. Each jid is then resolved
     * through queryRosterById for the session user, which gives an empty YYRoster when the session
     * user has no such contact.
     */
    public List<YYRoster> getRosterByTag(String tag) {
        Set<YYRoster> rosterSet = new HashSet<YYRoster>();
        Cursor cursor = null;
        try {
            cursor = YZIMDBHandler.getInstance().query(
                    RosterTagDBTable.CONTENT_URI,
                    RosterTagDBTable.REQUIRED_COLUMNS,
                    "roster_tag" + " =?",
                    new String[]{
                            tag
                    },
                    "roster_tag"
            );
            while (cursor.moveToNext()) {
                // Every match costs a further roster query and a tag query. Collapsing repeats
                // through the set depends on YYRoster's equals and hashCode.
                rosterSet.add(queryRosterById(JUMPHelper.getBareId(YZDbUtil.getString(cursor, "jid"))));
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        // The list follows HashSet iteration order, not alias or tag order.
        return new ArrayList<YYRoster>(rosterSet);
    }

    /**
     * Returns the session user's contacts with subscription 1, ordered by alias, each with its
     * tags filled.
     */
    public List<YYRoster> queryRosterItems() {
        if(TextUtils.isEmpty(YYIMSessionManager.getInstance().getUserId()))
            return new ArrayList<YYRoster>();
        Cursor cursor = null;
        List<YYRoster> entities = new ArrayList<YYRoster>();
        try {
            String selection = RosterDBTable.tableColumn("user_jid") + "=?" +
                    " and " +
                    RosterDBTable.tableColumn("subscription") + " =?";
            String[] selectionArg = new String[]{
                    JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()),
                    String.valueOf(1)
            };
            String order = RosterDBTable.tableColumn("alias");
            cursor = YZIMDBHandler.getInstance().query(RosterDBTable.CONTENT_URI, RosterDBTable.ALL_COLUMNS, selection, selectionArg, order);
            while (cursor.moveToNext()) {
                YYRoster entity = new YYRoster(cursor);
                entity.setTags(getRosterTags(entity));
                entities.add(entity);
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return entities;
    }

    /**
     * Never returns null: it returns the first matching row with its tags, or an empty YYRoster
     * when nothing matches or an error occurs.
     */
    public YYRoster queryRosterById(String rosterId) {
        YYRoster entity = null;
        Cursor cursor = null;
        try {
            String userId = YYIMSessionManager.getInstance().getUserId();
            cursor = YZIMDBHandler.getInstance().query(
                    RosterDBTable.CONTENT_URI,
                    RosterDBTable.ALL_COLUMNS,
                    RosterDBTable.tableColumn("jid") + " = ? and " + RosterDBTable.tableColumn("user_jid") + " = ?",
                    new String[]{
                            JUMPHelper.getFullId(rosterId),
                            JUMPHelper.getFullId(userId)
                    },
                    null
            );
            // The empty default is set before the row check, so a miss returns a blank entity
            // instead of null.
            entity = new YYRoster();
            if(cursor.moveToNext()) {
                entity = new YYRoster(cursor);
                entity.setTags(getRosterTags(entity));
            }
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return entity;
    }


}
