/*
 * Carries the reply that syncs the current user's groups: the groups that changed, each with its
 * settings, announcement and members, and the full list of group JIDs the user still belongs to.
 * fastjson fills it through the setters, matching the JSON keys to property names.
 */
package com.lantano.sns.im.entity.chatgroup;

import com.yonyou.uap.sns.protocol.packet.muc.entity.AnnouncementEntity;

import java.util.List;

/**
 * The groups of the current user changed since a timestamp, with their members (REST, fastjson
 * bean).
 */
public class YYChatGroupList {

	/**
	 * Only groups that changed; roomNames, not this list, tells which groups the user still
	 * belongs to.
	 */
	private List<RoomItemsBean> roomItems;
	// 当前用户所在的全部群（JID），不在其中的本地群将被删除
	private List<String> roomNames;
	/**
	 * Time of the whole reply, separate from the ts of each room item.
	 */
	private long ts;

	public List<RoomItemsBean> getRoomItems() {
		return roomItems;
	}

	public void setRoomItems(List<RoomItemsBean> roomItems) {
		this.roomItems = roomItems;
	}

	public List<String> getRoomNames() {
		return roomNames;
	}

	public void setRoomNames(List<String> roomNames) {
		this.roomNames = roomNames;
	}

	public long getTs() {
		return ts;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}

	/**
	 * One changed group as sent in the reply, with its display data, member count, announcement
	 * and member list.
	 */
	public static class RoomItemsBean {
		private String jid;
		private String name;
		private String photo;
		private int collected;
		private boolean superLarge;
		private int numberOfMembers;
		private boolean safeModel;
		private long ts;
		private AnnouncementEntity announcement;
		/**
		 * Members as sent with this group, in the same shape as the REST member list.
		 */
		private List<MembersBean> members;

		public String getJid() {
			return jid;
		}

		public void setJid(String jid) {
			this.jid = jid;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPhoto() {
			return photo;
		}

		public void setPhoto(String photo) {
			this.photo = photo;
		}

		/** 1 收藏的群 */
		public int getCollected() {
			return collected;
		}

		public void setCollected(int collected) {
			this.collected = collected;
		}

		public boolean isSuperLarge() {
			return superLarge;
		}

		public void setSuperLarge(boolean superLarge) {
			this.superLarge = superLarge;
		}

		public int getNumberOfMembers() {
			return numberOfMembers;
		}

		public void setNumberOfMembers(int numberOfMembers) {
			this.numberOfMembers = numberOfMembers;
		}

		public boolean isSafeModel() {
			return safeModel;
		}

		public void setSafeModel(boolean safeModel) {
			this.safeModel = safeModel;
		}

		public long getTs() {
			return ts;
		}

		public void setTs(long ts) {
			this.ts = ts;
		}

		public AnnouncementEntity getAnnouncement() {
			return announcement;
		}

		public void setAnnouncement(AnnouncementEntity announcement) {
			this.announcement = announcement;
		}

		public List<MembersBean> getMembers() {
			return members;
		}

		public void setMembers(List<MembersBean> members) {
			this.members = members;
		}

		/** A member of the group, same shape as YYChatGroupMembers.Member. */
		public static class MembersBean extends YYChatGroupMembers.Member {
		}
	}
}
