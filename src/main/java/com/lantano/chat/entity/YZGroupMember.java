package com.lantano.chat.entity;

import org.json.JSONObject;

/**
 * 群组成员。YZGroup may pass null for a "members" element that is not an object.
 */
public class YZGroupMember extends YZBaseEntity {

	/** 成员用户ID */
	private long userId;

	public YZGroupMember(JSONObject member) {
		if (member != null) {
			userId = member.optLong("username");
		}
	}

	public long getUserId() {
		return userId;
	}
}
