/*
 * Holds one address-book contact: the name and mobile number as found in the address book, plus
 * the server user matched to that number, which stays null until setUser is called.
 */
package com.lantano.chat.entity;

public class RosterItem extends YZBaseEntity {
	/** 通讯录中的手机号 */
	private String mobile;
	/** 通讯录中的名字 */
	private String rosterName;
	/** 与服务器相对应手机号的用户 */
	private YZUser user;

	public RosterItem(){}
	public RosterItem(String rosterName, String mobile){
		this.rosterName = rosterName;
		this.mobile = mobile;
	}

	public String getRosterName() {
		return rosterName;
	}

	public void setRosterName(String rosterName) {
		this.rosterName = rosterName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	
	public YZUser getUser() {
		return user;
	}
	
	public void setUser(YZUser user) {
		this.user = user;
	}
}
