/*
 * Holds the content of one message as a bean that fastjson fills and writes through its getters
 * and setters, so each JSON key follows a getter or setter name. parseMessage turns stored or
 * received text into an instance and falls back to plain text when the text is not a JSON object;
 * parseContent turns an instance back into JSON. The type passed to parseMessage always replaces
 * the parsed one. The two local paths live only in memory and must be set again after parsing.
 */
package com.lantano.sns.im.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.lantano.sns.im.config.YZIMSettings;
import com.lantano.sns.im.entity.message.YYAppBusinessEntity;
import com.lantano.sns.im.entity.message.YYCombineMessage;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The content of one message: the JSON text carried in a packet's content and in the message
 * column. Type codes: 2 text, 4 file, 8 image, 10 video, 13 revoke, 15 combine, 16/32 pub account,
 * 64 audio, 128 location, 256 share, 512 custom, 1001 prompt. Local paths are not serialized.
 */
public class YYMessageContent implements Serializable {
	/**
	 * Kept fixed so serialized instances stay loadable after compatible field changes; changing it
	 * makes earlier serialized forms fail to load.
	 */
	private static final long serialVersionUID = 4016539370325541473L;

	/**
	 * Written into the JSON, but parseMessage always overwrites it with the caller's type, so the
	 * value read back from the text is never kept.
	 */
	private int type;
	private String message;
	/**
	 * Milliseconds on the server's clock when set by the typed constructors; a bean made by
	 * fastjson takes it from the JSON or leaves it 0.
	 */
	private long dateline;
	private List<String> atUser;
	private String extend;
	private YYAppBusinessEntity yyAppBusinessEntity;
	// 文件 / 图片 / 语音 / 视频
	private String attachId;
	private String fid;
	private int from;
	private String fileName;
	private String fileExtension;
	/**
	 * Primitive fields like this one read as 0 when the JSON lacks the key, so 0 cannot be told
	 * apart from absent.
	 */
	private long fileSize;
	private int original;
	private long duration;
	private int video;
	private String localFilePath;
	private String localThumbPath;
	// 位置
	private String address;
	private String subAddress;
	/**
	 * Boxed, so content without a location keeps null rather than 0,0, which is a real coordinate.
	 */
	private Double latitude;
	private Double longitude;
	private int zoom;
	// 分享
	private String shareTitle;
	private String shareDesc;
	private String shareImageUrl;
	private String shareUrl;
	// 自定义
	private Map<?, ?> customMap;
	private int customType;
	// 合并消息
	private String title;
	private int safeMode;
	private List<YYCombineMessage> messages;
	// 撤回前的消息类型
	private int revokeType;
	// 系统提示 (1001)
	private String oppId;
	private String operHand;
	private String oppContent;
	private String cipher;
	private String createQrcodeUserId;
	// 公众号消息 (16 单图文, 32 多图文)
	private YYMessagePubContent messagePubContent;
	private List<YYMessagePubContent> pubContentMap;

	/** For fastjson. */
	public YYMessageContent() {
	}

	/**
	 * Shifts local time by the stored server offset so the dateline matches the server clock. For
	 * example, local time 1,000,000 with an offset of 5,000 gives 1,005,000; a negative offset
	 * moves it back.
	 */
	public YYMessageContent(int type) {
		this.type = type;
		// 服务器时间
		this.dateline = System.currentTimeMillis() + YZIMSettings.getInstance().getServerDiffLoacalTime();
	}

	/**
	 * Sets the text after the typed constructor, so the dateline is stamped the same way.
	 */
	public YYMessageContent(String message, int type) {
		this(type);
		this.message = message;
	}

	/**
	 * Parses the content text of a packet or a row. Text that is not a JSON object (e.g. plain text
	 * from another client) becomes the message text. The type given wins over the parsed one.
	 */
	public static YYMessageContent parseMessage(String content, int type) {
		// Only text that starts with "{" after trimming is handed to fastjson. For example, "
		// {\"message\":\"hi\"}" is parsed, "hello" is kept as plain text, and "{broken" throws
		// inside the try and is also kept as plain text.
		YYMessageContent result = null;
		if (!TextUtils.isEmpty(content) && content.trim().startsWith("{")) {
			try {
				result = JSON.parseObject(content, YYMessageContent.class);
			} catch (Exception e) {
				result = null;
			}
		}
		// Reached when the text was null, empty, not an object, unparsable or parsed to null; the
		// raw text, even null or empty, becomes the message.
		if (result == null) {
			result = new YYMessageContent();
			result.setMessage(content);
		}
		// Runs on both paths, so a caller passing 0 sets type 0 even when the JSON held another
		// code.
		result.setType(type);
		return result;
	}

