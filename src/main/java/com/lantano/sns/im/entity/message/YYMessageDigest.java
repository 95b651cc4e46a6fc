package com.lantano.sns.im.entity.message;

import java.util.List;

/**
 * The recent chats of the current user changed since a time (REST, fastjson bean): per chat its
 * last message and versions. ts is the time to ask from next.
 */
public class YYMessageDigest {

	private List<MessageItem> list;
	private long ts;
	private long personalVersion;

	public List<MessageItem> getList() {
		return list;
	}

	public void setList(List<MessageItem> list) {
		this.list = list;
	}

	public long getTs() {
		return ts;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}

	public long getPersonalVersion() {
		return personalVersion;
	}

	public void setPersonalVersion(long personalVersion) {
		this.personalVersion = personalVersion;
	}

	/**
	 * One chat: state "remove" when it was deleted; lastMessage is the JSON of a
	 * YYMessageHistroy.MessageHistoryItem; readedVersion is how far the current user has read,
	 * contactReadedVersion how far the partner has.
	 */
	public static class MessageItem {
		private String jid;
		private String state;
		private String lastMessage;
		private long readedVersion;
		private long sessionVersion;
		private long contactReadedVersion;

		public String getJid() {
			return jid;
		}

		public void setJid(String jid) {
			this.jid = jid;
		}

		public String getState() {
			return state;
		}

		public void setState(String state) {
			this.state = state;
		}

		public String getLastMessage() {
			return lastMessage;
		}

		public void setLastMessage(String lastMessage) {
			this.lastMessage = lastMessage;
		}

		public long getReadedVersion() {
			return readedVersion;
		}

		public void setReadedVersion(long readedVersion) {
			this.readedVersion = readedVersion;
		}

		public long getSessionVersion() {
			return sessionVersion;
		}

		public void setSessionVersion(long sessionVersion) {
			this.sessionVersion = sessionVersion;
		}

		public long getContactReadedVersion() {
			return contactReadedVersion;
		}

		public void setContactReadedVersion(long contactReadedVersion) {
			this.contactReadedVersion = contactReadedVersion;
		}
	}
}
