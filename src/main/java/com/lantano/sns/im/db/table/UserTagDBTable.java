/*
 * Keeps a user_tag table of (jid, user_tag) text pairs and serves it through content-URI
 * operations on the whole table or on one row by _id. Each call maps the URI to a match code. It
 * gets the shared database from the open-helper singleton and, for single-row URIs, puts an _id
 * condition in front of the caller's clause. Inserts must include both jid and user_tag. onUpgrade
 * does nothing and the reported version is 0.
 */
package com.lantano.sns.im.db.table;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.lantano.sns.im.log.YYIMLogger;
import com.lantano.sns.im.util.JUMPHelper;

/**
 * 用户标签
 * 
 */
public class UserTagDBTable extends BaseDBTable {
	
	public static final String AUTHORITY = "com.lantano.sns.im.provider.user.tag";
	
	/**
	 * Base URI for the table; insert returns it with the new row id appended, e.g. .../user_tag/3.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/user_tag");
	
	/**
	 * Match codes for this class's own matcher; any unregistered path yields NO_MATCH and is
	 * rejected.
	 */
	private static final int USERS = 0;
	private static final int USER_ID = 1;
	
	private static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		URI_MATCHER.addURI(AUTHORITY, "user_tag", USERS);
		// "#" accepts only digits, so user_tag/abc falls through to the default branch.
		URI_MATCHER.addURI(AUTHORITY, "user_tag/#", USER_ID);
	}
	
	/**
	 * insert checks for the keys only, not for non-null values.
	 */
	public static final String[] REQUIRED_COLUMNS = new String[] {
			"jid", "user_tag" };
	
	@Override
	public Cursor query(Uri url, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (URI_MATCHER.match(url)) {
		case USERS:
			qb.setTables("user_tag");
			break;
		case USER_ID:
			qb.setTables("user_tag");
			// For user_tag/3 the segments are ["user_tag", "3"], so get(1) is the id; the builder
			// combines it with the caller's selection using AND.
			qb.appendWhere("_id=" + url.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}
		SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext())
				.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, sortOrder);
		if (c == null) {
			YYIMLogger.i("UserProvide.query: failed");
		}
		return c;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE user_tag (_id"
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, user_tag"
				+ " TEXT, jid TEXT" + ");");
	}
	
	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		
		// Only the table URI accepts inserts; posting to user_tag/3 throws.
		if (URI_MATCHER.match(url) != USERS) {
			throw new IllegalArgumentException("Cannot insert into URL: " + url);
		}
		
		// Copy of the caller's values; null turns into an empty set, which the loop below rejects
		// with "Missing column: jid".
		ContentValues values = (initialValues != null) ? new ContentValues(
				initialValues) : new ContentValues();
		
		for (String colName : REQUIRED_COLUMNS) {
			if (values.containsKey(colName) == false) {
				YYIMLogger.i("Missing column: " + colName);
				throw new IllegalArgumentException("Missing column: " + colName);
			}
		}
		
		SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext())
				.getWritableDatabase();
		// "jid" is the nullColumnHack and only applies to empty values, which cannot reach this
		// point.
		long rowId = db.insert("user_tag", "jid", values);
		// A result of -1 means SQLite rejected the row; anything else is the new _id.
		if (rowId >= 0) {
			Uri usertagUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
			return usertagUri;
		}
		throw new SQLException("Failed to insert row into " + url);
	}
	
	@Override
	public int update(Uri url, ContentValues values, String where,
			String[] whereArgs) {
		
		int count;
		int match = URI_MATCHER.match(url);
		SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext())
				.getWritableDatabase();
		switch (match) {
		case USERS:
			count = db.update("user_tag", values, where, whereArgs);
			break;
		case USER_ID:
			// The id is parsed with safeParseLong and any caller clause is ANDed in parentheses,
			// e.g. "_id=3 AND (jid=?)".
			count = db.update("user_tag", values,
					"_id" + "="
							+ JUMPHelper.safeParseLong(url.getPathSegments()
									.get(1))
							+ (TextUtils.isEmpty(where) ? "" : " AND (" + where
									+ ")"), whereArgs);
			break;
		default:
			throw new UnsupportedOperationException("Cannot update URL: " + url);
		}
		return count;
	}
	
	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		
		SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext())
				.getWritableDatabase();
		int count;
		switch (URI_MATCHER.match(url)) {
		case USERS:
			count = db.delete("user_tag", where, whereArgs);
			break;
		case USER_ID:
			String segment = url.getPathSegments().get(1);
			// The unparsed segment is used; with no caller clause only the id limits the delete,
			// otherwise the clause is ANDed in parentheses.
			if (TextUtils.isEmpty(where)) {
				where = "_id" + "=" + segment;
			} else {
				where = "_id" + "=" + segment + " AND (" + where + ")";
			}
			count = db.delete("user_tag", where, whereArgs);
			break;
			
		default:
			throw new IllegalArgumentException("Cannot delete from URL: " + url);
		}
		return count;
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	@Override
	public int getDbVersion() {
		// Version 0, so this table never raises the maximum in YZIMDBHandler.
		return 0;
	}
	
}
