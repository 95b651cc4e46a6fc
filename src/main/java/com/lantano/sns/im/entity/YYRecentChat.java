package com.lantano.sns.im.entity;

import android.database.Cursor;

import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.util.common.YZDbUtil;

/**
 * One row of the recent chat list: the last message of a chat plus its unread and @ counters.
 */
public class YYRecentChat extends YYMessage {
	private static final long serialVersionUID = 2815006290658519839L;

	private Integer newmsg_count;
	// 未读的@消息数
	private int atCount;
	private long lastAtSessionVersion;

	public YYRecentChat() {
	}

	public YYRecentChat(Cursor cursor) {
		super(cursor, false);
		newmsg_count = YZDbUtil.getInt(cursor, "newmsg_count");
		atCount = YZDbUtil.getInt(cursor, "ISAT");
		lastAtSessionVersion = YZDbUtil.getLong(cursor, "last_at_session_version");
	}

	/**
	 * The chat partner (for a group or pub account a user holding only its id), looked up once.
	 */
	@Override
	public YYUser getUser() {
		if (super.getUser() == null) {
			setUser(YZIMDBManager.user().queryUser(getChatGroupId()));
		}
		return super.getUser();
	}

	/**
	 * The roster entry of the chat partner; an empty roster when the partner is no contact.
	 */
	@Override
	public YYRoster getRoster() {
		YYRoster roster = super.getRoster();
		return roster != null ? roster : YZIMDBManager.roster().queryRosterById(getChatGroupId());
	}

	public Integer getNewmsg_count() {
		return newmsg_count == null ? 0 : newmsg_count;
	}

	public int getAtCount() {
		return atCount;
	}

	public long getLastAtSessionVersion() {
		return lastAtSessionVersion;
	}
}
