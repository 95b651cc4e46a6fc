/*
 * Holds one user's per-chat settings: pinned, do-not-disturb, showing member names, and collecting
 * to the assistant. Each setting is an int compared against SETTING_OFF or SETTING_ON. An instance
 * is built with defaults for a chat id or read from a cursor with ids reduced to bare form, and
 * toContentValues writes it back with ids in full form.
 */
package com.lantano.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.lantano.sns.im.core.YYIMSessionManager;
import com.lantano.sns.im.util.JUMPHelper;
import com.lantano.sns.im.util.common.YZDbUtil;

public class YYChatGroupExtra extends BaseEntity implements
		BaseColumns {
	private static final long serialVersionUID = 2285416146962621252L;

	public static final String USER_ID = "user_id";
	public static final String CHAT_ID = "chat_id";
	public static final String CHAT_TOP = "chat_top";
	public static final String CHAT_DISTURB = "chat_disturb";
	public static final String SHOW_MEMBER_NAME = "show_member_name";

	private String userId;
	// chatId 对应群ID
	private String chatId;
	private int chatTop;
	private int chatDisturb;
	private int showMemberName;
	private int collectToAssistant;

	public static final String COLLECT_TO_ASSISTANT = "collect_to_assistant";

	public static int SETTING_OFF = 0;
	public static int SETTING_ON = 1;

	public YYChatGroupExtra() {
	}

	/**
	 * New settings start with only member names shown; pinning, do-not-disturb and
	 * collect-to-assistant start off. The owner is the session user.
	 */
	public YYChatGroupExtra(String chatId) {
		setUserId(YYIMSessionManager.getInstance().getUserId());
		setChatId(chatId);
		setChatTop(SETTING_OFF);
		setChatDisturb(SETTING_OFF);
		setShowMemberName(SETTING_ON);
		setCollectToAssistant(SETTING_OFF);// 默认为0
	}

	/**
	 * Columns are read as stored. A null or missing int column gives whatever YZDbUtil.getInt
	 * returns for it, not the defaults above.
	 */
	public YYChatGroupExtra(Cursor cursor) {
		setUserId(JUMPHelper.getBareId(YZDbUtil.getString(cursor, USER_ID)));
		setChatId(JUMPHelper.getBareId(YZDbUtil.getString(cursor, CHAT_ID)));
		setChatTop(YZDbUtil.getInt(cursor, CHAT_TOP));
		setChatDisturb(YZDbUtil.getInt(cursor, CHAT_DISTURB));
		setShowMemberName(YZDbUtil.getInt(cursor, SHOW_MEMBER_NAME));
		setCollectToAssistant(YZDbUtil.getInt(cursor, COLLECT_TO_ASSISTANT));
	}

	/**
	 * Writes all four settings and both ids in full form, the inverse of the cursor constructor.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(USER_ID, JUMPHelper.getFullId(getUserId()));
		values.put(CHAT_ID, JUMPHelper.getFullId(getChatId()));
		values.put(CHAT_DISTURB, getChatDisturb());
		values.put(CHAT_TOP, getChatTop());
		values.put(SHOW_MEMBER_NAME, getShowMemberName());
		values.put(COLLECT_TO_ASSISTANT, getCollectToAssistant());
		return values;
	}

	public int getCollectToAssistant() {
		return collectToAssistant;
	}

	public void setCollectToAssistant(int collectToAssistant) {
		this.collectToAssistant = collectToAssistant;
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

	public int getShowMemberName() {
		return showMemberName;
	}

	public void setShowMemberName(int showMemberName) {
		this.showMemberName = showMemberName;
	}

	@Override
	public String toString() {
		return "YYChatGroupExtra{" + "userId='" + userId + '\'' + ", chatId='"
				+ chatId + '\'' + ", chatTop=" + chatTop + ", chatDisturb="
				+ chatDisturb + ", showMemberName=" + showMemberName + '}';
	}

	/**
	 * collectToAssistant is left out of both equals and hashCode, so two settings that differ only
	 * in it compare equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof YYChatGroupExtra)) {
			return false;
		}
		if (!super.equals(o)) {
			return false;
		}

		YYChatGroupExtra that = (YYChatGroupExtra) o;

		if (getChatTop() != that.getChatTop()) {
			return false;
		}
		if (getChatDisturb() != that.getChatDisturb()) {
			return false;
		}
		if (getShowMemberName() != that.getShowMemberName()) {
			return false;
		}
		if (getUserId() != null ? !getUserId().equals(that.getUserId())
				: that.getUserId() != null) {
			return false;
		}
		return getChatId() != null ? getChatId().equals(that.getChatId())
				: that.getChatId() == null;

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (getUserId() != null ? getUserId().hashCode() : 0);
		result = 31 * result
				+ (getChatId() != null ? getChatId().hashCode() : 0);
		result = 31 * result + getChatTop();
		result = 31 * result + getChatDisturb();
		result = 31 * result + getShowMemberName();
		return result;
	}
}
