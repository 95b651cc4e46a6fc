/*
 * Moves one user's profile between three forms: a row of the local table read through a Cursor, a
 * JSON object from the app server, and ContentValues for writing the row back. The column
 * constants are used both when reading a Cursor and in toContentValues, so a row written by one
 * reads back through the other. userShip lives only in memory and never reaches ContentValues.
 * Only the fields with setters can change after construction.
 */
package com.lantano.chat.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.lantano.chat.control.YZAppSession;
import com.lantano.sns.im.util.common.YZDbUtil;

import org.json.JSONObject;

/**
 * 应用服务器用户信息实体类。列名与本地表 user_info 一致。
 */
public class YZUser extends YZBaseEntity {
	/**
	 * Column names shared by the Cursor constructor and toContentValues; renaming one changes both
	 * the read and the write of that column.
	 */
	public static final String USER_ID = "user_id";
	public static final String NICK_NAME = "nick_name";
	public static final String MOBILE = "mobile";
	public static final String AVATAR = "avatar";
	public static final String SEX = "sex";
	public static final String ADDRESS = "address";
	public static final String SIGNATURE = "signature";
	public static final String BACKGROUND_IMAGE = "backgroundImage";

	/** 用户ID */
	private long userId;
	/** 昵称 */
	private String name;
	private String mobile;
	/** 头像，附件ID或绝对地址 */
	private String avatar;
	/** 性别 "男"/"女" */
	private String sex;
	private String address;
	/** 个人简介 */
	private String signature;
	private String backgroundImage;
	/** 与当前用户的关系：1 陌生人，2 好友。不入库 */
	private int userShip;

	/**
	 * A new user belongs to the session user, as when the own profile is edited.
	 */
	public YZUser() {
		// Reads the id from the app session, so the session must hold the logged-in user before
		// this runs.
		userId = YZAppSession.getInstance().getUserId();
	}

	public YZUser(Cursor c) {
		// Each column is looked up by the same name constant that toContentValues writes.
		userId = YZDbUtil.getLong(c, USER_ID);
		name = YZDbUtil.getString(c, NICK_NAME);
		mobile = YZDbUtil.getString(c, MOBILE);
		avatar = YZDbUtil.getString(c, AVATAR);
		sex = YZDbUtil.getString(c, SEX);
		address = YZDbUtil.getString(c, ADDRESS);
		signature = YZDbUtil.getString(c, SIGNATURE);
		backgroundImage = YZDbUtil.getString(c, BACKGROUND_IMAGE);
	}

	// 根据服务器返回的json数据生成
	public YZUser(JSONObject user) {
		// The server sends the numeric id under "username"; optLong gives 0 when that key is
		// missing or not a number, and optString gives "" for a missing text field.
		userId = user.optLong("username");
		name = user.optString("nickname");
		mobile = user.optString("mobile");
		avatar = user.optString("avatar");
		sex = user.optString("sex");
		address = user.optString("address");
		signature = user.optString("signature");
		backgroundImage = user.optString("backgroundImage");
	}

	/**
	 * userShip is not stored, so a user written here and read back through the Cursor constructor
	 * has userShip 0.
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(USER_ID, getUserId());
		cv.put(NICK_NAME, getName());
		cv.put(MOBILE, getMobile());
		cv.put(AVATAR, getAvatar());
		cv.put(SEX, getSex());
		cv.put(ADDRESS, getAddress());
		cv.put(SIGNATURE, getSignature());
		cv.put(BACKGROUND_IMAGE, getBackgroundImage());
		return cv;
	}

	public long getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getBackgroundImage() {
		return backgroundImage;
	}

	/**
	 * Set by callers after loading, since neither the Cursor nor the JSON constructor fills it.
	 */
	public int getUserShip() {
		return userShip;
	}

	public void setUserShip(int userShip) {
		this.userShip = userShip;
	}
}
