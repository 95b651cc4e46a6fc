package com.lantano.sns.im.entity;

import java.io.Serializable;

/**
 * One article of a pub account message (fastjson bean inside YYMessageContent).
 */
public class YYMessagePubContent implements Serializable {
	private static final long serialVersionUID = -6310451297372358829L;

	private String title;
	private boolean showCoverPic;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isShowCoverPic() {
		return showCoverPic;
	}

	public void setShowCoverPic(boolean showCoverPic) {
		this.showCoverPic = showCoverPic;
	}
}
