/*
 * Holds one comment on a topic, built from a server JSON object and turned into ContentValues for
 * a database row. Its picture list travels as a JSON array in both directions: arrToimg reads it
 * from the server field, and imgToArr turns it into the string stored under IMAGE_PATHS.
 */
package com.lantano.chat.entity;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.lantano.chat.control.YZAppSession;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class YZComment extends YZBaseEntity implements BaseColumns {
	public static final String COMMENT_ID = "comment_id";
	public static final String TALK_ID = "talk_id";
	public static final String CONTENT = "content";
	public static final String USER_ID = "user_id";
	public static final String TOPIC_ID = "topic_id";
	public static final String REPLIER_ID = "replier_id";
	public static final String TARGET_USER_ID = "target_user_id";
	public static final String IMAGE_PATHS = "image_paths";
	public static final String TS = "ts";

	private long commentId;
	private long replierId;
	private List<String> imgList;
	/**
	 * Taken from the session when the object is created; toContentValues does not read this field
	 * but asks the session again, so setUserId has no effect on the stored row.
	 */
	private long userId = YZAppSession.getInstance().getUserId();
	private long talkId;
	private long topicId;
	private long targetUserId;
	private String content;
	private long ts;

	public YZComment() {
	}

	/**
	 * Server keys fill fields with different names: commentId fills talkId, replyId fills
	 * commentId, username fills replierId and targetUsername fills targetUserId. Missing numeric
	 * keys become 0, and missing content becomes an empty string.
	 */
	public YZComment(JSONObject json) {
		talkId = json.optLong("commentId");
		topicId = json.optLong("topicId");
		content = json.optString("content");
		commentId = json.optLong("replyId");
		targetUserId = json.optLong("targetUsername");
		replierId = json.optLong("username");
		ts = json.optLong("ts");
		imgList = arrToimg(json.optJSONArray("pictures"));
	}

	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(COMMENT_ID, getCommentId());
		cv.put(TALK_ID, getTalkId());
		cv.put(USER_ID, YZAppSession.getInstance().getUserId());
		cv.put(TOPIC_ID, getTopicId());
		cv.put(REPLIER_ID, getReplierId());
		cv.put(TARGET_USER_ID, getTargetUserId());
		cv.put(CONTENT, getContent());
		// A null or empty image list, as left by the no-argument constructor, is stored as the
		// string "[]".
		cv.put(IMAGE_PATHS, imgToArr().toString());
		cv.put(TS, getTs());
		return cv;
	}

	public long getTalkId() {
		return talkId;
	}

	public void setTalkId(long talkId) {
		this.talkId = talkId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCommentId() {
		return commentId;
	}

	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}

	public long getReplierId() {
		return replierId;
	}

	public void setReplierId(long replierId) {
		this.replierId = replierId;
	}

	public List<String> getImgList() {
		return imgList;
	}

	public void setImgList(List<String> imgList) {
		this.imgList = imgList;
	}

	public long getTopicId() {
		return topicId;
	}

	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getTs() {
		return ts;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}

	public long getTargetUserId() {
		return targetUserId;
	}

	public void setTargetUserId(long targetUserId) {
		this.targetUserId = targetUserId;
	}

	private JSONArray imgToArr() {
		JSONArray array = new JSONArray();
		if (getImgList() != null && getImgList().size() > 0) {
			for (String str : getImgList()) {
				array.put(str);
			}
		}
		return array;
	}

	/**
	 * Always returns a non-null list; a missing array yields an empty one, and optString turns
	 * entries that are not strings into their string form.
	 */
	private static List<String> arrToimg(JSONArray array) {
		List<String> list = new ArrayList<String>();
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				list.add(array.optString(i));
			}
		}
		return list;
	}
}