	/**
	 * The JSON text of the content, as sent and stored.
	 */
	public static String parseContent(YYMessageContent content) {
		// fastjson writes each getter not marked serialize=false, so the local paths and isVideo
		// stay out; null content gives an empty string rather than "null".
		return content == null ? "" : JSON.toJSONString(content);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getDateline() {
		return dateline;
	}

	public void setDateline(long dateline) {
		this.dateline = dateline;
	}

	public List<String> getAtUser() {
		return atUser;
	}

	public void setAtUser(List<String> atUser) {
		this.atUser = atUser;
	}

	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}

	public YYAppBusinessEntity getYyAppBusinessEntity() {
		return yyAppBusinessEntity;
	}

	public void setYyAppBusinessEntity(YYAppBusinessEntity yyAppBusinessEntity) {
		this.yyAppBusinessEntity = yyAppBusinessEntity;
	}

	public String getAttachId() {
		return attachId;
	}

	public void setAttachId(String attachId) {
		this.attachId = attachId;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileExtension() {
		return fileExtension;
	}

	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	/** 1 原图, 0 压缩图 */
	public int getOriginal() {
		return original;
	}

	public void setOriginal(int original) {
		this.original = original;
	}

	/** 时长（秒） */
	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	/** 1 视频, 0 小视频 */
	public int getVideo() {
		return video;
	}

	public void setVideo(int video) {
		this.video = video;
	}

	/**
	 * Keeps this derived boolean out of the JSON. Otherwise, as an is-getter, it would be written
	 * as a second "video" property beside getVideo's int.
	 */
	@JSONField(serialize = false)
	public boolean isVideo() {
		return video == 1;
	}

	/**
	 * Turning off serialize on the getter and deserialize on the setter keeps this path out of the
	 * JSON in both directions, so content from parseMessage has it null until it is set again.
	 */
	@JSONField(serialize = false)
	public String getLocalFilePath() {
		return localFilePath;
	}

	@JSONField(deserialize = false)
	public void setLocalFilePath(String localFilePath) {
		this.localFilePath = localFilePath;
	}

	/**
	 * Works the same way as the file path, so after parseMessage the thumbnail path is null until
	 * set.
	 */
	@JSONField(serialize = false)
	public String getLocalThumbPath() {
		return localThumbPath;
	}

	@JSONField(deserialize = false)
	public void setLocalThumbPath(String localThumbPath) {
		this.localThumbPath = localThumbPath;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSubAddress() {
		return subAddress;
	}

	public void setSubAddress(String subAddress) {
		this.subAddress = subAddress;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public int getZoom() {
		return zoom;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getShareDesc() {
		return shareDesc;
	}

	public void setShareDesc(String shareDesc) {
		this.shareDesc = shareDesc;
	}

	public String getShareImageUrl() {
		return shareImageUrl;
	}

	public void setShareImageUrl(String shareImageUrl) {
		this.shareImageUrl = shareImageUrl;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public Map<?, ?> getCustomMap() {
		return customMap;
	}

	public void setCustomMap(Map<?, ?> customMap) {
		this.customMap = customMap;
	}

	public int getCustomType() {
		return customType;
	}

	public void setCustomType(int customType) {
		this.customType = customType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getSafeMode() {
		return safeMode;
	}

	public void setSafeMode(int safeMode) {
		this.safeMode = safeMode;
	}

	public List<YYCombineMessage> getMessages() {
		return messages;
	}

	public void setMessages(List<YYCombineMessage> messages) {
		this.messages = messages;
	}

	public int getRevokeType() {
		return revokeType;
	}

	public void setRevokeType(int revokeType) {
		this.revokeType = revokeType;
	}

	public String getOppId() {
		return oppId;
	}

	public void setOppId(String oppId) {
		this.oppId = oppId;
	}

	public String getOperHand() {
		return operHand;
	}

	public void setOperHand(String operHand) {
		this.operHand = operHand;
	}

	public String getOppContent() {
		return oppContent;
	}

	public void setOppContent(String oppContent) {
		this.oppContent = oppContent;
	}

	public String getCipher() {
		return cipher;
	}

	public void setCipher(String cipher) {
		this.cipher = cipher;
	}

	public String getCreateQrcodeUserId() {
		return createQrcodeUserId;
	}

	public void setCreateQrcodeUserId(String createQrcodeUserId) {
		this.createQrcodeUserId = createQrcodeUserId;
	}

	public YYMessagePubContent getMessagePubContent() {
		return messagePubContent;
	}

	public void setMessagePubContent(YYMessagePubContent messagePubContent) {
		this.messagePubContent = messagePubContent;
	}

	public List<YYMessagePubContent> getPubContentMap() {
		return pubContentMap;
	}

	public void setPubContentMap(List<YYMessagePubContent> pubContentMap) {
		this.pubContentMap = pubContentMap;
	}
}
