/*
 * Maps a contact between a rosters table row, two protocol items and the ContentValues used to
 * write it back. Ids are reduced to bare form by JUMPHelper.getBareId when read and expanded by
 * getFullId when written. The two protocol constructors take the owner from the current session
 * rather than from the item. Identity is the pair of owner and contact id, so equals and hashCode
 * ignore every other field. getName may fall back to getUser, which queries the user table through
 * YZIMDBManager and keeps the result in the user field.
 */
package com.lantano.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.lantano.sns.im.core.YYIMSessionManager;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.util.JUMPHelper;
import com.lantano.sns.im.util.common.YZDbUtil;
import com.yonyou.uap.sns.protocol.packet.IQ.entity.FavoritedRosterItem;
import com.yonyou.uap.sns.protocol.packet.IQ.entity.RosterItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A contact of the current user, stored in the rosters table with full ids and held with bare
 * ids. subscription 1 is a confirmed contact; with subscription 0, type 1 means the current user
 * asked the contact and type 0 that the contact asked the current user (an invitation).
 */
public class YYRoster implements Serializable {
	private static final long serialVersionUID = 6790301311302806837L;

	/**
	 * Only these two subscription values and two type values are ever assigned by the constructors
	 * below; the cursor constructor copies whatever integer the row holds.
	 */
	private static final int SUBSCRIPTION_NONE = 0;
	private static final int SUBSCRIPTION_BOTH = 1;
	private static final int TYPE_RECV = 0;
	private static final int TYPE_ASK = 1;

	private String userId;
	private String rosterId;
	private String alias;
	private String remark;
	private String photo;
	// 分组，逗号分隔
	private String groups;
	private int subscription;
	private int type;
	/**
	 * Read from the row by the cursor constructor, and set to the current time by both protocol
	 * constructors.
	 */
	private long ts;
	/**
	 * The four device states are only read from a row and written back; both protocol constructors
	 * leave them at 0.
	 */
	private int androidState;
	private int iosState;
	private int webState;
	private int deskState;
	/**
	 * Not read from or written to the table; it changes only through setTags or the list that
	 * getTags returns.
	 */
	private List<String> tags;
	/**
	 * Cached profile of the contact, filled by getUser or setUser and never written by
	 * toContentValues.
	 */
	private YYUser user;

	/** An empty roster: no contact. */
	public YYRoster() {
	}

	/**
	 * Expects the rosters columns by name; tags and user stay unset and are filled later on
	 * demand.
	 */
	public YYRoster(Cursor cursor) {
		userId = JUMPHelper.getBareId(YZDbUtil.getString(cursor, "user_jid"));
		rosterId = JUMPHelper.getBareId(YZDbUtil.getString(cursor, "jid"));
		alias = YZDbUtil.getString(cursor, "alias");
		remark = YZDbUtil.getString(cursor, "roster_remark");
		photo = YZDbUtil.getString(cursor, "photo");
		groups = YZDbUtil.getString(cursor, "groups");
		subscription = YZDbUtil.getInt(cursor, "subscription");
		type = YZDbUtil.getInt(cursor, "type");
		ts = YZDbUtil.getLong(cursor, "ts");
		androidState = YZDbUtil.getInt(cursor, "android_state");
		iosState = YZDbUtil.getInt(cursor, "ios_state");
		webState = YZDbUtil.getInt(cursor, "web_state");
		deskState = YZDbUtil.getInt(cursor, "desk_state");
	}

	/**
	 * groups is joined with commas, and a null group list becomes "" rather than null.
	 */
	public YYRoster(RosterItem item) {
		userId = YYIMSessionManager.getInstance().getUserId();
		rosterId = JUMPHelper.getBareId(item.getJid());
		alias = item.getName();
		photo = item.getPhoto();
		groups = item.getGroups() == null ? "" : TextUtils.join(",", item.getGroups());
		// Any subscription string other than that of RosterItem.Subscription.both, including null,
		// gives SUBSCRIPTION_NONE.
		subscription = String.valueOf(RosterItem.Subscription.both).equals(item.getSubscription())
				? SUBSCRIPTION_BOTH : SUBSCRIPTION_NONE;
		// Example: ask 1 with subscription "none" gives subscription 0 and type 1, a request the
		// current user sent and the contact has not yet confirmed.
		type = item.getAsk() == 1 ? TYPE_ASK : TYPE_RECV;
		ts = System.currentTimeMillis();
	}

	/**
	 * groups and remark are not set here, so groups stays null: getGroups returns "" and
	 * toContentValues writes a null groups value.
	 */
	public YYRoster(FavoritedRosterItem item) {
		userId = YYIMSessionManager.getInstance().getUserId();
		rosterId = JUMPHelper.getBareId(item.getJid());
		alias = item.getName();
		photo = item.getPhoto();
		subscription = item.getSubscription() == FavoritedRosterItem.Subscription.favorite
				? SUBSCRIPTION_BOTH : SUBSCRIPTION_NONE;
		type = TYPE_RECV;
		ts = System.currentTimeMillis();
	}

	/**
	 * Writes ids in full form for the table; tags and the cached user are left out.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("user_jid", JUMPHelper.getFullId(userId));
		values.put("jid", JUMPHelper.getFullId(rosterId));
		values.put("alias", alias);
		values.put("roster_remark", remark);
		values.put("photo", photo);
		values.put("groups", groups);
		values.put("subscription", subscription);
		values.put("type", type);
		values.put("ts", ts);
		values.put("android_state", androidState);
		values.put("ios_state", iosState);
		values.put("web_state", webState);
		values.put("desk_state", deskState);
		return values;
	}

	/** The name to show: the remark, else the alias, else the user's name. */
	public String getName() {
		if (!TextUtils.isEmpty(remark)) {
			return remark;
		}
		if (!TextUtils.isEmpty(alias)) {
			return alias;
		}
		// With no contact id it returns "" without querying the database.
		return TextUtils.isEmpty(rosterId) ? "" : getUser().getName();
	}

	/** The contact's user profile, looked up once. */
	public YYUser getUser() {
		// A lookup that finds nothing leaves user null, so the next call queries again.
		if (user == null && !TextUtils.isEmpty(rosterId)) {
			user = YZIMDBManager.user().queryUser(rosterId);
		}
		return user;
	}

	/**
	 * Setting a profile here avoids the database query; setting null makes the next getUser query
	 * again.
	 */
	public void setUser(YYUser user) {
		this.user = user;
	}

	/** The contact's id. */
	public String getId() {
		return rosterId;
	}

	/** The contact's groups, comma-separated; never null. */
	public String getGroups() {
		return groups == null ? "" : groups;
	}

	public String getUserId() {
		return userId;
	}

	public String getRosterId() {
		return rosterId;
	}

	public int getType() {
		return type;
	}

	/** Never null. */
	public List<String> getTags() {
		// Created lazily and kept, so items a caller adds to the returned list stay on this
		// roster.
		if (tags == null) {
			tags = new ArrayList<String>();
		}
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	@Override
	public boolean equals(Object o) {
		// Two rosters for the same owner and contact are equal even when alias, remark or
		// subscription differ.
		if (this == o) {
			return true;
		}
		if (!(o instanceof YYRoster)) {
			return false;
		}
		YYRoster that = (YYRoster) o;
		return TextUtils.equals(userId, that.userId) && TextUtils.equals(rosterId, that.rosterId);
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, and a null id counts as 0, matching TextUtils.equals
		// treating two nulls as equal.
		return 31 * (userId != null ? userId.hashCode() : 0) + (rosterId != null ? rosterId.hashCode() : 0);
	}
}
