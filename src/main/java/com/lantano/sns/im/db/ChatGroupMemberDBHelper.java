/*
 * Stores and reads chat group member rows for the signed-in account. Every query, update and
 * delete here filters on chat_group_id and user_id, with both ids put into full form by
 * JUMPHelper.getFullId. Single-row writes go through YZIMDBHandler and can fire YYIMDBNotifier
 * events. The batch methods run those single-row writes inside executeTransaction or
 * executeTransactionSync, passing isNotify as false. The read methods turn each cursor row into a
 * YYChatGroupMember and close the cursor in finally; most of them order rows by affiliation,
 * assign_admin_time and JOIN_DATE.
 */
package com.lantano.sns.im.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.lantano.sns.im.core.YYIMDBNotifier;
import com.lantano.sns.im.core.YYIMSessionManager;
import com.lantano.sns.im.db.table.ChatGroupMemberDBTable;
import com.lantano.sns.im.db.table.YZIMDBHandler;
import com.lantano.sns.im.entity.YYChatGroupMember;
import com.lantano.sns.im.entity.YYChatGroupMemberList;
import com.lantano.sns.im.entity.chatgroup.YYChatGroupList;
import com.lantano.sns.im.log.YYIMLogger;
import com.lantano.sns.im.util.JUMPHelper;
import com.lantano.sns.im.util.common.YZDbUtil;
import com.yonyou.uap.sns.protocol.packet.IQ.entity.MucMemberItem;

import java.util.ArrayList;
import java.util.List;

public class ChatGroupMemberDBHelper {

	/**
	 * Log tag used when the query methods below catch and log exceptions.
	 */
	private static final String TAG = "ChatGroupMemberDBHelper";

	/**
	 * Created eagerly; the constructor is private and getInstance is package-private, so only
	 * classes in this package can reach it.
	 */
	private static ChatGroupMemberDBHelper instance = new ChatGroupMemberDBHelper();

	private ChatGroupMemberDBHelper() {

	}

	static ChatGroupMemberDBHelper getInstance() {

		return instance;
	}

	/**
	 * 按群ID删除所有成员信息
	 * 
	 * @param localGroupId
	 * @param isNotify
	 */
	public void deleteMembersById(String localGroupId, boolean isNotify) {
		// The member id is not part of the filter, so every member row of the group stored under
		// the current account is deleted. The notification receives the unconverted localGroupId.
		String localUserName = YYIMSessionManager.getInstance().getUserId();
		localUserName = JUMPHelper.getFullId(localUserName);
		YZIMDBHandler.getInstance().delete(ChatGroupMemberDBTable.CONTENT_URI,
				"chat_group_id=? and user_id=?",
				new String[] { JUMPHelper.getFullId(localGroupId),
						localUserName });
		if (isNotify)
			YYIMDBNotifier.getInstance().notifyMemberDel(localGroupId);
	}

	/**
	 * 批量按群ID删除所有成员信息
	 * 
	 * @param localChatGroupIds
	 */
	public void batchDeleteMemberById(final List<String> localChatGroupIds) {

		// Each group is deleted with isNotify false, so this method sends no member-delete event
		// at all. An empty list runs an empty transaction.
		YZIMDBHandler.getInstance().executeTransaction(new Runnable() {

			@Override
			public void run() {
				for (String localChatGroupId : localChatGroupIds) {
					deleteMembersById(localChatGroupId, false);
				}
			}
		});
	}

	/**
	 * 按memberId,群ID删除群成员
	 * 
	 * @param memberId
	 * @param localGroupId
	 * @param isNotify
	 */
	public void deleteMember(String memberId, String localGroupId,
			boolean isNotify) {
		// The current user id is converted to full form inside the argument array rather than
		// beforehand; the resulting filter matches the other methods.
		String localUserName = YYIMSessionManager.getInstance().getUserId();
		YZIMDBHandler.getInstance().delete(
				ChatGroupMemberDBTable.CONTENT_URI,
				"chat_group_id=? and id=? and user_id=?",
				new String[] { JUMPHelper.getFullId(localGroupId),
						JUMPHelper.getFullId(memberId),
						JUMPHelper.getFullId(localUserName) });
		if (isNotify)
			YYIMDBNotifier.getInstance().notifyMemberDel(localGroupId);
	}

