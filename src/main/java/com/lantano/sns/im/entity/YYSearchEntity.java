/*
 * Holds one user from a search reply, copied from a protocol UserItem with its jid reduced to a
 * bare id; the fields cannot change after construction.
 */
package com.lantano.sns.im.entity;

import com.lantano.sns.im.util.JUMPHelper;
import com.yonyou.uap.sns.protocol.packet.IQ.entity.UserItem;

/**
 * A user found by a search, held with a bare id.
 */
public class YYSearchEntity {

	private String id;
	private String name;
	private String photo;
	private String email;
	private String mobile;

	public YYSearchEntity(UserItem item) {
		this.id = JUMPHelper.getBareId(item.getJid());
		this.name = item.getName();
		this.photo = item.getPhoto();
		this.email = item.getEmail();
		this.mobile = item.getMobile();
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhoto() {
		return photo;
	}

	public String getEmail() {
		return email;
	}

	public String getMobile() {
		return mobile;
	}
}
