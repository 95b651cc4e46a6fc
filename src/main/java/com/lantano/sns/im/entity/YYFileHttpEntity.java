package com.lantano.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.lantano.sns.im.util.common.YZDbUtil;

/**
 * The upload state of a file kept per upload uuid (file_http table), for resuming an upload.
 * state: 1 failed, 2 uploading, 3 done.
 */
public class YYFileHttpEntity {

	private String uuid;
	private String md5;
	private int state;

	public YYFileHttpEntity(Cursor cursor) {
		this.uuid = YZDbUtil.getString(cursor, "ID");
		this.md5 = YZDbUtil.getString(cursor, "MD5");
		this.state = YZDbUtil.getInt(cursor, "STATE");
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("ID", uuid);
		values.put("MD5", md5);
		values.put("STATE", state);
		return values;
	}

	public String getUuid() {
		return uuid;
	}

	public String getMd5() {
		return md5;
	}

	public int getState() {
		return state;
	}
}
