/*
 * Wraps a topic parsed from the whole JSON object together with its latest comment as a YZTalk,
 * which stays null when lastComment is absent; the constructor never sets userId, so it stays 0
 * until setUserId is called.
 */
package com.lantano.chat.entity;

import org.json.JSONObject;

public class YZPersonalTopic extends YZBaseEntity {
	private long userId;
	private YZTopic topic;
	private YZTalk talk;

	public YZPersonalTopic(JSONObject json) {
		topic = new YZTopic(json);
		JSONObject commentJson = json.optJSONObject("lastComment");
		if (commentJson != null) {
			talk = new YZTalk(commentJson);
		}
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public YZTopic getTopic() {
		return topic;
	}

	public void setTopic(YZTopic topic) {
		this.topic = topic;
	}

	public YZTalk getTalk() {
		return talk;
	}

	public void setTalk(YZTalk talk) {
		this.talk = talk;
	}
}
