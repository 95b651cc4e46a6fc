package com.lantano.sns.im.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The profile fields the server lets users see, as sent with every vCard.
 */
public class UserFilter {
	private static final UserFilter instance = new UserFilter();

	private List<String> allowShowFeilds = new ArrayList<String>();

	private UserFilter() {
	}

	public static UserFilter getInstance() {
		return instance;
	}

	public List<String> getAllowShowFeilds() {
		return allowShowFeilds;
	}

	public void setAllowShowFeilds(List<String> allowShowFeilds) {
		this.allowShowFeilds = allowShowFeilds == null ? new ArrayList<String>() : allowShowFeilds;
	}
}
