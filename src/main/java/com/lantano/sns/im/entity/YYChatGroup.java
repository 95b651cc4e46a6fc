/*
 * Represents one chat group as seen by the current session user. It is built from a database
 * cursor, from one of three server packet shapes, or from a bare id and name, and is written back
 * through toContentValue. Ids are held in memory in bare form and written to the database in full
 * form, with JUMPHelper converting them in each direction. The detail-packet and room-item
 * constructors hand the new instance to YYIMEntityCacheManager under the group id, and the cursor
 * constructor does so only when asked and when no entry exists. buildDefaultGroupName and
 * dynamicLoadName fill an empty group name from member nicknames, persist it, and deliver it on
 * the main thread.
 */
package com.lantano.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.lantano.sns.im.cache.YYIMEntityCacheManager;
import com.lantano.sns.im.core.YYIMSessionManager;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.db.table.ChatGroupDBTable;
import com.lantano.sns.im.db.table.YZIMDBHandler;
import com.lantano.sns.im.entity.avatar.IGroupUser;
import com.lantano.sns.im.entity.avatar.IUser;
import com.lantano.sns.im.entity.chatgroup.YYChatGroupList;
import com.lantano.sns.im.listener.YYIMCallBack;
import com.lantano.sns.im.util.JUMPHelper;
import com.lantano.sns.im.util.common.PinYinUtil;
import com.lantano.sns.im.util.common.YZDbUtil;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;
import com.yonyou.uap.sns.protocol.packet.IQ.entity.MUCItem;
import com.yonyou.uap.sns.protocol.packet.muc.MUCDetailInfoResultPacket;
import com.yonyou.uap.sns.protocol.packet.muc.entity.AnnouncementEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jump.util.StringUtils;

