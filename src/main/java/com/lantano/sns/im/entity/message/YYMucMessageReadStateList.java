package com.lantano.sns.im.entity.message;

import java.util.List;

/**
 * The read counts of a group's messages between two versions (REST, fastjson bean).
 */
public class YYMucMessageReadStateList {

	private List<ListBean> list;

	public List<ListBean> getList() {
		return list;
	}

	public void setList(List<ListBean> list) {
		this.list = list;
	}

	/**
	 * statRead: 1 all members count, 2 only the @-mentioned; occupantCount how many count,
	 * readCount how many have read.
	 */
	public static class ListBean {
		private String packetId;
		private int statRead;
		private int readCount;
		private int occupantCount;

		public String getPacketId() {
			return packetId;
		}

		public void setPacketId(String packetId) {
			this.packetId = packetId;
		}

		public int getStatRead() {
			return statRead;
		}

		public void setStatRead(int statRead) {
			this.statRead = statRead;
		}

		public int getReadCount() {
			return readCount;
		}

		public void setReadCount(int readCount) {
			this.readCount = readCount;
		}

		public int getOccupantCount() {
			return occupantCount;
		}

		public void setOccupantCount(int occupantCount) {
			this.occupantCount = occupantCount;
		}
	}
}
