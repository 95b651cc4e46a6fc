/*
 * Holds one comment notice for a topic: which topic and comment, the replier, the unread count, a
 * title and the content. It is parsed from a server JSON object or a local Cursor. toContentValues
 * writes the same eight columns the Cursor constructor reads, with the topic title stored under
 * THEME.
 */
package com.lantano.chat.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.lantano.chat.control.YZAppSession;
import com.lantano.sns.im.util.common.YZDbUtil;

import org.json.JSONObject;

public class YZRecentComment extends YZBaseEntity implements BaseColumns {
	public static final String USER_ID = "user_id";
	public static final String COMMENT_ID = "comment_id";
	public static final String TOPIC_ID = "topic_id";
	public static final String UNREAD = "unread";
	public static final String THEME = "theme";
	public static final String REPLIER_ID = "replier_id";
	public static final String TS = "ts";
	public static final String CONTENT = "content";

	private long userId;
	private int unread;
	private String title;
	/**
	 * Boxed Long, so an instance from the no-argument constructor holds null here until set, and
	 * toContentValues then puts null for the column; the JSON constructor always fills it, with 0
	 * when the key is missing.
	 */
	private Long topicId;
	private Long commentId;
	private String content;
	private long ts;
	private long replierId;

	public YZRecentComment() {
		userId = YZAppSession.getInstance().getUserId();
	}

	public YZRecentComment(JSONObject json) {
		userId = YZAppSession.getInstance().getUserId();
		commentId = json.optLong("commentId");
		topicId = json.optLong("topicId");
		unread = json.optInt("unread");
		// The server's topicName key fills title, which is stored in the THEME column.
		title = json.optString("topicName");
		// The server's username key holds the replier's id; missing keys give 0 for numbers and an
		// empty string for text.
		replierId = json.optLong("username");
		ts = json.optLong("ts");
		content = json.optString("content");
	}

	public YZRecentComment(Cursor cursor) {
		userId = YZDbUtil.getLong(cursor, USER_ID);
		commentId = YZDbUtil.getLong(cursor, COMMENT_ID);
		topicId = YZDbUtil.getLong(cursor, TOPIC_ID);
		replierId = YZDbUtil.getLong(cursor, REPLIER_ID);
		unread = YZDbUtil.getInt(cursor, UNREAD);
		title = YZDbUtil.getString(cursor, THEME);
		ts = YZDbUtil.getLong(cursor, TS);
		content = YZDbUtil.getString(cursor, CONTENT);
	}

	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		// Writes the current session user id, not the userId field, so setUserId does not change
		// the stored row.
		cv.put(USER_ID, YZAppSession.getInstance().getUserId());
		cv.put(COMMENT_ID, getCommentId());
		cv.put(TOPIC_ID, getTopicId());
		cv.put(UNREAD, getUnread());
		cv.put(THEME, getTitle());
		cv.put(CONTENT, getContent());
		cv.put(REPLIER_ID, getReplierId());
		cv.put(TS, getTs());
		return cv;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Long getCommentId() {
		return commentId;
	}

	public void setCommentId(Long commentId) {
		this.commentId = commentId;
	}

	public Long getTopicId() {
		return topicId;
	}

	public void setTopicId(Long topicId) {
		this.topicId = topicId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTs() {
		return ts;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}

	public long getReplierId() {
		return replierId;
	}

	public void setReplierId(long replierId) {
		this.replierId = replierId;
	}
}
