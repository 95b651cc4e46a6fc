/*
 * One block relation: the owner, the blocked user and which list it belongs to (black, no-access
 * or no-display). It can be built from the session user or from a database cursor using the
 * USER_ID, BLOCK_USER_ID and TYPE column names, and toContentValues writes it back under the same
 * three columns.
 */
package com.lantano.chat.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.lantano.chat.control.YZAppSession;
import com.lantano.sns.im.util.common.YZDbUtil;

public class YZBlockUser extends YZBaseEntity {
	public static final int TYPE_BLACK = 0;
	public static final int TYPE_UNACCESS = 1;
	public static final int TYPE_UNDISPLAY = 2;
	public static final String USER_ID = "user_id";
	public static final String BLOCK_USER_ID = "block_user_id";
	public static final String TYPE = "type";
	private long userId;
	private int type;
	private long blockUserId;

	/**
	 * Only the owner is set here; type defaults to 0, which equals TYPE_BLACK, and blockUserId to
	 * 0.
	 */
	public YZBlockUser() {
		userId = YZAppSession.getInstance().getUserId();
	}

	public YZBlockUser(int type, long blockUserId) {
		userId = YZAppSession.getInstance().getUserId();
		this.type = type;
		this.blockUserId = blockUserId;
	}

	public YZBlockUser(Cursor c) {
		userId = YZDbUtil.getLong(c, USER_ID);
		blockUserId = YZDbUtil.getLong(c, BLOCK_USER_ID);
		type = YZDbUtil.getInt(c, TYPE);

	}

	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(USER_ID, getUserId());
		cv.put(BLOCK_USER_ID, getBlockUserId());
		cv.put(TYPE, getType());
		return cv;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getBlockUserId() {
		return blockUserId;
	}

	public void setBlockUserId(long blockUserId) {
		this.blockUserId = blockUserId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
