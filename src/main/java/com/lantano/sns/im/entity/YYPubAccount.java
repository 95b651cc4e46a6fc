/*
 * Carries one followed pub account from one of three sources: a pub_account row, a protocol
 * PubaccountItem or a loaded list entry. It also writes the account back as a row. The two item
 * constructors share one private constructor that takes the owner from the current session and
 * derives the pinyin name. Only the list entry brings tags, and tags are neither read from nor
 * written to the row, so they are lost when an account is stored and read back.
 */
package com.lantano.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.lantano.sns.im.core.YYIMSessionManager;
import com.lantano.sns.im.entity.pubaccount.YYLoadPubaccounts;
import com.lantano.sns.im.util.JUMPHelper;
import com.lantano.sns.im.util.common.PinYinUtil;
import com.lantano.sns.im.util.common.YZDbUtil;
import com.yonyou.uap.sns.protocol.packet.IQ.entity.PubaccountItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A pub account the current user follows, stored in pub_account with full ids and held with bare
 * ids.
 */
public class YYPubAccount {

	private String userId;
	private String accountId;
	private String name;
	private String photo;
	private int type;
	private String businessId;
	private String namePinyin;
	private List<String> tags;

	/**
	 * Does not read tags, so getTags returns an empty list for an account loaded from the table.
	 */
	public YYPubAccount(Cursor cursor) {
		userId = JUMPHelper.getBareId(YZDbUtil.getString(cursor, "user_id"));
		accountId = JUMPHelper.getBareId(YZDbUtil.getString(cursor, "account_id"));
		name = YZDbUtil.getString(cursor, "name");
		photo = YZDbUtil.getString(cursor, "photo");
		type = YZDbUtil.getInt(cursor, "TYPE");
		businessId = YZDbUtil.getString(cursor, "businessId");
		namePinyin = YZDbUtil.getString(cursor, "PUBACCOUNT_NAME_PINYIN");
	}

	public YYPubAccount(PubaccountItem item) {
		this(item.getJid(), item.getName(), item.getPhoto(), item.getType(), item.getBusinessId());
	}

	public YYPubAccount(YYLoadPubaccounts.ListBean item) {
		this(item.getJid(), item.getName(), item.getPhoto(), item.getType(), item.getBusinessId());
		tags = item.getTag();
	}

	/**
	 * The owner is the session user at the time of the call, not a value from the item. namePinyin
	 * is "" for a null or empty name, so an unnamed account stores "" in that column.
	 */
	private YYPubAccount(String jid, String name, String photo, int type, String businessId) {
		this.userId = YYIMSessionManager.getInstance().getUserId();
		this.accountId = JUMPHelper.getBareId(jid);
		this.name = name;
		this.photo = photo;
		this.type = type;
		this.businessId = businessId;
		this.namePinyin = TextUtils.isEmpty(name) ? "" : PinYinUtil.getSelling(name);
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("user_id", JUMPHelper.getFullId(userId));
		values.put("account_id", JUMPHelper.getFullId(accountId));
		values.put("name", name);
		values.put("photo", photo);
		values.put("TYPE", type);
		values.put("businessId", businessId);
		values.put("PUBACCOUNT_NAME_PINYIN", namePinyin);
		return values;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getName() {
		// Falls back to the account id when the name is null or empty, so an unnamed account shows
		// its id.
		return TextUtils.isEmpty(name) ? accountId : name;
	}

	/** Never null. */
	public List<String> getTags() {
		// Creates and keeps an empty list on the first call, so adding to the returned list
		// changes this account's tags.
		if (tags == null) {
			tags = new ArrayList<String>();
		}
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}
}
