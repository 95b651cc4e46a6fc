package com.lantano.sns.im.entity.pubaccount;

/**
 * The details of one pub account (REST, fastjson bean); data has the shape of a listed account.
 */
public class YYPubAccountInfo {

	private YYLoadPubaccounts.ListBean data;

	public YYLoadPubaccounts.ListBean getData() {
		return data;
	}

	public void setData(YYLoadPubaccounts.ListBean data) {
		this.data = data;
	}
}
