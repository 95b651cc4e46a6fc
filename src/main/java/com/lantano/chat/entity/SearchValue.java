package com.lantano.chat.entity;

import android.content.Context;

import com.lantano.sns.im.entity.YYChatGroup;
import com.lantano.sns.im.entity.YYMessage;
import com.lantano.sns.im.entity.YYRoster;

/**
 * 搜索结果的一行。searchType decides which fields a row shows: text and photo for USER and
 * GROUP, text for MESSAGE (its chat and date open the chat), module for MODULE headers, more
 * for MORE rows.
 */
public class SearchValue extends YZBaseEntity {

	private SearchResultTypeEnum searchType;
	/** 用户或群组ID */
	private long id;
	/** 显示文本 */
	private String text;
	/** 头像 */
	private String photo;
	/** 分组标题 */
	private String module;
	/** 更多 */
	private String more;
	/** 消息时间 */
	private long date;
	/** 消息所在会话ID */
	private String chatId;

	/**
	 * A MODULE header or a MORE row: the title goes to module or more by type.
	 */
	public SearchValue(String title, SearchResultTypeEnum searchType) {
		this.searchType = searchType;
		this.text = title;
		if (searchType == SearchResultTypeEnum.MODULE) {
			module = title;
		} else if (searchType == SearchResultTypeEnum.MORE) {
			more = title;
		}
	}

	/**
	 * A MESSAGE row for a local message hit.
	 */
	public SearchValue(Context context, YYMessage message) {
		this.searchType = SearchResultTypeEnum.MESSAGE;
		this.text = message.getChatContent() == null ? "" : message.getChatContent().getMessage();
		this.date = message.getDate();
		this.chatId = message.getChatGroupId();
	}

	/**
	 * A USER row for a local contact.
	 */
	public SearchValue(YYRoster roster) {
		this.searchType = SearchResultTypeEnum.USER;
		this.id = Long.parseLong(roster.getRosterId());
		this.text = roster.getName();
	}

	/**
	 * A GROUP row for a local chat group.
	 */
	public SearchValue(YYChatGroup group) {
		this.searchType = SearchResultTypeEnum.GROUP;
		this.id = Long.parseLong(group.getChatGroupId());
		this.text = group.getChatGroupName();
		this.photo = group.getAvatar();
	}

	public SearchResultTypeEnum getSearchType() {
		return searchType;
	}

	public long getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public String getPhoto() {
		return photo;
	}

	public String getModule() {
		return module;
	}

	public String getMore() {
		return more;
	}

	public long getDate() {
		return date;
	}

	public String getChatId() {
		return chatId;
	}
}
