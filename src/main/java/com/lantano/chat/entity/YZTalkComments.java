/*
 * Pairs one talk with its list of reply comments and tags the pair with a type: TYPE_TALK for a
 * talk built from JSON or given alone, TYPE_COMMENT when the talk and comments are supplied
 * together. talkId is copied from the talk at construction, so later calls to setTalk do not
 * update it.
 */
package com.lantano.chat.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 说说实体
 * 
 */
public class YZTalkComments extends YZBaseEntity {

	public static final int TYPE_TALK = 1;

	public static final int TYPE_COMMENT = 2;

	private int type;

	private long talkId;

	public long getTalkId() {
		return talkId;
	}

	public void setTalkId(long talkId) {
		this.talkId = talkId;
	}

	private YZTalk talk;

	private List<YZComment> comments;

	public YZTalkComments() {
	}

	/**
	 * The same JSON object feeds both the talk and the "replies" array. comments stays null, not
	 * empty, when replies are missing or empty, so callers must null-check getComments.
	 */
	public YZTalkComments(JSONObject obj) {
		talk = new YZTalk(obj);
		talkId = talk.getTalkId();
		type = TYPE_TALK;
		JSONArray comments = obj.optJSONArray("replies");
		if (comments != null && comments.length() > 0) {
			this.comments = new ArrayList<YZComment>();
			for (int i = 0; i < comments.length(); i++) {
				YZComment comment = new YZComment(comments.optJSONObject(i));
				this.comments.add(comment);
			}
		}
	}

	public YZTalkComments(YZTalk talk) {
		this.talk = talk;
		this.talkId = talk.getTalkId();
		type = TYPE_TALK;
	}

	/**
	 * The caller's list is stored as given, not copied, so changes to it show through getComments.
	 */
	public YZTalkComments(YZTalk talk, List<YZComment> comments) {
		this.talk = talk;
		this.talkId = talk.getTalkId();
		this.comments = comments;
		type = TYPE_COMMENT;
	}

	public YZTalk getTalk() {
		return talk;
	}

	public void setTalk(YZTalk talk) {
		this.talk = talk;
	}

	public List<YZComment> getComments() {
		return comments;
	}

	public void setComments(List<YZComment> comments) {
		this.comments = comments;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
