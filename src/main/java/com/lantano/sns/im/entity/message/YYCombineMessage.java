package com.lantano.sns.im.entity.message;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.annotation.JSONField;
import com.lantano.sns.im.core.YYIMSessionManager;
import com.lantano.sns.im.entity.YYMessage;
import com.lantano.sns.im.entity.YYMessageContent;
import com.lantano.sns.im.util.JUMPHelper;
import com.lantano.sns.im.util.common.YZDbUtil;

import java.io.Serializable;

/**
 * One message inside a combined (type 15) message. It travels in the combined content's JSON
 * (id, fromId, oppid, content, contentType, dateline) and is stored per user in combine_message,
 * keyed by the combined message's pid and its own id. Local paths are not serialized.
 */
public class YYCombineMessage implements Serializable {
	private static final long serialVersionUID = -7541186437420929836L;

	private String id;
	private String pid;
	private String fromId;
	private String oppid;
	private String content;
	private int contentType;
	private long dateline;
	private String resPath;
	private String thumPath;
	private YYMessageContent messageContent;

	/** For fastjson. */
	public YYCombineMessage() {
	}

	/**
	 * Wraps a message under the combined message pid. The sender is the message's own sender:
	 * the current user for sent messages, the opposite id for received ones.
	 */
	public YYCombineMessage(String pid, YYMessage message) {
		this.pid = pid;
		this.id = message.getPid();
		this.fromId = message.getDirection() != null && message.getDirection() == 1 ? message.getFromId()
				: message.getOppoId();
		this.oppid = message.getOppoId();
		this.content = message.getMessage();
		this.contentType = message.getType() == null ? 0 : message.getType();
		this.dateline = message.getDate() == null ? 0 : message.getDate();
		this.resPath = message.getRes_local();
		this.thumPath = message.getRes_thumb_local();
	}

	public YYCombineMessage(Cursor cursor) {
		this.pid = YZDbUtil.getString(cursor, "pid");
		this.id = YZDbUtil.getString(cursor, "id");
		this.fromId = JUMPHelper.getBareId(YZDbUtil.getString(cursor, "from_id"));
		this.oppid = JUMPHelper.getBareId(YZDbUtil.getString(cursor, "oppid"));
		this.content = YZDbUtil.getString(cursor, "content");
		this.contentType = YZDbUtil.getInt(cursor, "content_type");
		this.dateline = YZDbUtil.getLong(cursor, "dateline");
		this.resPath = YZDbUtil.getString(cursor, "res_path");
		this.thumPath = YZDbUtil.getString(cursor, "thumb_path");
	}

	/**
	 * The row of the current user. Ids are written in full form.
	 */
	public ContentValues toContentValue() {
		ContentValues values = new ContentValues();
		values.put("pid", pid);
		values.put("id", id);
		values.put("user_id", YYIMSessionManager.getInstance().getFullUserId());
		values.put("from_id", JUMPHelper.getFullId(fromId));
		values.put("oppid", JUMPHelper.getFullId(oppid));
		values.put("content", content);
		values.put("content_type", contentType);
		values.put("dateline", dateline);
		values.put("res_path", resPath);
		values.put("thumb_path", thumPath);
		return values;
	}

	/**
	 * The parsed content, built once from the content text and kept, so changes to it stay until
	 * setContent.
	 */
	@JSONField(serialize = false)
	public YYMessageContent getMessageContent() {
		if (messageContent == null) {
			messageContent = YYMessageContent.parseMessage(content, contentType);
		}
		return messageContent;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@JSONField(serialize = false)
	public String getPid() {
		return pid;
	}

	@JSONField(deserialize = false)
	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getOppid() {
		return oppid;
	}

	public void setOppid(String oppid) {
		this.oppid = oppid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
		this.messageContent = null;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public long getDateline() {
		return dateline;
	}

	public void setDateline(long dateline) {
		this.dateline = dateline;
	}

	@JSONField(serialize = false)
	public String getResPath() {
		return resPath;
	}

	@JSONField(serialize = false)
	public String getThumPath() {
		return thumPath;
	}
}