public class YYChatGroup extends BaseEntity implements
		BaseColumns, IGroupUser {
	private static final long serialVersionUID = 7864669787778762191L;

	public static final String USER_ID = "jid";
	public static final String CHAT_GROUP_NAME = "chat_group_name";
	public static final String CHAT_GROUP_ID = "chat_group_id";
	public static final String CHAT_GROUP_TYPE = "chat_group_type"; // 是否是收藏
	public static final String MEMBER_COUNT = "MEMBER_COUNT";
	public static final String IS_SUPPER_CHATGROUP = "IS_SUPPER_CHATGROUP";
	public static final String AVATAR = "AVATAR";
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final String GROUP_NAME_PINYIN = "GROUP_NAME_PINYIN";
	public static final String ANNOUNCEMENT = "ANNOUNCEMENT";
	public static final String ANNOUNCEMENT_CREATE_TS = "ANNOUNCEMENT_CREATE_TS";
	public static final String ANNOUNCEMENT_CREATOR = "ANNOUNCEMENT_CREATOR";
	public static final String SAFE_MODE = "SAFE_MODE";
	public static final String TS = "ts";
	public static final String ACTIVE_TS = "ACTIVE_TS";
	public static final String CHATGROUP_TAG = "chatgroup_tag";

	private String userId;
	private String chatGroupName;
	private String chatGroupId;
	/**
	 * Either STATE_JOIN or STATE_UNJOIN. The cursor, detail-packet and id/name constructors fix it
	 * to STATE_JOIN. The MUCItem and room-item constructors derive it from whether a local row
	 * exists for the group. toContentValue does not write it.
	 */
	private int state;
	private int type;
	private int memberCount;
	private boolean isSupperChatGroup;
	private List<String> tags;
	private String avatar;
	private String description;
	private String groupNamePinyin;
	private String announcement;
	private long announcementCreateTs;
	private String announcementCreator;
	private boolean isSafeMode;
	private long ts;
	private long activeTs;

	public static final int COMMON_TYPE = 0;
	/**
	 * 收藏的群聊
	 */
	public static final int COLLECT_TYPE = 1;

	/**
	 * The ordinal of these constants is what the IS_SUPPER_CHATGROUP column stores (common 0,
	 * supper 1), so reordering them changes the meaning of stored rows.
	 */
	public enum SupperGroupType {
		common, supper
	}

	@Deprecated
	public static final String TAG1 = "tag1";
	@Deprecated
	public static final String TAG2 = "tag2";
	@Deprecated
	public static final String TAG3 = "tag3";
	@Deprecated
	public static final String TAG4 = "tag4";
	@Deprecated
	public static final String TAG5 = "tag5";

	/** 未加入 */
	public static final int STATE_UNJOIN = 0;

	/** 已加入 */
	public static final int STATE_JOIN = 1;

	/**
	 * Used both as the row limit for member queries and as the cap on how many nicknames
	 * buildDefaultGroupName joins.
	 */
	public static final int MAX_ICON_NUM = 5;

	public long getActiveTs() {
		return activeTs;
	}

	public void setActiveTs(long activeTs) {
		this.activeTs = activeTs;
	}

	/**
	 * Sets only the owner id; every other field keeps its Java default until a setter runs.
	 */
	public YYChatGroup() {
		userId = YYIMSessionManager.getInstance().getUserId();
	}

	public YYChatGroup(Cursor cursor) {
		this(cursor, true);
	}

	/**
	 * The state is not read from a column: any row loaded here counts as joined. Passing
	 * autoUpdate as false builds a copy that stays out of the cache. With true, an existing cache
	 * entry is kept rather than replaced, so the cache is filled only the first time a group is
	 * read.
	 */
	public YYChatGroup(Cursor cursor, boolean autoUpdate) {
		userId = JUMPHelper.getBareId(YZDbUtil.getString(cursor, USER_ID));
		chatGroupId = JUMPHelper.getBareId(YZDbUtil.getString(cursor,
				CHAT_GROUP_ID));
		chatGroupName = YZDbUtil.getString(cursor, CHAT_GROUP_NAME);
		type = YZDbUtil.getInt(cursor, CHAT_GROUP_TYPE);
		state = STATE_JOIN;
		memberCount = (YZDbUtil.getInt(cursor, MEMBER_COUNT));
		// Only a stored value of 1 (the supper ordinal) gives true; any other number reads as an
		// ordinary group.
		isSupperChatGroup = YZDbUtil.getInt(cursor, IS_SUPPER_CHATGROUP) == SupperGroupType.supper
				.ordinal();
		avatar = YZDbUtil.getString(cursor, AVATAR);
		description = YZDbUtil.getString(cursor, DESCRIPTION);
		groupNamePinyin = YZDbUtil.getString(cursor, GROUP_NAME_PINYIN);
		announcement = YZDbUtil.getString(cursor, ANNOUNCEMENT);
		announcementCreateTs = YZDbUtil.getLong(cursor, ANNOUNCEMENT_CREATE_TS);
		announcementCreator = JUMPHelper.getBareId(YZDbUtil.getString(cursor,
				ANNOUNCEMENT_CREATOR));
		// Matches toContentValue, which writes 1 or 0. Any value other than 1 reads as false.
		isSafeMode = YZDbUtil.getInt(cursor, SAFE_MODE) == 1;
		activeTs = YZDbUtil.getLong(cursor, ACTIVE_TS);
		ts = YZDbUtil.getLong(cursor, TS);
		if (autoUpdate
				&& YYIMEntityCacheManager.getInstance().safeGetChatGroupCache(
						chatGroupId) == null) {
			YYIMEntityCacheManager.getInstance().cache(
					YYIMEntityCacheManager.CacheType.chatgroup, chatGroupId, this);
		}
	}

	/**
	 * The collected flag is not in the packet, so it comes from the local collect table: no row
	 * gives COMMON_TYPE. The instance is always passed to the cache.
	 */
	public YYChatGroup(MUCDetailInfoResultPacket mucInfo) {
		userId = YYIMSessionManager.getInstance().getUserId();
		chatGroupId = JUMPHelper.getBareId(mucInfo.getFrom());
		chatGroupName = mucInfo.getNaturalLanguageName();
		setType(YZIMDBManager.chatGroup().queryCollectChatGroup(
				chatGroupId) == null ? COMMON_TYPE : COLLECT_TYPE);
		state = STATE_JOIN;
		isSupperChatGroup = mucInfo.isSuperLarge();
		memberCount = mucInfo.getNumberOfMembers();
		if (mucInfo.getTag() != null) {
			tags = Arrays.asList(mucInfo.getTag());
		}
		// getName goes through getChatGroupName, which maps null to "". A missing name therefore
		// yields an empty pinyin without calling getSelling.
		groupNamePinyin = TextUtils.isEmpty(getName()) ? "" : PinYinUtil
				.getSelling(getName());
		AnnouncementEntity entity = mucInfo.getAnnouncement();
		if (entity != null) {
			this.announcement = entity.getContent();
			this.announcementCreateTs = entity.getTs();
			this.announcementCreator = JUMPHelper.getBareId(entity
					.getCreator());
		}
		this.isSafeMode = mucInfo.isSafeModel();
		ts = mucInfo.getTs();
		avatar = mucInfo.getPhoto();

		YYIMEntityCacheManager.getInstance().cache(
				YYIMEntityCacheManager.CacheType.chatgroup, chatGroupId, this);
	}

	/**
	 * This path sets no avatar or description, forces safe mode off, and does not touch the cache.
	 * The collected value from the item is copied into type unchanged.
	 */
	public YYChatGroup(MUCItem mucInfo) {
		userId = YYIMSessionManager.getInstance().getUserId();
		chatGroupName = mucInfo.getName();
		chatGroupId = JUMPHelper.getBareId(mucInfo.getJid());
		setType(mucInfo.getCollected());
		state = YZIMDBManager.chatGroup().queryChatGroupById(chatGroupId) == null ? STATE_UNJOIN
				: STATE_JOIN;
		isSupperChatGroup = mucInfo.isSuperLarge();
		memberCount = mucInfo.getNumberOfMembers();
		groupNamePinyin = TextUtils.isEmpty(getName()) ? "" : PinYinUtil
				.getSelling(getName());
		if (mucInfo.getTag() != null) {
			tags = Arrays.asList(mucInfo.getTag());
		}
		AnnouncementEntity entity = mucInfo.getAnnouncement();
		if (entity != null) {
			this.announcement = entity.getContent();
			this.announcementCreateTs = entity.getTs();
			this.announcementCreator = JUMPHelper.getBareId(entity
					.getCreator());
		}
		isSafeMode = false;
		ts = mucInfo.getTs();
	}

	/**
	 * Same derivation as the MUCItem constructor, but this one also takes safe mode and photo from
	 * the packet and registers the instance in the cache.
	 */
	public YYChatGroup(YYChatGroupList.RoomItemsBean packet) {
		userId = YYIMSessionManager.getInstance().getUserId();
		chatGroupName = packet.getName();
		chatGroupId = JUMPHelper.getBareId(packet.getJid());
		setType(packet.getCollected());
		state = YZIMDBManager.chatGroup().queryChatGroupById(chatGroupId) == null ? STATE_UNJOIN
				: STATE_JOIN;
		isSupperChatGroup = packet.isSuperLarge();
		memberCount = packet.getNumberOfMembers();
		groupNamePinyin = TextUtils.isEmpty(getName()) ? "" : PinYinUtil
				.getSelling(getName());
		AnnouncementEntity entity = packet.getAnnouncement();
		if (entity != null) {
			this.announcement = entity.getContent();
			this.announcementCreateTs = entity.getTs();
			this.announcementCreator = JUMPHelper.getBareId(entity
					.getCreator());
		}
		this.isSafeMode = packet.isSafeModel();
		ts = packet.getTs();
		avatar = packet.getPhoto();

		YYIMEntityCacheManager.getInstance().cache(
				YYIMEntityCacheManager.CacheType.chatgroup, chatGroupId, this);
	}

	/**
	 * parseBareName reduces the given id to its bare form, and member count and ts start at 0.
	 * Type still needs a collect-table lookup, so this constructor reads the database.
	 */
	public YYChatGroup(String chatGroupId, String chatGroupName) {
		userId = YYIMSessionManager.getInstance().getUserId();
		this.chatGroupName = chatGroupName;
		this.chatGroupId = StringUtils.parseBareName(chatGroupId);
		setType(YZIMDBManager.chatGroup().queryCollectChatGroup(this.chatGroupId) == null ? COMMON_TYPE
				: COLLECT_TYPE);
		state = STATE_JOIN;
		isSupperChatGroup = false;
		memberCount = 0;
		groupNamePinyin = TextUtils.isEmpty(getName()) ? "" : PinYinUtil
				.getSelling(getName());
		isSafeMode = false;
		ts = 0;

	}

	/**
	 * 构建默认的群聊名称：名称为空时用成员昵称拼接，并写回数据库和缓存
	 */
	public static String buildDefaultGroupName(String chatgroupname,
			String chatgroupId) {
		// A non-empty name is returned unchanged, and no database work happens.
		String targetName = chatgroupname;

		if (TextUtils.isEmpty(chatgroupname)) {

			StringBuilder sb = new StringBuilder();// 群聊名称
			// The write-back happens only if every appended member had a non-empty getOnlyName and
			// at least one name was appended.
			boolean isNull = true;// 是否所有成员名称都已获取，可写回数据库
			YYChatGroupMemberList groupList = YZIMDBManager
					.chatGroupMember().getChatGroupMemberByid(chatgroupId,
							MAX_ICON_NUM);

			if (groupList != null && groupList.getUsers() != null) {
				int memberCount = 0;
				for (Object item : groupList.getUsers()) {
					YYChatGroupMember member = (YYChatGroupMember) item;
					// memberCount counts names appended, not members visited. The query is already
					// limited to MAX_ICON_NUM rows, so when the current user is among them at most
					// four names are joined. For example, members self, A and B give "A、B".
					if (memberCount > MAX_ICON_NUM - 1) {
						break;
					}
					// The current user is skipped. A group whose only loaded member is the current
					// user leaves sb empty, falls back to the default label, and is not persisted.
					if (!member.getId().equals(
							YYIMSessionManager.getInstance().getUserId())) {
						YYUser user = YZIMDBManager.user().queryUser(
								member.getId());

						// The display name is still appended when getOnlyName is empty, so the
						// caller gets a usable label, but isNull stays false. The name is then
						// rebuilt on a later call instead of being stored half-resolved.
						if (TextUtils.isEmpty(user.getOnlyName())) {
							isNull = false;
						}

						if (memberCount == 0) {
							sb.append(user.getName());
						} else {
							sb.append("、");
							sb.append(user.getName());
						}
						memberCount++;
					}
				}

			}

			if (TextUtils.isEmpty(sb.toString())) {
				isNull = false;
			}

			targetName = TextUtils.isEmpty(sb.toString()) ? "群组" : sb
					.toString();

			if (isNull) {
				ContentValues values = new ContentValues();

				String pinyin = TextUtils.isEmpty(targetName) ? "" : PinYinUtil
						.getSelling(targetName);

				values.put(YYChatGroup.CHAT_GROUP_NAME, targetName);
				values.put(YYChatGroup.GROUP_NAME_PINYIN, pinyin);

				// The where clause matches only rows whose name is null or empty. A name that has
				// been set in the meantime is therefore not overwritten. The id is converted to
				// full form because that is how rows store it.
				YZIMDBHandler
						.getInstance()
						.update(ChatGroupDBTable.CONTENT_URI,
								values,
								YYChatGroup.CHAT_GROUP_ID
										+ " =? and ("
										+ YYChatGroup.CHAT_GROUP_NAME
										+ " is null or "
										+ YYChatGroup.CHAT_GROUP_NAME + " =\"\")",
								new String[] { JUMPHelper
										.getFullId(chatgroupId) });

				// 从缓存中获取
				YYChatGroup group = YYIMEntityCacheManager.getInstance()
						.safeGetChatGroupCache(chatgroupId);
				// The shared cached instance is updated so that in-memory readers see the same
				// name and pinyin as the database.
				if (group != null) {
					group.setChatGroupName(targetName);
					group.setGroupNamePinyin(pinyin);
				}
			}
		}

		return targetName;
	}

	/**
	 * 获取群聊名称，名称为空时在后台线程构建默认名称，结果在主线程回调
	 */
	public static void dynamicLoadName(final String name,
			final String chatGroupId, final YYIMCallBack<String> callback) {
		// The callback always runs on the main thread. An empty name needs database queries, so it
		// is built off the main thread: directly if the caller is already on a background thread,
		// otherwise on the shared pool. A non-empty name is delivered at once when already on the
		// main thread, and posted otherwise.
		if (TextUtils.isEmpty(name)) {
			if (Looper.myLooper() != Looper.getMainLooper()) {
				saveAndProceeName(name, chatGroupId, callback);
			} else {
				CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						saveAndProceeName(name, chatGroupId, callback);
					}
				});
			}
		} else {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				callback.onSuccess(name);
			} else {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onSuccess(name);
					}
				});
			}
		}
	}

	/**
	 * Runs on whatever background thread called it; only the callback is posted to the main
	 * looper.
	 */
	private static void saveAndProceeName(String name, String chatGroupId,
			final YYIMCallBack<String> callback) {
		final String finalName = buildDefaultGroupName(name, chatGroupId);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(finalName);
			}
		});
	}

	public boolean isSupperChatGroup() {
		return isSupperChatGroup;
	}

	public void setIsSupperChatGroup(boolean isSupperChatGroup) {
		this.isSupperChatGroup = isSupperChatGroup;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * When no tags were set, a fresh empty list is returned on each call, and additions to it are
	 * not kept on this object.
	 */
	public List<String> getTags() {
		return tags == null ? new ArrayList<String>() : tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public boolean isSafeMode() {
		return isSafeMode;
	}

	public void setSafeMode(boolean isSafeMode) {
		this.isSafeMode = isSafeMode;
	}

	public long getAnnouncementCreateTs() {
		return announcementCreateTs;
	}

	public void setAnnouncementCreateTs(long announcementCreateTs) {
		this.announcementCreateTs = announcementCreateTs;
	}

	public String getAnnouncementCreator() {
		return announcementCreator;
	}

	public void setAnnouncementCreator(String announcementCreator) {
		this.announcementCreator = announcementCreator;
	}

	public String getAnnouncement() {
		return announcement;
	}

	public void setAnnouncement(String announcement) {
		this.announcement = announcement;
	}

	public String getGroupNamePinyin() {
		return groupNamePinyin;
	}

	public void setGroupNamePinyin(String groupNamePinyin) {
		this.groupNamePinyin = groupNamePinyin;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * Writes the owner user id, while getId reads the chat group id.
	 */
	public void setId(String userId) {
		this.userId = userId;
	}

	/**
	 * Never returns null, which the pinyin checks and equals/hashCode rely on.
	 */
	public String getChatGroupName() {
		return TextUtils.isEmpty(chatGroupName) ? "" : chatGroupName;
	}

	public void setChatGroupName(String name) {
		this.chatGroupName = name;
	}

	public String getChatGroupId() {
		return chatGroupId;
	}

	public void setChatGroupId(String chatGroupId) {
		this.chatGroupId = chatGroupId;
	}

	/**
	 * Both ids and the announcement creator go out in full form. State, tags and activeTs are not
	 * written, so a group read back from the database gets STATE_JOIN, no tags, and only the
	 * activeTs already in the row.
	 */
	public ContentValues toContentValue() {
		ContentValues value = new ContentValues();
		value.put(USER_ID, JUMPHelper.getFullId(getUserId()));
		value.put(CHAT_GROUP_ID, JUMPHelper.getFullId(chatGroupId));
		value.put(CHAT_GROUP_NAME, chatGroupName);
		value.put(CHAT_GROUP_TYPE, getType());
		// Stores the enum ordinal, which is what the cursor constructor compares against.
		value.put(IS_SUPPER_CHATGROUP,
				(isSupperChatGroup() ? SupperGroupType.supper
						: SupperGroupType.common).ordinal());
		value.put(MEMBER_COUNT, getMemberCount());
		value.put(AVATAR, getAvatar());
		value.put(DESCRIPTION, getDescription());
		value.put(GROUP_NAME_PINYIN, getGroupNamePinyin());
		value.put(ANNOUNCEMENT, getAnnouncement());
		value.put(ANNOUNCEMENT_CREATE_TS, getAnnouncementCreateTs());
		value.put(ANNOUNCEMENT_CREATOR,
				JUMPHelper.getFullId(getAnnouncementCreator()));
		value.put(SAFE_MODE, isSafeMode() ? 1 : 0);
		value.put(TS, getTs());

		return value;
	}

	public long getTs() {
		return ts;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}

	@Override
	public String getName() {
		return getChatGroupName();
	}

	@Override
	public String getId() {
		return getChatGroupId();
	}

	@Override
	public String getIcon() {
		return getAvatar();
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Reports the stored member count, not the size of getUsers, which is capped at MAX_ICON_NUM.
	 */
	@Override
	public int getSize() {
		return memberCount;
	}

	@Override
	public List<IUser> getUsers() {
		YYChatGroupMemberList userList = YZIMDBManager.chatGroupMember()
				.getChatGroupMemberByid(getChatGroupId(), MAX_ICON_NUM);
		if (userList == null) {
			return new ArrayList<IUser>();
		}
		return userList.getUsers();
	}

	public boolean isJoined() {
		return state == STATE_JOIN;
	}

	@Override
	public String toString() {
		return "YYChatGroup{" + "userId='" + userId + '\''
				+ ", chatGroupName='" + chatGroupName + '\'' + ", chatGroupId='"
				+ chatGroupId + '\'' + ", state=" + state + ", type=" + type
				+ ", memberCount=" + memberCount + ", isSupperChatGroup="
				+ isSupperChatGroup + '}';
	}

	/**
	 * Only state, type, memberCount, the supper flag, userId, name and id are compared, on top of
	 * the base class check. Avatar, announcement, safe mode and timestamps do not affect equality.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof YYChatGroup)) {
			return false;
		}
		if (!super.equals(o)) {
			return false;
		}

		YYChatGroup group = (YYChatGroup) o;

		if (getState() != group.getState()) {
			return false;
		}
		if (getType() != group.getType()) {
			return false;
		}
		if (getMemberCount() != group.getMemberCount()) {
			return false;
		}
		if (isSupperChatGroup() != group.isSupperChatGroup()) {
			return false;
		}
		if (getUserId() != null ? !getUserId().equals(group.getUserId())
				: group.getUserId() != null) {
			return false;
		}
		if (getChatGroupName() != null ? !getChatGroupName().equals(
				group.getChatGroupName()) : group.getChatGroupName() != null) {
			return false;
		}
		return getChatGroupId() != null ? getChatGroupId().equals(
				group.getChatGroupId()) : group.getChatGroupId() == null;

	}

	/**
	 * Combines exactly the fields equals compares, so equal groups hash alike.
	 */
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (getUserId() != null ? getUserId().hashCode() : 0);
		result = 31 * result
				+ (getChatGroupName() != null ? getChatGroupName().hashCode() : 0);
		result = 31 * result
				+ (getChatGroupId() != null ? getChatGroupId().hashCode() : 0);
		result = 31 * result + getState();
		result = 31 * result + getType();
		result = 31 * result + getMemberCount();
		result = 31 * result + (isSupperChatGroup() ? 1 : 0);
		return result;
	}

}
