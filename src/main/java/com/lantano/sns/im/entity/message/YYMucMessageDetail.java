package com.lantano.sns.im.entity.message;

import java.util.List;

/**
 * Who has and who has not read one group message (REST, fastjson bean); ids are JIDs.
 */
public class YYMucMessageDetail {

	private String packetId;
	private List<String> readList;
	private List<String> unreadList;

	public String getPacketId() {
		return packetId;
	}

	public void setPacketId(String packetId) {
		this.packetId = packetId;
	}

	public List<String> getReadList() {
		return readList;
	}

	public void setReadList(List<String> readList) {
		this.readList = readList;
	}

	public List<String> getUnreadList() {
		return unreadList;
	}

	public void setUnreadList(List<String> unreadList) {
		this.unreadList = unreadList;
	}
}
