package com.lantano.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.lantano.sns.im.config.YZIMSettings;
import com.lantano.sns.im.core.YYIMSessionManager;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.util.JUMPHelper;
import com.lantano.sns.im.util.common.YZDbUtil;
import com.yonyou.uap.sns.protocol.util.IDMaker;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One chat message. Rows of the chats table hold full ids and the chat partner in
 * group_chat_id; in memory ids are bare and the partner is the receiver for sent messages
 * (direction 1) and the sender otherwise. Outgoing status: 0 sending, 1 failed, 2 sent, 4 read;
 * incoming 0 is unread. res_status: 1 done, 2 failed, 3 loading.
 */
public class YYMessage implements Serializable {
	private static final long serialVersionUID = -2093893420311712307L;

	private static final String CHAT_TYPE_CHAT = "chat";
	private static final String CHAT_TYPE_GROUP_CHAT = "groupchat";
	private static final String CHAT_TYPE_PUB_ACCOUNT = "pubaccountchat";
	private static final String CHAT_TYPE_SYSTEM = "systemchat";

	private Integer _id;
	private String uuid;
	private String pid;
	private String fromId;
	private String toId;
	private String oppoId;
	private Integer direction;
	private String message;
	private Integer status;
	private Integer res_status;
	private Integer specific_status;
	private Integer type;
	private String chat_type;
	private String res;
	private String res_local;
	private String res_thumb_local;
	private String res_original_local;
	private int at;
	private long sessionVersion;
	private Long date;
	// 群消息已读状态（联合 muc_read_state 查询时才有）
	private int statRead;
	private int readCount;

	private YYMessageContent chatContent;
	private YYUser user;
	private YYRoster roster;
	private YYChatGroup yyChatGroup;
	private Map<String, Object> extendValues;

	public YYMessage() {
	}

	public YYMessage(Cursor cursor) {
		this(cursor, false);
	}

	/**
	 * @param isLoadUser also look up the sender (and, for single chats, the roster entry) so a
	 *                   list can show them without further queries.
	 */
	public YYMessage(Cursor cursor, boolean isLoadUser) {
		_id = YZDbUtil.getInt(cursor, "_id");
		pid = YZDbUtil.getString(cursor, "pid");
		direction = YZDbUtil.getInt(cursor, "direction");
		String chatId = JUMPHelper.getBareId(YZDbUtil.getString(cursor, "group_chat_id"));
		String selfId = JUMPHelper.getBareId(YZDbUtil.getString(cursor, "self_id"));
		if (direction == 1) {
			fromId = selfId;
			toId = chatId;
		} else {
			fromId = chatId;
			toId = selfId;
		}
		oppoId = JUMPHelper.getBareId(YZDbUtil.getString(cursor, "opposite_id"));
		status = YZDbUtil.getInt(cursor, "status");
		specific_status = YZDbUtil.getInt(cursor, "specific_status");
		type = YZDbUtil.getInt(cursor, "type");
		chat_type = YZDbUtil.getString(cursor, "chat_type");
		at = YZDbUtil.getInt(cursor, "ISAT");
		date = YZDbUtil.getLong(cursor, "date");
		sessionVersion = YZDbUtil.getLong(cursor, "SESSION_VERSION");
		setMessage(YZDbUtil.getString(cursor, "message"));
		uuid = YZDbUtil.getString(cursor, "UUID");
		res_status = YZDbUtil.getInt(cursor, "res_status");
		res = YZDbUtil.getString(cursor, "res");
		res_local = YZDbUtil.getString(cursor, "res_local");
		res_thumb_local = YZDbUtil.getString(cursor, "res_thumb_local");
		res_original_local = YZDbUtil.getString(cursor, "res_original_local");
		// 联合 muc_read_state 查询时才有
		statRead = YZDbUtil.getInt(cursor, "statRead");
		readCount = YZDbUtil.getInt(cursor, "readcount");
		if (isLoadUser) {
			loadUser();
		}
	}