	/**
	 * 按memberId,群ID删除群成员
	 * 
	 * @param localMemberIds
	 * @param localGroupId
	 */
	public void batchDeleteMember(final List<String> localMemberIds,
			final String localGroupId) {

		// Each member is deleted with notifications off; only rows stored under the current
		// account are touched.
		YZIMDBHandler.getInstance().executeTransaction(new Runnable() {

			@Override
			public void run() {
				for (String localMemberId : localMemberIds)
					deleteMember(localMemberId, localGroupId, false);

			}
		});
	}

	/*
	 * 按 jid 批量同步对房间 和成员，平台推送成员变化等一系列属性后更新使用
	 */
	public void batchInsertOrUpdateMembers(
			List<YYChatGroupList.RoomItemsBean.MembersBean> memberList,
			final String localGroupId) {
		// Runs in two phases in one synchronous transaction. First it upserts every pushed member
		// without an update notice, although new rows still send an insert notice. Then it reads
		// the stored ids, strips out each pushed jid, and deletes whatever is left. Example:
		// stored A, B and C with pushed A and C leaves B, so B is deleted.
		YZIMDBHandler.getInstance().executeTransactionSync(new Runnable() {

			@Override
			public void run() {
				for (YYChatGroupList.RoomItemsBean.MembersBean groupMember : memberList) {
					insertOrUpdateMember(new YYChatGroupMember(groupMember,
							localGroupId), false);
				}
				// 删除群组的成员
				List<String> memberIds = queryGroupMemberIds(localGroupId);
				for (YYChatGroupList.RoomItemsBean.MembersBean groupMember : memberList) {
					// Stored ids come back in bare form, so the pushed jid is also reduced to bare
					// form before comparing; List.remove drops only the first equal entry.
					memberIds.remove(JUMPHelper.getBareId(groupMember.getJid()));
				}
				batchDeleteMember(memberIds, localGroupId);
			}
		});
	}

	/**
	 * Returns the bare ids of members stored for the group under the current account, ordered by
	 * _id, or an empty list when there are none. There is no catch block, so query errors reach
	 * the caller.
	 */
	private List<String> queryGroupMemberIds(String localGroupId) {

		Cursor cursor = null;
		String localUserName = YYIMSessionManager.getInstance().getUserId();
		localUserName = JUMPHelper.getFullId(localUserName);

		List<String> memberIds = new ArrayList<String>();

		try {
			cursor = YZIMDBHandler.getInstance().query(
					ChatGroupMemberDBTable.CONTENT_URI,
					ChatGroupMemberDBTable.ALL_COLUMNS,
					"chat_group_id=? and user_id=?",
					new String[] { JUMPHelper.getFullId(localGroupId),
							localUserName }, "_id");
			String tempMemberId = null;
			while (cursor.moveToNext()) {
				tempMemberId = YZDbUtil.getString(cursor, "id");
				// Converted to bare form so the ids compare directly with the bare jids used in
				// batchInsertOrUpdateMembers.
				tempMemberId = JUMPHelper.getBareId(tempMemberId);
				memberIds.add(tempMemberId);
			}
		} finally {
			if (null != cursor)
				cursor.close();
		}
		return memberIds;
	}

	/**
	 * Returns true when at least one row matches the group, member and account; every row sets the
	 * flag, which gives the same result as checking the first one. Errors propagate.
	 */
	public boolean isMemberExist(String memberId, String localGroupId) {
		boolean isMemberExist = false;
		String localUserName = YYIMSessionManager.getInstance().getUserId();
		localUserName = JUMPHelper.getFullId(localUserName);
		Cursor cursor = null;

		try {
			// 查看此成员是否存在
			cursor = YZIMDBHandler.getInstance().query(
					ChatGroupMemberDBTable.CONTENT_URI,
					ChatGroupMemberDBTable.ALL_COLUMNS,
					"chat_group_id=? and id=? and user_id=?",
					new String[] { JUMPHelper.getFullId(localGroupId),
							JUMPHelper.getFullId(memberId), localUserName },
					"_id");
			while (cursor.moveToNext()) {
				isMemberExist = true;
			}
		} finally {
			if (null != cursor)
				cursor.close();
		}
		return isMemberExist;
	}

