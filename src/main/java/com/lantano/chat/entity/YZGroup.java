/*
 * Describes a chat group as cached for the session user. It is built from a server JSON object or
 * a database Cursor, and toContentValues turns it into a row. TYPE holds the privacy state, whose
 * known values are given by TYPE_PRIVATE and TYPE_PUBLIC, while KIND holds the server's separate
 * type field. getTagStr flattens tags into one comma-joined string for storage. Members and ts are
 * kept only in memory and are not written to the row.
 */
package com.lantano.chat.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.lantano.chat.control.YZAppSession;
import com.lantano.sns.im.util.common.YZDbUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class YZGroup extends YZBaseEntity implements BaseColumns {
	public static final String GROUP_ID = "group_id";
	public static final String USER_ID = "user_id";
	public static final String TYPE = "type";
	public static final String NAME = "name";
	public static final String AVATAR = "avatar";
	public static final String CREATER_ID = "creater_id";
	public static final String DESCRIPTION = "description";
	public static final String TAGS = "tags";
	public static final String KIND = "kind";
	public static final String MEMBER_COUNT = "member_count";
	public static final String BACKGROUND_IMAGE = "background_image";
	public static final String TYPE_PRIVATE = "closed";
	public static final String TYPE_PUBLIC = "open";

	private long groupId;
	private String name;
	private String icon;
	private String type;
	private String description;
	private String kind;
	private long userId;
	private long creatorId;
	private int memberCount;
	private List<String> tags;
	private long ts;

	private String backgroundImage;

	/**
	 * Set only by the JSON constructor when the members array is non-empty, or by setMembers;
	 * otherwise null.
	 */
	private List<YZGroupMember> members;

	public YZGroup() {
		userId = YZAppSession.getInstance().getUserId();
	}

	/**
	 * Reads creator id, member count and background image from the row, but not tags or ts, so
	 * those stay null and 0.
	 */
	public YZGroup(Cursor c) {
		userId = YZDbUtil.getLong(c, USER_ID);
		groupId = YZDbUtil.getLong(c, GROUP_ID);
		name = YZDbUtil.getString(c, NAME);
		icon = YZDbUtil.getString(c, AVATAR);
		type = YZDbUtil.getString(c, TYPE);
		creatorId = YZDbUtil.getLong(c, CREATER_ID);
		description = YZDbUtil.getString(c, DESCRIPTION);
		kind = YZDbUtil.getString(c, KIND);
		memberCount = YZDbUtil.getInt(c, MEMBER_COUNT);
		backgroundImage = YZDbUtil.getString(c, BACKGROUND_IMAGE);
	}

	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(GROUP_ID, getGroupId());
		// Uses the session's current user id, not the userId field.
		cv.put(USER_ID, YZAppSession.getInstance().getUserId());
		cv.put(TYPE, getType());
		cv.put(NAME, getName());
		cv.put(AVATAR, getIcon());
		cv.put(DESCRIPTION, getDescription());
		cv.put(KIND, getKind());
		cv.put(TAGS, getTagStr());
		cv.put(MEMBER_COUNT, getMemberCount());
		cv.put(BACKGROUND_IMAGE, getBackgroundImage());
		return cv;
	}

	/**
	 * Server keys are renamed on the way in: summary becomes description, privacyState becomes
	 * type, type becomes kind and creator becomes creatorId. The JSON carries no background image
	 * or tags, so those stay null.
	 */
	public YZGroup(JSONObject json) {
		userId = YZAppSession.getInstance().getUserId();
		setGroupId(json.optLong("groupId"));
		setName(json.optString("name"));
		setCreatorId(json.optLong("creator"));
		setDescription(json.optString("summary"));
		setType(json.optString("privacyState"));
		setKind(json.optString("type"));
		setIcon(json.optString("avatar"));
		setTs(json.optLong("ts"));

		JSONArray membersArr = json.optJSONArray("members");
		// An absent or empty members array leaves members null and memberCount 0. Otherwise
		// memberCount is the array length, so three entries give 3, and each entry is parsed by
		// YZGroupMember.
		if (membersArr != null && membersArr.length() > 0) {
			members = new ArrayList<YZGroupMember>();
			for (int i = 0; i < membersArr.length(); i++) {
				YZGroupMember member = new YZGroupMember(membersArr.optJSONObject(i));
				members.add(member);
			}
			setMemberCount(members.size());
		}
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getBackgroundImage() {
		return backgroundImage;
	}

	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	public long getUserId() {
		return userId;
	}

	public long getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(long creatorId) {
		this.creatorId = creatorId;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public List<YZGroupMember> getMembers() {
		return members;
	}

	public void setMembers(List<YZGroupMember> members) {
		this.members = members;
	}

	public long getTs() {
		return ts;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}

	public String getTagStr() {
		// The early return matters because deleteCharAt below would throw on an empty builder.
		if (getTags() == null || getTags().isEmpty()) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for (String tag : getTags()) {
			builder.append(tag).append(",");
		}
		// Drops the trailing comma, so tags ["a", "b"] build "a,b," and then return "a,b".
		builder.deleteCharAt(builder.length() - 1);
		return builder.toString();
	}

}