	/**
	 * Builds an outgoing message of the current user (direction 1, status 0) to a user, group or
	 * pub account. The date is the content's dateline.
	 */
	public static YYMessage buildSendMessage(String chatGroupId, YYMessageContent content, String chatType) {
		YYMessage message = new YYMessage();
		String userId = YYIMSessionManager.getInstance().getUserId();
		message.setPid(IDMaker.makeId());
		message.setFromId(userId);
		message.setToId(chatGroupId);
		message.setChat_type(chatType);
		message.setOppoId(message.isGroupChat() ? userId : chatGroupId);
		message.setDirection(1);
		message.setStatus(0);
		message.setType(content.getType());
		message.setRes_local(content.getLocalFilePath());
		message.setRes_thumb_local(content.getLocalThumbPath());
		message.setDate(content.getDateline());
		message.setRes(YZIMSettings.getInstance().getDeviceResource());
		message.setSessionVersion(0L);
		message.chatContent = content;
		message.message = YYMessageContent.parseContent(content);
		return message;
	}

	/**
	 * Makes this a read group prompt message (type 1001) of the group, by the operator. The code
	 * (specific_status) tells the event, e.g. 100 join, 102 invite, 103 kick, 104 rename, 105
	 * create, 106 owner change, 107/108 admin change.
	 */
	public void initChatGroupMemberAddedMessage(String content, String groupId, String operatorId, int code, long date) {
		setPid(IDMaker.makeId());
		setFromId(groupId);
		setToId(YYIMSessionManager.getInstance().getUserId());
		setOppoId(operatorId);
		setChat_type(CHAT_TYPE_GROUP_CHAT);
		setDirection(0);
		setStatus(2);
		setType(1001);
		setSpecific_status(code);
		setDate(date);
		setMessage(content);
	}

	/**
	 * The row of the chats table. Ids are written in full form.
	 */
	public ContentValues toContentValues() {
		ContentValues values = toRCContentValues();
		values.put("UUID", uuid);
		values.put("res_status", res_status);
		values.put("res", res);
		values.put("res_local", res_local);
		values.put("res_thumb_local", res_thumb_local);
		values.put("res_original_local", res_original_local);
		values.put("KEYINFO", getKeyInfo());
		return values;
	}

