package com.lantano.sns.im.entity.chatgroup;

import java.util.List;

/**
 * Members of a group changed since a version (REST, fastjson bean).
 */
public class YYChatGroupMembers {

	private List<Member> list;

	public List<Member> getList() {
		return list;
	}

	public void setList(List<Member> list) {
		this.list = list;
	}

	/**
	 * A group member as the REST API sends it. affiliation is the MucMemberItem.Affiliation value
	 * (0 owner, 1 admin, 2 member).
	 */
	public static class Member {
		private String jid;
		private String name;
		private String photo;
		private int affiliation;
		private long joinDate;
		private long assignAdminTime;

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

		public int getAffiliation() {
			return affiliation;
		}

		public void setAffiliation(int affiliation) {
			this.affiliation = affiliation;
		}

		public long getJoinDate() {
			return joinDate;
		}

		public void setJoinDate(long joinDate) {
			this.joinDate = joinDate;
		}

		public long getAssignAdminTime() {
			return assignAdminTime;
		}

		public void setAssignAdminTime(long assignAdminTime) {
			this.assignAdminTime = assignAdminTime;
		}
	}
}
