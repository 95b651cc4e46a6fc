package com.lantano.sns.im.entity.message;

import java.util.List;

/**
 * A page of a chat's message history (REST, fastjson bean). contactReadVersion is the session
 * version up to which the partner has read; type is the chat type asked for.
 */
public class YYMessageHistroy {

	private List<MessageHistoryItem> list;
	private long contactReadVersion;
	private String type;

	public List<MessageHistoryItem> getList() {
		return list;
	}

	public void setList(List<MessageHistoryItem> list) {
		this.list = list;
	}

	public long getContactReadVersion() {
		return contactReadVersion;
	}

	public void setContactReadVersion(long contactReadVersion) {
		this.contactReadVersion = contactReadVersion;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * One stored message: sender and receiver are JIDs, mucid the room JID of a group message,
	 * contentType the message type code, ts the send time.
	 */
	public static class MessageHistoryItem {
		private String packetId;
		private String mucid;
		private String sender;
		private String receiver;
		private int contentType;
		private String content;
		private long ts;
		private long sessionVersion;

		public String getPacketId() {
			return packetId;
		}

		public void setPacketId(String packetId) {
			this.packetId = packetId;
		}

		public String getMucid() {
			return mucid;
		}

		public void setMucid(String mucid) {
			this.mucid = mucid;
		}

		public String getSender() {
			return sender;
		}

		public void setSender(String sender) {
			this.sender = sender;
		}

		public String getReceiver() {
			return receiver;
		}

		public void setReceiver(String receiver) {
			this.receiver = receiver;
		}

		public int getContentType() {
			return contentType;
		}

		public void setContentType(int contentType) {
			this.contentType = contentType;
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

		public long getSessionVersion() {
			return sessionVersion;
		}

		public void setSessionVersion(long sessionVersion) {
			this.sessionVersion = sessionVersion;
		}
	}
}
