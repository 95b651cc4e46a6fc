/*
 * Builds a chat file record either from a message or from a database cursor, and turns it back
 * into ContentValues. The keys it writes are the same column names the cursor constructor reads,
 * so a record that is read and saved again keeps every column. Both id fields pass through
 * JUMPHelper.getBareId when read and getFullId when written; all other fields are copied
 * unchanged.
 */
package com.lantano.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.lantano.sns.im.core.YYIMSessionManager;
import com.lantano.sns.im.util.JUMPHelper;
import com.lantano.sns.im.util.common.YZDbUtil;

/**
 * A file sent or received in a chat (files table): jid is the current user, opposite_jid the chat,
 * file_url the attach id.
 */
public class YYFile {

	private String fileName;
	private String filePath;
	private long fileSize;
	private String fileUrl;
	private String fileExtension;
	private String jid;
	private String oppositeJid;
	private int direction;
	private long date;

	/**
	 * Name, size, extension and attach id come from the message's parsed content, whose getters
	 * are called without a check, so getChatContent must not return null here. The local path
	 * comes from the message itself and jid from the current session. A null direction becomes 0,
	 * and a null date becomes the current time, so a message built without a date is stamped now.
	 */
	public YYFile(YYMessage message) {
		YYMessageContent content = message.getChatContent();
		this.fileName = content.getFileName();
		this.fileSize = content.getFileSize();
		this.fileUrl = content.getAttachId();
		this.fileExtension = content.getFileExtension();
		this.filePath = message.getRes_local();
		this.jid = YYIMSessionManager.getInstance().getUserId();
		this.oppositeJid = message.getChatGroupId();
		this.direction = message.getDirection() == null ? 0 : message.getDirection();
		this.date = message.getDate() == null ? System.currentTimeMillis() : message.getDate();
	}

	/**
	 * Each field reads the column that toContentValues writes under the same key, so renaming a
	 * key in one place needs the same change in the other.
	 */
	public YYFile(Cursor cursor) {
		this.fileName = YZDbUtil.getString(cursor, "file_name");
		this.filePath = YZDbUtil.getString(cursor, "file_path");
		this.fileSize = YZDbUtil.getLong(cursor, "file_size");
		this.fileUrl = YZDbUtil.getString(cursor, "file_url");
		this.fileExtension = YZDbUtil.getString(cursor, "file_extension");
		this.jid = JUMPHelper.getBareId(YZDbUtil.getString(cursor, "jid"));
		this.oppositeJid = JUMPHelper.getBareId(YZDbUtil.getString(cursor, "opposite_jid"));
		this.direction = YZDbUtil.getInt(cursor, "direction");
		this.date = YZDbUtil.getLong(cursor, "date");
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("file_name", fileName);
		values.put("file_path", filePath);
		values.put("file_size", fileSize);
		values.put("file_url", fileUrl);
		values.put("file_extension", fileExtension);
		values.put("jid", JUMPHelper.getFullId(jid));
		values.put("opposite_jid", JUMPHelper.getFullId(oppositeJid));
		values.put("direction", direction);
		values.put("date", date);
		return values;
	}
}
