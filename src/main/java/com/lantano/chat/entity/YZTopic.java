/*
 * Holds one topic (话题) with three paths for its data. The JSON constructor reads a server object,
 * toContentValues flattens the topic into a local row, and parseToJson builds the outgoing request
 * body. Server and local names differ: "tag" maps to remark, "username" to creatorId,
 * "commentCount" to talkCount, and linkTalkId is sent as "linkCommentId". The picture list moves
 * between List and JSONArray through the private helpers, with empty lists or arrays standing in
 * for absent data.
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
 * 话题信息实体类
 *
 */
public class YZTopic extends YZBaseEntity implements BaseColumns {

    /** 是否显示完整的话题 */
    private boolean expand = false;

    /**
     * Display-only flag for the full topic text; it is neither stored nor sent.
     */
    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    /**
     * Column names for the local topic row. THEME holds the title, CREATER_ID the creator and
     * CHAT_COUNT the talk count.
     */
    public static final String USER_ID = "user_id";

    public static final String TOPIC_ID = "topic_id";

    public static final String THEME = "theme";

    public static final String TYPE = "type";

    public static final String CREATER_ID = "creater_id";

    public static final String CONTENT = "content";

    public static final String REMARK = "remark";

    public static final String PIC_PATHS = "pic_paths";

    public static final String VIDEO_PATH = "video_path";

    public static final String VIDEO_IMAGE_PATH = "video_image_path";

    public static final String CHAT_COUNT = "chat_count";

    public static final String TS = "ts";

    /** 用户ID */
    private long userId = YZAppSession.getInstance().getUserId();

    /** 话题ID */
    private long topicId;

    /** 话题标题 */
    private String title;

    /** 话题内容 */
    private String content;

    /** 所关联的说说ID */
    private long linkTalkId;

    /** 话题类型 */
    private int type;

    /** 话题创建者ID */
    private long creatorId;

    /** 参与者ID列表 */
    private List<Long> participants;

    /** 话题备注 */
    private String remark;

    /** 图片列表 */
    private List<String> picPaths;

    /** 视频路径 */
    private String videoPath;

    /** 视频图像 */
    private String videoImage;

    /** 说说数 */
    private int talkCount;

    /** 时间戳 */
    private long ts;

    /** 是否匿名 */
    private boolean anonymous;

    public YZTopic() {
    }

    /**
     * type and linkTalkId are not read here and stay 0 until set. Missing strings become "" and
     * missing numbers 0. picPaths and participants are never null after this constructor because
     * the helpers return empty lists.
     */
    public YZTopic(JSONObject topic) {
        this.topicId = topic.optLong("topicId");
        this.creatorId = topic.optLong("username");
        this.anonymous = topic.optBoolean("anonymous");
        this.title = topic.optString("title");
        this.content = topic.optString("content");
        this.ts = topic.optLong("ts");
        this.remark = topic.optString("tag");
        this.talkCount = topic.optInt("commentCount");
        this.picPaths = arrToPic(topic.optJSONArray("pictures"));
        this.videoPath = topic.optString("videoPath");
        this.videoImage = topic.optString("videoImage");
        this.participants = arrToPart(topic.optJSONArray("participants"));
    }

    /**
     * Unlike YZTalk, USER_ID comes from the userId field, which defaults to the session user when
     * the object is created. Anonymous, participants and linkTalkId are not stored. Pictures are
     * written as a JSON array string, "[]" when there are none.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(USER_ID, getUserId());
        values.put(TOPIC_ID, getTopicId());
        values.put(THEME, getTitle());
        values.put(TYPE, getType());
        values.put(CREATER_ID, getCreatorId());
        values.put(CONTENT, getContent());
        values.put(REMARK, getRemark());
        values.put(PIC_PATHS, picToArr().toString());
        values.put(VIDEO_PATH, getVideoPath());
        values.put(VIDEO_IMAGE_PATH, getVideoImage());
        values.put(CHAT_COUNT, getTalkCount());
        values.put(TS, getTs());
        return values;
    }

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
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

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTalkCount() {
        return talkCount;
    }

    public void setTalkCount(int talkCount) {
        this.talkCount = talkCount;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public List<String> getPicPaths() {
        return picPaths;
    }

    public void setPicPaths(List<String> picPaths) {
        this.picPaths = picPaths;
    }

    public String getVideoImage() {
        return videoImage;
    }

    public void setVideoImage(String videoImage) {
        this.videoImage = videoImage;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public List<Long> getParticipants() {
        return participants;
    }

    public void setParticipants(List<Long> participants) {
        this.participants = participants;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getLinkTalkId() {
        return linkTalkId;
    }

    public void setLinkTalkId(long linkTalkId) {
        this.linkTalkId = linkTalkId;
    }

    /**
     * The request body carries only the fields a client can set: title, content, anonymous,
     * pictures, tag and the linked talk id. Any exception from the chained puts is swallowed, so
     * the returned object may hold only the keys added before the failure. With org.json, a null
     * title, content or remark removes that key instead of sending null.
     */
    public JSONObject parseToJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("title", getTitle())
                    .put("content", getContent())
                    .put("anonymous", isAnonymous())
                    .put("pictures", picToArr())
                    .put("tag", getRemark())
                    .put("linkCommentId", getLinkTalkId());
        } catch (Exception e) {
        }
        return json;
    }

    /**
     * Returns an empty array for a null or empty picPaths, so stored and sent values are "[]"
     * rather than null.
     */
    private JSONArray picToArr() {
        JSONArray array = new JSONArray();
        if (getPicPaths() != null && getPicPaths().size() > 0) {
            for (String s : getPicPaths()) {
                array.put(s);
            }
        }
        return array;
    }

    /**
     * A null or empty array gives an empty list; each element is read with optString.
     */
    private List<String> arrToPic(JSONArray array) {
        List<String> favors = new ArrayList<String>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                favors.add(array.optString(i));
            }
        }
        return favors;
    }

    /**
     * Non-numeric participant entries become 0 through optLong.
     */
    private List<Long> arrToPart(JSONArray array) {
        List<Long> part = new ArrayList<Long>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                part.add(array.optLong(i));
            }
        }
        return part;
    }

    /**
     * Returns "" when there are no pictures, so callers get a non-null string; with
     * ["x.jpg","y.jpg"] it returns "x.jpg".
     */
    public String getFirstPic() {
        String p = "";
        if (picPaths != null && picPaths.size() > 0) {
            p = picPaths.get(0);
        }
        return p;
    }

}