	/**
	 * 带通知插入或更新群成员
	 * 
	 * @param member
	 */
	public static void insertOrUpdateMember(YYChatGroupMember member,
			boolean isNotify) {

		String localUserName = YYIMSessionManager.getInstance().getUserId();
		localUserName = JUMPHelper.getFullId(localUserName);
		// The same ContentValues feed both the update and the fallback insert, so the stored row
		// always reflects this member object.
		ContentValues values = member.toContentValues();
		String chatgroupId = JUMPHelper.getFullId(member.getChatGroupId());
		String memberId = JUMPHelper.getFullId(member.getMemberId());
		// The update is tried first; ret holds the number of rows changed, which is zero when no
		// row exists for this group, member and account.
		int ret = YZIMDBHandler.getInstance().update(
				ChatGroupMemberDBTable.CONTENT_URI, values,
				"chat_group_id=? and id=? and user_id=?",
				new String[] { chatgroupId, memberId, localUserName });
		// A new row always sends notifyMemberInsert, even when isNotify is false, so batch callers
		// still produce insert events. An existing row sends notifyMember only when isNotify is
		// true. The method is static so the anonymous Runnables in the batch methods can call it
		// directly.
		if (ret == 0) {
			YZIMDBHandler.getInstance().insert(ChatGroupMemberDBTable.CONTENT_URI,
					values);
			YYIMDBNotifier.getInstance()
					.notifyMemberInsert(member.getChatGroupId());
		} else {
			if (isNotify)
				YYIMDBNotifier.getInstance()
						.notifyMember(member.getChatGroupId());
		}

	}

	/**
	 * 存储群成员,不带通知
	 * 
	 * @param member
	 */
	public void insertOrUpdateMemberNotNotify(YYChatGroupMember member) {

		// Same update-then-insert as insertOrUpdateMember, but no notification is sent in either
		// branch.
		String localUserName = YYIMSessionManager.getInstance().getUserId();
		localUserName = JUMPHelper.getFullId(localUserName);
		ContentValues values = member.toContentValues();
		String chatgroupId = JUMPHelper.getFullId(member.getChatGroupId());
		String memberId = JUMPHelper.getFullId(member.getMemberId());
		int ret = YZIMDBHandler.getInstance().update(
				ChatGroupMemberDBTable.CONTENT_URI, values,
				"chat_group_id=? and id=? and user_id=?",
				new String[] { chatgroupId, memberId, localUserName });
		if (ret == 0) {
			YZIMDBHandler.getInstance().insert(ChatGroupMemberDBTable.CONTENT_URI,
					values);
		}

	}

	public void batchInsertOrUpdateMember(final List<MucMemberItem> memberList,
			final String localGroupId) {

		// Upserts each MucMemberItem in one synchronous transaction. Unlike
		// batchInsertOrUpdateMembers it deletes nothing, so stored members missing from memberList
		// remain.
		YZIMDBHandler.getInstance().executeTransactionSync(new Runnable() {

			@Override
			public void run() {
				for (MucMemberItem groupMember : memberList) {
					insertOrUpdateMember(new YYChatGroupMember(groupMember,
							localGroupId), false);
				}
			}
		});
	}

