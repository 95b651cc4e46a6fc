package com.lantano.sns.im.entity;

import com.lantano.sns.im.entity.avatar.IUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Some members of one group (e.g. the first few, for the group's name and icon).
 */
public class YYChatGroupMemberList {

	private String mucid;
	private int size;
	private List<YYChatGroupMember> list;

	public String getMucid() {
		return mucid;
	}

	public void setMucid(String mucid) {
		this.mucid = mucid;
	}

	/** The number of members in the list. */
	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public List<YYChatGroupMember> getList() {
		return list;
	}

	public void setList(List<YYChatGroupMember> list) {
		this.list = list;
	}

	/** The members as users; never null. */
	public List<IUser> getUsers() {
		return list == null ? new ArrayList<IUser>() : new ArrayList<IUser>(list);
	}
}
