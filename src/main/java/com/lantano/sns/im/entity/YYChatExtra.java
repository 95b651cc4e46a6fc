/*
 * Rows come in through the Cursor constructor and go out through toContentValues, using the same
 * four column constants. Equality covers all four fields on top of BaseEntity's class check, so
 * two extras for the same chat with different flags are unequal.
 */
package com.lantano.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.lantano.sns.im.core.YYIMSessionManager;
import com.lantano.sns.im.util.JUMPHelper;
import com.lantano.sns.im.util.common.YZDbUtil;

/**
 * Per-user settings for one single chat (top, mute), stored with full ids and held with bare ids.
 */
public class YYChatExtra extends BaseEntity implements BaseColumns {
	private static final long serialVersionUID = -1404516937383616120L;

	public static final String USER_ID = "user_id";
	public static final String CHAT_ID = "chat_id";
	public static final String CHAT_TOP = "chat_top";
	public static final String CHAT_DISTURB = "chat_disturb";

	/** The int flag values of chat_top and chat_disturb. */
	public static final int SETTING_OFF = 0;
	public static final int SETTING_ON = 1;

	private String userId;
	private String chatId;
	private int chatTop;
	private int chatDisturb;

	/**
	 * Leaves ids null and both flags off.
	 */
	public YYChatExtra() {
	}

	/**
	 * New settings of the current user start with top and mute off.
	 */
	public YYChatExtra(String chatId) {
		// The owner is whoever is logged in when the object is built.
		setUserId(YYIMSessionManager.getInstance().getUserId());
		setChatId(chatId);
		setChatTop(SETTING_OFF);
		setChatDisturb(SETTING_OFF);
	}

	public YYChatExtra(Cursor cursor) {
		setUserId(JUMPHelper.getBareId(YZDbUtil.getString(cursor, USER_ID)));
		setChatId(JUMPHelper.getBareId(YZDbUtil.getString(cursor, CHAT_ID)));
		setChatTop(YZDbUtil.getInt(cursor, CHAT_TOP));
		setChatDisturb(YZDbUtil.getInt(cursor, CHAT_DISTURB));
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(USER_ID, JUMPHelper.getFullId(getUserId()));
		// Column names are the same constants the Cursor constructor reads back, so a write
		// followed by a read keeps all four values.
		values.put(CHAT_ID, JUMPHelper.getFullId(getChatId()));
		values.put(CHAT_TOP, getChatTop());
		values.put(CHAT_DISTURB, getChatDisturb());
		return values;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public int getChatTop() {
		return chatTop;
	}

	public void setChatTop(int chatTop) {
		this.chatTop = chatTop;
	}

	public int getChatDisturb() {
		return chatDisturb;
	}

	public void setChatDisturb(int chatDisturb) {
		this.chatDisturb = chatDisturb;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// super.equals rejects null and any object of a different runtime class, so the cast below
		// cannot fail.
		if (!super.equals(o)) {
			return false;
		}
		YYChatExtra that = (YYChatExtra) o;
		return chatTop == that.chatTop && chatDisturb == that.chatDisturb
				&& (userId != null ? userId.equals(that.userId) : that.userId == null)
				&& (chatId != null ? chatId.equals(that.chatId) : that.chatId == null);
	}

	@Override
	public int hashCode() {
		// Built from the same four fields that equals compares, starting from the class-name hash,
		// so equal extras always hash the same.
		int result = super.hashCode();
		result = 31 * result + (userId != null ? userId.hashCode() : 0);
		result = 31 * result + (chatId != null ? chatId.hashCode() : 0);
		result = 31 * result + chatTop;
		result = 31 * result + chatDisturb;
		return result;
	}
}