	/**
	 * The columns this message shares with the recent chat table, for making it the last message
	 * of its chat.
	 */
	public ContentValues toRCContentValues() {
		ContentValues values = new ContentValues();
		values.put("pid", pid);
		values.put("self_id", JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()));
		values.put("group_chat_id", JUMPHelper.getFullId(getChatGroupId()));
		values.put("opposite_id", JUMPHelper.getFullId(oppoId));
		values.put("direction", direction);
		values.put("message", message);
		values.put("status", status);
		values.put("specific_status", specific_status);
		values.put("type", type);
		values.put("chat_type", chat_type);
		values.put("ISAT", at);
		values.put("SESSION_VERSION", sessionVersion);
		values.put("date", date);
		return values;
	}

	/**
	 * The searchable text of the message (KEYINFO).
	 */
	private String getKeyInfo() {
		YYMessageContent content = getChatContent();
		if (content == null || type == null) {
			return "";
		}
		String key;
		switch (type) {
			case 4:
				key = content.getFileName();
				break;
			case 15:
				key = content.getTitle();
				break;
			case 128:
				key = content.getAddress();
				break;
			case 256:
				key = content.getShareTitle();
				break;
			case 2:
				key = content.getMessage();
				break;
			default:
				key = "";
		}
		return key == null ? "" : key;
	}

	private void loadUser() {
		String senderId = direction != null && direction == 1 ? fromId : oppoId;
		if (!TextUtils.isEmpty(senderId)) {
			user = YZIMDBManager.user().queryUser(senderId);
		}
		if (CHAT_TYPE_CHAT.equals(chat_type) && !TextUtils.isEmpty(getChatGroupId())) {
			roster = YZIMDBManager.roster().queryRosterById(getChatGroupId());
		}
	}

	/**
	 * 会话对象：发送的消息为接收者，接收的消息为发送者（群聊时为群）
	 */
	public String getChatGroupId() {
		return direction != null && direction == 1 ? toId : fromId;
	}

	public boolean isGroupChat() {
		return CHAT_TYPE_GROUP_CHAT.equals(chat_type);
	}

	public boolean isPubAccountChat() {
		return CHAT_TYPE_PUB_ACCOUNT.equals(chat_type);
	}

	public boolean isSystemChat() {
		return CHAT_TYPE_SYSTEM.equals(chat_type);
	}

	/** 是否@了我 */
	public boolean isAT() {
		return at > 0;
	}

	public void setAt(int at) {
		this.at = at;
	}

	/**
	 * The parsed content of the message text. It is kept, so changes to it stay until the next
	 * setMessage.
	 */
	public YYMessageContent getChatContent() {
		if (chatContent == null && message != null) {
			chatContent = YYMessageContent.parseMessage(message, type == null ? 0 : type);
		}
		return chatContent;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
		this.chatContent = null;
	}

	public Integer get_id() {
		return _id;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public String getOppoId() {
		return oppoId;
	}

	public void setOppoId(String oppoId) {
		this.oppoId = oppoId;
	}

	/** 0 接收, 1 发送 */
	public Integer getDirection() {
		return direction;
	}

	public void setDirection(Integer direction) {
		this.direction = direction;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getRes_status() {
		return res_status;
	}

	public void setRes_status(Integer res_status) {
		this.res_status = res_status;
	}

	public Integer getSpecific_status() {
		return specific_status;
	}

	public void setSpecific_status(Integer specific_status) {
		this.specific_status = specific_status;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
		// The row's type wins over the content's, e.g. 13 after a revoke.
		if (chatContent != null && type != null) {
			chatContent.setType(type);
		}
	}

	public String getChat_type() {
		return chat_type;
	}

	public void setChat_type(String chat_type) {
		this.chat_type = chat_type;
	}

	/** 发送端的资源（客户端） */
	public String getRes() {
		return res;
	}

	public void setRes(String res) {
		this.res = res;
	}

	public String getRes_local() {
		return res_local;
	}

	public void setRes_local(String res_local) {
		this.res_local = res_local;
	}

	public String getRes_thumb_local() {
		return res_thumb_local;
	}

	public void setRes_thumb_local(String res_thumb_local) {
		this.res_thumb_local = res_thumb_local;
	}

	public String getRes_original_local() {
		return res_original_local;
	}

	public void setRes_original_local(String res_original_local) {
		this.res_original_local = res_original_local;
	}

	public long getSessionVersion() {
		return sessionVersion;
	}

	public void setSessionVersion(long sessionVersion) {
		this.sessionVersion = sessionVersion;
	}

	public Long getDate() {
		return date;
	}

	public void setDate(Long date) {
		this.date = date;
	}

	/** 群消息回执类型：0 无, 1 全员, 2 @的成员 */
	public int getStatRead() {
		return statRead;
	}

	public int getReadCount() {
		return readCount;
	}

	/** The sender; set when loaded with the user, or by setUser. */
	public YYUser getUser() {
		return user;
	}

	public void setUser(YYUser user) {
		this.user = user;
	}

	/** The roster entry of a single chat partner; set when loaded with the user. */
	public YYRoster getRoster() {
		return roster;
	}

	public YYChatGroup getYyChatGroup() {
		return yyChatGroup;
	}

	public void setYyChatGroup(YYChatGroup yyChatGroup) {
		this.yyChatGroup = yyChatGroup;
	}

	/**
	 * Extra values of a query result, e.g. "count" of a grouped search.
	 */
	public Object getExtendValue(String key) {
		return extendValues == null ? null : extendValues.get(key);
	}

	public void setExtendValue(String key, Object value) {
		if (extendValues == null) {
			extendValues = new HashMap<String, Object>();
		}
		extendValues.put(key, value);
	}

	@Override
	public String toString() {
		return "YYMessage{" + "_id=" + _id + ", pid='" + pid + '\'' + ", fromId='" + fromId + '\''
				+ ", toId='" + toId + '\'' + ", direction=" + direction + ", type=" + type
				+ ", status=" + status + ", message='" + message + '\'' + '}';
	}
}
