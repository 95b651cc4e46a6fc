/*
 * Parses the server's block settings into three lists of YZBlockUser, one per block type, each
 * entry tagged with its type constant and owned by the session's current user id.
 */
package com.lantano.chat.entity;

import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class YZBlockList extends YZBaseEntity implements BaseColumns {
	private List<YZBlockUser> unAccessList;
	private List<YZBlockUser> unDisplayList;
	private List<YZBlockUser> blackList;

	public YZBlockList(JSONObject obj) {
		unAccessList = getList(YZBlockUser.TYPE_UNACCESS, obj.optJSONArray("noAccessTopicList"));
		unDisplayList = getList(YZBlockUser.TYPE_UNDISPLAY, obj.optJSONArray("noDisplayTopicList"));
		blackList = getList(YZBlockUser.TYPE_BLACK, obj.optJSONArray("blackList"));
	}
	
	
	/**
	 * Returns a fresh list even when the array is missing or empty, so the three lists are never
	 * null right after construction; an entry that is not a number becomes block user id 0 through
	 * optLong.
	 */
	private List<YZBlockUser> getList(int type, JSONArray arr) {
		List<YZBlockUser> out = new ArrayList<YZBlockUser>();
		if(arr != null && arr.length() > 0) {
			for(int i = 0; i < arr.length(); i++) {
				YZBlockUser blockUser = new YZBlockUser(type, arr.optLong(i));
				out.add(blockUser);
			}
		}
		return out;
	}

	public List<YZBlockUser> getBlackList() {
		return blackList;
	}

	public void setBlackList(List<YZBlockUser> blackList) {
		this.blackList = blackList;
	}

	public List<YZBlockUser> getUnAccessList() {
		return unAccessList;
	}

	public void setUnAccessList(List<YZBlockUser> unAccessList) {
		this.unAccessList = unAccessList;
	}

	public List<YZBlockUser> getUnDisplayList() {
		return unDisplayList;
	}

	public void setUnDisplayList(List<YZBlockUser> unDisplayList) {
		this.unDisplayList = unDisplayList;
	}
}
