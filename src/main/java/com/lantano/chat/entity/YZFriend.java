/*
 * Holds a friend relation for the session user, either read from a local database row or parsed
 * from a server friend record. The Cursor constructor and toContentValues share the USER_ID,
 * FRIEND_ID, REMARK and TS columns. Greeting and state exist only on objects parsed from JSON and
 * are not written to the row.
 */
package com.lantano.chat.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.lantano.chat.control.YZAppSession;
import com.lantano.sns.im.util.common.YZDbUtil;

import org.json.JSONObject;

public class YZFriend extends YZBaseEntity implements BaseColumns {
	public static final String USER_ID = "user_id";
	public static final String FRIEND_ID = "friend_id";
	public static final String REMARK = "remark";
	public static final String TS = "ts";

	/**
	 * 接受好友请求
	 */
	public static final int FRIEND_REQUEST_AGREE = 0;
	/**
	 * 拒绝好友请求
	 */
	public static final int FRIEND_REQUEST_REFUSE = 1;

	/**
	 * 不同意
	 */
	public static final int STATUS_DISAGREE = 1;
	/**
	 * 待处理
	 */
	public static final int STATUS_TODO = 2;
	/**
	 * 好友
	 */
	public static final int STATUS_FRIEND = 3;

	private long userId;
	private long friendId;
	private String remark;
	/**
	 * Stored and read as an int; the JSON constructor never sets it, so friends parsed from the
	 * server keep 0 until setTs is called.
	 */
	private int ts;
	private int state;
	private String greeting;

	public YZFriend() {
		userId = YZAppSession.getInstance().getUserId();
	}

	public YZFriend(Cursor c) {
		userId = YZDbUtil.getLong(c, USER_ID);
		friendId = YZDbUtil.getLong(c, FRIEND_ID);
		remark = YZDbUtil.getString(c, REMARK);
		ts = YZDbUtil.getInt(c, TS);
	}

	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		// Writes the current session user id rather than the userId field, which has no setter.
		cv.put(USER_ID, YZAppSession.getInstance().getUserId());
		cv.put(FRIEND_ID, getFriendId());
		cv.put(REMARK, getRemark());
		cv.put(TS, getTs());
		return cv;
	}

	// 根据服务器返回的json数据生成
	public YZFriend(JSONObject friendJson) {
		// Both ids come from the server's username and friendname keys; a missing key yields 0.
		userId = friendJson.optLong("username");
		friendId = friendJson.optLong("friendname");
		greeting = friendJson.optString("greeting");
		remark = friendJson.optString("remarkname");
		state = friendJson.optInt("state");
	}

	public long getUserId() {
		return userId;
	}

	public long getFriendId() {
		return friendId;
	}

	public void setFriendId(long friendId) {
		this.friendId = friendId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getTs() {
		return ts;
	}

	public void setTs(int ts) {
		this.ts = ts;
	}

	public String getGreeting() {
		return greeting;
	}

	public void setGreeting(String greeting) {
		this.greeting = greeting;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
