/*
 * Group member entity with three ways in, two protocol shapes from the server and a database
 * cursor, and one way out, toContentValues for the members table. As an IUser it supplies a
 * display name and icon, preferring profile data joined from the users table over the member's own
 * name and photo. It implements Serializable directly instead of extending BaseEntity, and
 * overrides neither equals nor hashCode.
 */
package com.lantano.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.lantano.sns.im.core.YYIMSessionManager;
import com.lantano.sns.im.entity.avatar.IUser;
import com.lantano.sns.im.entity.chatgroup.YYChatGroupMembers;
import com.lantano.sns.im.util.JUMPHelper;
import com.lantano.sns.im.util.common.YZDbUtil;
import com.yonyou.uap.sns.protocol.packet.IQ.entity.MucMemberItem;

import java.io.Serializable;

/**
 * A member of a group, stored in the members table per current user with full ids and held with
 * bare ids. affiliation is the MucMemberItem.Affiliation value (0 owner, 1 admin, 2 member).
 */
public class YYChatGroupMember implements IUser, Serializable {
	private static final long serialVersionUID = -4016017218873094510L;

	private String userId;
	private String memberId;
	private String chatGroupId;
	private String name;
	private String photo;
	private int affiliation;
	private long joinDate;
	private long assignAdminTime;
	// 联合用户表时的用户资料
	private String userName;
	private String userAvatar;

	public YYChatGroupMember(MucMemberItem item, String chatGroupId) {
		// The owner is the logged-in user at construction; toContentValues later stores it with
		// getFullId.
		this.userId = YYIMSessionManager.getInstance().getUserId();
		this.memberId = JUMPHelper.getBareId(item.getJid());
		this.chatGroupId = JUMPHelper.getBareId(chatGroupId);
		this.name = item.getName();
		this.photo = item.getPhoto();
		// A missing affiliation becomes plain member.
		this.affiliation = item.getAffiliation() == null ? MucMemberItem.Affiliation.member.getValue()
				: item.getAffiliation().getValue();
		this.joinDate = item.getJoinDate();
		this.assignAdminTime = item.getAssignAdminTime();
	}

	public YYChatGroupMember(YYChatGroupMembers.Member item, String chatGroupId) {
		this.userId = YYIMSessionManager.getInstance().getUserId();
		this.memberId = JUMPHelper.getBareId(item.getJid());
		this.chatGroupId = JUMPHelper.getBareId(chatGroupId);
		this.name = item.getName();
		this.photo = item.getPhoto();
		// This shape already carries the int affiliation, so it is copied without a null default.
		this.affiliation = item.getAffiliation();
		this.joinDate = item.getJoinDate();
		this.assignAdminTime = item.getAssignAdminTime();
	}

	/**
	 * Reads a members row, joined with users when the cursor has their columns (fn, avatar).
	 */
	public YYChatGroupMember(Cursor cursor) {
		this.userId = JUMPHelper.getBareId(YZDbUtil.getString(cursor, "user_id"));
		this.memberId = JUMPHelper.getBareId(YZDbUtil.getString(cursor, "id"));
		this.chatGroupId = JUMPHelper.getBareId(YZDbUtil.getString(cursor, "chat_group_id"));
		this.name = YZDbUtil.getString(cursor, "name");
		this.photo = YZDbUtil.getString(cursor, "photo");
		this.affiliation = YZDbUtil.getInt(cursor, "affiliation");
		// JOIN_DATE is a text column: empty or null reads as 0, anything else goes through
		// safeParseLong.
		String join = YZDbUtil.getString(cursor, "JOIN_DATE");
		this.joinDate = TextUtils.isEmpty(join) ? 0 : JUMPHelper.safeParseLong(join);
		this.assignAdminTime = YZDbUtil.getLong(cursor, "assign_admin_time");
		// toContentValues never writes these two, so they come only from the users table.
		this.userName = YZDbUtil.getString(cursor, "fn");
		this.userAvatar = YZDbUtil.getString(cursor, "avatar");
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("user_id", JUMPHelper.getFullId(userId));
		values.put("id", JUMPHelper.getFullId(memberId));
		values.put("chat_group_id", JUMPHelper.getFullId(chatGroupId));
		values.put("name", name);
		values.put("photo", photo);
		values.put("affiliation", affiliation);
		// Written as text to match the JOIN_DATE read in the Cursor constructor; e.g. 0 is stored
		// as "0" and read back as 0.
		values.put("JOIN_DATE", String.valueOf(joinDate));
		values.put("assign_admin_time", assignAdminTime);
		return values;
	}

	@Override
	public String getId() {
		// A member is identified by its bare member id, not by the row owner userId.
		return memberId;
	}

	/** The user's name, else the member name, else the id. */
	@Override
	public String getName() {
		// Example: userName empty and name "Team lead" give "Team lead"; both empty give memberId.
		if (!TextUtils.isEmpty(userName)) {
			return userName;
		}
		return TextUtils.isEmpty(name) ? memberId : name;
	}

	@Override
	public String getIcon() {
		// The joined users avatar wins; with none, the group's stored photo is used, which may
		// itself be null.
		return TextUtils.isEmpty(userAvatar) ? photo : userAvatar;
	}

	public String getMemberId() {
		return memberId;
	}

	public String getChatGroupId() {
		return chatGroupId;
	}
}
