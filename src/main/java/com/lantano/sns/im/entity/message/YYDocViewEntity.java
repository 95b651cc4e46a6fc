package com.lantano.sns.im.entity.message;

/**
 * Where a document can be viewed online (REST, fastjson bean).
 */
public class YYDocViewEntity {

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