	/**
	 * Queries the join URI with columns qualified through tableColumn, ordered by affiliation and
	 * then JOIN_DATE. Exceptions are logged and swallowed: the result is null if the failure
	 * happens before the list exists, or partly filled if it happens during iteration.
	 */
	public List<YYChatGroupMember> queryGroupMembers(String localGroupId) {

		List<YYChatGroupMember> item = null;
		Cursor cursor = null;
		try {
			String localUserName = YYIMSessionManager.getInstance().getUserId();
			localUserName = JUMPHelper.getFullId(localUserName);

			cursor = YZIMDBHandler.getInstance().query(
					ChatGroupMemberDBTable.CONTENT_JOIN_URI,
					ChatGroupMemberDBTable.ALL_JOIN_COLUMNS,
					ChatGroupMemberDBTable.tableColumn("chat_group_id")
							+ "=? and "
							+ ChatGroupMemberDBTable
									.tableColumn("user_id") + "=?",
					new String[] { JUMPHelper.getFullId(localGroupId),
							localUserName },
					ChatGroupMemberDBTable
							.tableColumn("affiliation")
							+ ","
							+ ChatGroupMemberDBTable
									.tableColumn("JOIN_DATE"));
			item = new ArrayList<YYChatGroupMember>();
			while (cursor.moveToNext()) {
				YYChatGroupMember memberItem = new YYChatGroupMember(cursor);
				item.add(memberItem);
			}
		} catch (Exception e) {
			YYIMLogger.d(TAG, e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return item;
	}

	public List<YYChatGroupMember> getChatGroupMembers(String localGroupId,
			boolean isNeedAllUser, int userSize) {
		List<YYChatGroupMember> item = null;
		Cursor cursor = null;
		try {
			String localUserName = YYIMSessionManager.getInstance().getUserId();
			localUserName = JUMPHelper.getFullId(localUserName);
			String userSizeString = "";

			// A positive userSize appends " limit 0,N" to the sort-order string, so for example 20
			// gives "...JOIN_DATE limit 0,20" and at most 20 rows come back; zero or a negative
			// value applies no limit.
			if (userSize > 0) {
				userSizeString = " limit 0," + String.valueOf(userSize);
			}
			// True selects only rows whose affiliation equals the member value; false selects rows
			// with the admin or owner value.
			if (isNeedAllUser) {
				cursor = YZIMDBHandler.getInstance().query(
						ChatGroupMemberDBTable.CONTENT_JOIN_URI,
						ChatGroupMemberDBTable.ALL_JOIN_COLUMNS,
						ChatGroupMemberDBTable
								.tableColumn("chat_group_id")
								+ "=? and "
								+ ChatGroupMemberDBTable
										.tableColumn("user_id")
								+ "=? and "
								+ ChatGroupMemberDBTable
										.tableColumn("affiliation")
								+ " =?",
						new String[] {
								JUMPHelper.getFullId(localGroupId),
								localUserName,
								String.valueOf(MucMemberItem.Affiliation.member
										.getValue()) },
						ChatGroupMemberDBTable
								.tableColumn("affiliation")
								+ ","
								+ ChatGroupMemberDBTable
										.tableColumn("assign_admin_time")
								+ ","
								+ ChatGroupMemberDBTable
										.tableColumn("JOIN_DATE")
								+ userSizeString);
			} else {
				cursor = YZIMDBHandler.getInstance().query(
						ChatGroupMemberDBTable.CONTENT_JOIN_URI,
						ChatGroupMemberDBTable.ALL_JOIN_COLUMNS,
						ChatGroupMemberDBTable
								.tableColumn("chat_group_id")
								+ "=? and "
								+ ChatGroupMemberDBTable
										.tableColumn("user_id")
								+ "=? and ("
								+ ChatGroupMemberDBTable
										.tableColumn("affiliation")
								+ " =? or "
								+ ChatGroupMemberDBTable
										.tableColumn("affiliation")
								+ " =?)",
						new String[] {
								JUMPHelper.getFullId(localGroupId),
								localUserName,
								String.valueOf(MucMemberItem.Affiliation.admin
										.getValue()),
								String.valueOf(MucMemberItem.Affiliation.owner
										.getValue()) },
						ChatGroupMemberDBTable
								.tableColumn("affiliation")
								+ ","
								+ ChatGroupMemberDBTable
										.tableColumn("assign_admin_time")
								+ ","
								+ ChatGroupMemberDBTable
										.tableColumn("JOIN_DATE")
								+ userSizeString);
			}

			item = new ArrayList<YYChatGroupMember>();
			while (cursor.moveToNext()) {
				YYChatGroupMember memberItem = new YYChatGroupMember(cursor);
				item.add(memberItem);
			}
		} catch (Exception e) {
			YYIMLogger.d(TAG, e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return item;
	}

	/**
	 * Same as the overload above but with no affiliation filter: it returns every member of the
	 * group stored under the current account, with the same optional limit.
	 */
	public List<YYChatGroupMember> getChatGroupMembers(String localGroupId,
			int userSize) {
		List<YYChatGroupMember> item = null;
		Cursor cursor = null;
		try {
			String localUserName = YYIMSessionManager.getInstance().getUserId();
			localUserName = JUMPHelper.getFullId(localUserName);
			String userSizeString = "";

			if (userSize > 0) {
				userSizeString = " limit 0," + String.valueOf(userSize);
			}

			cursor = YZIMDBHandler.getInstance().query(
					ChatGroupMemberDBTable.CONTENT_JOIN_URI,
					ChatGroupMemberDBTable.ALL_JOIN_COLUMNS,
					ChatGroupMemberDBTable
							.tableColumn("chat_group_id")
							+ "=? and "
							+ ChatGroupMemberDBTable
									.tableColumn("user_id") + "=? ",
					new String[] { JUMPHelper.getFullId(localGroupId),
							localUserName },
					ChatGroupMemberDBTable
							.tableColumn("affiliation")
							+ ","
							+ ChatGroupMemberDBTable
									.tableColumn("assign_admin_time")
							+ ","
							+ ChatGroupMemberDBTable
									.tableColumn("JOIN_DATE")
							+ userSizeString);

			item = new ArrayList<YYChatGroupMember>();
			while (cursor.moveToNext()) {
				YYChatGroupMember memberItem = new YYChatGroupMember(cursor);
				item.add(memberItem);
			}
		} catch (Exception e) {
			YYIMLogger.d(TAG, e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return item;
	}

	public YYChatGroupMemberList getChatGroupMemberByid(String localGroupId,
			int userSize) {
		List<YYChatGroupMember> item = null;
		Cursor cursor = null;
		YYChatGroupMemberList memberItem = null;
		try {
			String localUserName = YYIMSessionManager.getInstance().getUserId();
			localUserName = JUMPHelper.getFullId(localUserName);
			String userSizeString = "";

			// The limit is appended even when userSize is not positive, so userSize 0 yields
			// "limit 0,0" and no rows.
			userSizeString = " limit 0," + String.valueOf(userSize);

			cursor = YZIMDBHandler.getInstance().query(
					ChatGroupMemberDBTable.CONTENT_JOIN_URI,
					ChatGroupMemberDBTable.ALL_JOIN_COLUMNS,
					ChatGroupMemberDBTable
							.tableColumn("chat_group_id")
							+ "=? and "
							+ ChatGroupMemberDBTable
									.tableColumn("user_id") + "=?",
					new String[] { JUMPHelper.getFullId(localGroupId),
							localUserName },
					ChatGroupMemberDBTable
							.tableColumn("affiliation")
							+ ","
							+ ChatGroupMemberDBTable
									.tableColumn("assign_admin_time")
							+ ","
							+ ChatGroupMemberDBTable
									.tableColumn("JOIN_DATE")
							+ userSizeString);

			item = new ArrayList<YYChatGroupMember>();
			// getCount is taken on the limited cursor, so setSize records the number of rows
			// returned, capped at userSize, rather than the group's full member count.
			int size = cursor.getCount();
			memberItem = new YYChatGroupMemberList();
			memberItem.setSize(size);
			while (cursor.moveToNext()) {
				YYChatGroupMember mem = new YYChatGroupMember(cursor);
				item.add(mem);
			}
			memberItem.setList(item);
			memberItem.setMucid(localGroupId);
		} catch (Exception e) {
			YYIMLogger.d(TAG, e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// Stays null when an exception is caught before the list object is built.
		return memberItem;
	}
}
