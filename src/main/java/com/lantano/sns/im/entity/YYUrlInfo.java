package com.lantano.sns.im.entity;

/**
 * What the server read from a web page for a link preview (REST, fastjson bean). result is
 * "success" when the page was read, else errorMsg tells why.
 */
public class YYUrlInfo {

	private String result;
	private String errorMsg;
	private String url;
	private String title;
	private String description;
	private String image;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
