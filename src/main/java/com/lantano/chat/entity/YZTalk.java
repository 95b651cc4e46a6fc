/*
 * Holds one talk (说说), built either from a server JSON object or field by field through setters,
 * and flattens it into ContentValues for a local table keyed by the column constants below. The
 * JSON constructor maps server keys onto fields: "commentId" becomes talkId and "username" becomes
 * talkerId. The "likers" and "pictures" arrays are turned into lists by the static helpers, and
 * imgToArr turns the picture list back into a JSON string for storage. Likers, linkTopicId and the
 * expand flag exist only in memory; toContentValues writes none of them.
 */
package com.lantano.chat.entity;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.lantano.chat.control.YZAppSession;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 说说信息实体类
 *
 */
public class YZTalk extends YZBaseEntity implements BaseColumns {

    /**
     * Column names for the local talk row written by toContentValues; BaseColumns adds the
     * standard _ID name alongside them.
     */
    public static final String TALK_ID = "talk_id";

    public static final String USER_ID = "user_id";
    
    public static final String TOPIC_ID = "topic_id";
    
    public static final String TALKER_ID = "talker_id";
    
    public static final String CONTENT = "content";
    
    public static final String IMAGE_PATHS = "image_paths";
    
    public static final String TS = "ts";
    
    /**
     * 是否显示完整的说说
     */
    private boolean expand=false;

    /**
     * Display-only flag for showing the full talk text; it is not persisted, so every new or
     * JSON-built instance starts collapsed.
     */
    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }
    /** 用户ID */
    private long userId = YZAppSession.getInstance().getUserId();
    
    /** 说说ID */
    private long talkId;

    /** 话题ID */
    private long topicId;

    /** 说话人ID */
    private long talkerId;

    /** 文本内容 */
    private String content;

    /** 图片路径 */
    private List<String> imgList;

    /**
     * IDs of users who liked the talk, filled from the JSON "likers" array.
     */
    private List<Long> favorIds;

    /** 时间戳 */
    private long ts;

    /** 所关联的话题ID */
    private long linkTopicId;

    public YZTalk() {
    }

    /**
     * Missing keys fall back to org.json defaults: 0 for the long fields and "" for content. The
     * two list fields are always non-null here because the helpers return empty lists when an
     * array is absent.
     */
    public YZTalk(JSONObject talk) {
        this.talkId = talk.optLong("commentId");
        this.talkerId = talk.optLong("username");
        this.topicId = talk.optLong("topicId");
        this.content = talk.optString("content");
        this.ts = talk.optLong("ts");
        this.linkTopicId = talk.optLong("linkTopicId");
        this.favorIds = arrToFavor(talk.optJSONArray("likers"));
        this.imgList = arrToimg(talk.optJSONArray("pictures"));
    }

    /**
     * USER_ID is read from the session at call time, not from the userId field, so setUserId has
     * no effect on the row. Images are stored as a JSON array string; for example,
     * ["a.jpg","b.jpg"] is stored as that text, and no pictures gives "[]".
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(TALK_ID, getTalkId());
        values.put(USER_ID, YZAppSession.getInstance().getUserId());
        values.put(TOPIC_ID, getTopicId());
        values.put(TALKER_ID, getTalkerId());
        values.put(CONTENT, getContent());
        values.put(IMAGE_PATHS, imgToArr().toString());
        values.put(TS, getTs());
        return values;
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

    public long getTalkerId() {
        return talkerId;
    }

    public void setTalkerId(long talkerId) {
        this.talkerId = talkerId;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public List<Long> getFavorIds() {
        return favorIds;
    }

    public void setFavorIds(List<Long> favorIds) {
        this.favorIds = favorIds;
    }

    public long getLinkTopicId() {
        return linkTopicId;
    }

    public void setLinkTopicId(long linkTopicId) {
        this.linkTopicId = linkTopicId;
    }

    /**
     * Copies imgList into a JSON array, tolerating a null list from the no-arg constructor by
     * returning an empty array.
     */
    private JSONArray imgToArr() {
        JSONArray array = new JSONArray();
        if (getImgList() != null && getImgList().size() > 0) {
            for (String s : getImgList()) {
                array.put(s);
            }
        }
        return array;
    }

    /**
     * Reads each element with optString, so a null array yields an empty list rather than null.
     */
    private static List<String> arrToimg(JSONArray array) {
        List<String> favors = new ArrayList<String>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                favors.add(array.optString(i));
            }
        }
        return favors;
    }

    /**
     * Each element is read with optLong, so a non-numeric entry becomes 0 instead of throwing.
     */
    private static List<Long> arrToFavor(JSONArray array) {
        List<Long> favors = new ArrayList<Long>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                favors.add(array.optLong(i));
            }
        }
        return favors;
    }

}
