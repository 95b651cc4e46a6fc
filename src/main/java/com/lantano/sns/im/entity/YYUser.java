/*
 * Maps a user profile between a users table row, a received vCard, an outgoing VCardEntity and the
 * ContentValues used to write it. Several columns are named differently from their fields, so
 * phone holds mobile, fn the name, address the location, job_num the number, title the position
 * and desc the remarks. Tags come only from a vCard and never reach the table. The id is bare
 * while held, written with getFullId to rows and passed through processUserId for an outgoing
 * card.
 */
package com.lantano.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.lantano.sns.im.entity.avatar.IUser;
import com.lantano.sns.im.util.JUMPHelper;
import com.lantano.sns.im.util.common.YZDbUtil;
import com.yonyou.uap.sns.protocol.packet.IQ.vcard.VCardEntity;
import com.yonyou.uap.sns.protocol.packet.IQ.vcard.VCardPacket;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An IM user's profile (vCard), stored in the users table with a full jid and held with a bare id.
 */
public class YYUser implements IUser, Serializable {
	private static final long serialVersionUID = -5426000263957937566L;

	private String userId;
	private String name;
	private String email;
	private String mobile;
	private String telephone;
	private String avatar;
	private String gender;
	private String location;
	private String number;
	private String organization;
	private String unit;
	private String orgId;
	private String position;
	private String remarks;
	private long date;
	private List<String> tags;

	public YYUser() {
	}

	/**
	 * Reads the users columns by name; tags stay null until set or first asked for through
	 * getTags.
	 */
	public YYUser(Cursor cursor) {
		userId = JUMPHelper.getBareId(YZDbUtil.getString(cursor, "jid"));
		name = YZDbUtil.getString(cursor, "fn");
		email = YZDbUtil.getString(cursor, "email");
		mobile = YZDbUtil.getString(cursor, "phone");
		telephone = YZDbUtil.getString(cursor, "telphone");
		avatar = YZDbUtil.getString(cursor, "avatar");
		gender = YZDbUtil.getString(cursor, "gender");
		location = YZDbUtil.getString(cursor, "address");
		number = YZDbUtil.getString(cursor, "job_num");
		organization = YZDbUtil.getString(cursor, "org_name");
		unit = YZDbUtil.getString(cursor, "org_unit");
		orgId = YZDbUtil.getString(cursor, "org_id");
		position = YZDbUtil.getString(cursor, "title");
		remarks = YZDbUtil.getString(cursor, "desc");
		date = YZDbUtil.getLong(cursor, "date");
	}

	public YYUser(VCardPacket packet) {
		// A packet without a card is read as an empty VCardEntity, so the delegate constructor
		// always gets an object to read.
		this(packet.getVcard() == null ? new VCardEntity() : packet.getVcard());
	}

	public YYUser(VCardEntity vcard) {
		userId = JUMPHelper.getBareId(vcard.getUserId());
		name = vcard.getName();
		email = vcard.getEmail();
		mobile = vcard.getMobile();
		telephone = vcard.getTelephone();
		avatar = vcard.getPhoto();
		gender = vcard.getGender();
		location = vcard.getLocation();
		number = vcard.getNumber();
		organization = vcard.getOrganization();
		unit = vcard.getUnit();
		orgId = vcard.getOrgId();
		position = vcard.getPosition();
		remarks = vcard.getRemarks();
		date = vcard.getDate();
		tags = vcard.getTags();
	}

	/**
	 * The card sent to update the current user's profile.
	 */
	public VCardEntity toVcardEntity() {
		VCardEntity vcard = new VCardEntity();
		// The outgoing card carries no date, and its id is processed differently from the one
		// stored in rows.
		vcard.setUserId(JUMPHelper.processUserId(userId));
		vcard.setName(name);
		vcard.setEmail(email);
		vcard.setMobile(mobile);
		vcard.setTelephone(telephone);
		vcard.setPhoto(avatar);
		vcard.setGender(gender);
		vcard.setLocation(location);
		vcard.setNumber(number);
		vcard.setOrganization(organization);
		vcard.setUnit(unit);
		vcard.setOrgId(orgId);
		vcard.setPosition(position);
		vcard.setRemarks(remarks);
		// Goes through getTags, so the card always gets a list, empty when no tags are known.
		vcard.setTags(getTags());
		return vcard;
	}

	/**
	 * Every field except tags is written, with date kept as a long.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("jid", JUMPHelper.getFullId(userId));
		values.put("fn", name);
		values.put("email", email);
		values.put("phone", mobile);
		values.put("telphone", telephone);
		values.put("avatar", avatar);
		values.put("gender", gender);
		values.put("address", location);
		values.put("job_num", number);
		values.put("org_name", organization);
		values.put("org_unit", unit);
		values.put("org_id", orgId);
		values.put("title", position);
		values.put("desc", remarks);
		values.put("date", date);
		return values;
	}

	@Override
	public String getId() {
		return userId;
	}

	/** The name to show: the user's name, or the id while the name is unknown. */
	@Override
	public String getName() {
		// An empty name falls back too, so a user with name "" is shown by id.
		return TextUtils.isEmpty(name) ? userId : name;
	}

	/** The user's own name, empty while unknown. */
	public String getOnlyName() {
		return name == null ? "" : name;
	}

	@Override
	public String getIcon() {
		return avatar;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAvatar() {
		return avatar;
	}

	/** Never null. */
	public List<String> getTags() {
		// Created lazily and kept, so the list a caller changes is the one toVcardEntity later
		// sends.
		if (tags == null) {
			tags = new ArrayList<String>();
		}
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}
}
