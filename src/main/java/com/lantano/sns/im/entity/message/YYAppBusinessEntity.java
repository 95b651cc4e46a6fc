/*
 * Carries an app business message parsed from a text message's JSON content. fastjson takes the
 * keys from the getter names, so extend_type and userid stay as written; renaming a getter changes
 * the key it reads.
 */
package com.lantano.sns.im.entity.message;

import java.io.Serializable;

/**
 * A business message of the app, carried inside a text message's content (fastjson bean).
 */
public class YYAppBusinessEntity implements Serializable {
	private static final long serialVersionUID = 2669414957316337505L;

	private String extend_type;
	private String title;
	private String content;
	private String userid;

	public String getExtend_type() {
		return extend_type;
	}

	public void setExtend_type(String extend_type) {
		this.extend_type = extend_type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
