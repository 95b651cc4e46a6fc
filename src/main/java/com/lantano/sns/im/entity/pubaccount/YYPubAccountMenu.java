package com.lantano.sns.im.entity.pubaccount;

/**
 * The menu of a pub account (REST, fastjson bean). menuInfo holds the whole menu JSON as stored,
 * ts its version, messageModel whether the account also takes typed messages.
 */
public class YYPubAccountMenu {

	private String menuInfo;
	private long ts;
	private int messageModel;

	public String getMenuInfo() {
		return menuInfo;
	}

	public void setMenuInfo(String menuInfo) {
		this.menuInfo = menuInfo;
	}

	public long getTs() {
		return ts;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}

	public int getMessageModel() {
		return messageModel;
	}

	public void setMessageModel(int messageModel) {
		this.messageModel = messageModel;
	}
}
