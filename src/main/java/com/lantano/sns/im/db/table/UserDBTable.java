/*
 * Stores user profiles in a users table and exposes content-URI query, insert, update and delete
 * on the whole table or on one row by _id. Every operation matches the URI with the class's
 * matcher and then works on the database shared through the open-helper singleton. Single-row URIs
 * put an _id filter in front of any caller clause. A unique index on jid allows only one row per
 * jid. Inserts must carry jid and date, and queries sort by ascending _id unless the caller gives
 * an order.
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
 * 用户信息
 * 
 */
public class UserDBTable extends BaseDBTable {

	public static final String AUTHORITY = "com.lantano.sns.im.provider.user";

	public static final String DEFAULT_SORT_ORDER = "_id ASC";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/users");

	/**
	 * Qualifies a column with the table name, e.g. "jid" becomes "users.jid".
	 */
	public static String tableColumn(String columnName) {

		return "users" + "." + columnName;
	}

	public static Uri getContentURI(int contactId) {

		return Uri.parse("content://" + AUTHORITY + "/users" + '/' + contactId);
	}

	/**
	 * insert throws IllegalArgumentException when either key is absent from the values.
	 */
	public static final String[] REQUIRED_COLUMNS = new String[] {
			"jid", "date" };

	/**
	 * Holds the same fifteen data columns that onCreate declares; the only schema column not
	 * listed is _id.
	 */
	public static final String[] ALL_COLUMNS = new String[] {
			"org_id",
			"gender",
			"job_num",
			"address",
			"jid",
			"fn",
			"org_name",
			"org_unit",
			"desc",
			"title",
			"email",
			"avatar",
			"date",
			"phone",
			"telphone"
	};
	/**
	 * Match codes for this class's matcher only; they start at 1 here, unlike the tag tables.
	 */
	private static final int USERS = 1;
	private static final int USER_ID = 2;

	private static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);

	static {
		URI_MATCHER.addURI(AUTHORITY, "users", USERS);
		URI_MATCHER.addURI(AUTHORITY, "users" + "/#", USER_ID);
	}

	@Override
	public int delete(Uri url, String where, String[] whereArgs) {

		SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext())
				.getWritableDatabase();
		int count;
		switch (URI_MATCHER.match(url)) {
		case USERS:
			count = db.delete("users", where, whereArgs);
			break;
		case USER_ID:
			// Raw path segment after "users"; for users/12 this is "12".
			String segment = url.getPathSegments().get(1);
			if (TextUtils.isEmpty(where)) {
				where = "_id=" + segment;
			} else {
				where = "_id=" + segment + " AND (" + where + ")";
			}
			count = db.delete("users", where, whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Cannot delete from URL: " + url);
		}
		return count;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The date column's type name contains "INT", so SQLite gives it integer affinity.
		db.execSQL("CREATE TABLE users ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,jid TEXT,"
				+ "fn TEXT,org_name TEXT,"
				+ "org_unit TEXT,desc TEXT,title"
				+ " TEXT,gender TEXT,address TEXT,"
				+ "job_num TEXT,email TEXT,date"
				+ " INTERGER,org_id TEXT,phone TEXT,telphone"
				+ " TEXT,avatar TEXT" + ");");

		// Because of this index, a second insert with an existing jid fails: db.insert returns -1
		// and insert then throws SQLException.
		db.execSQL("CREATE UNIQUE INDEX idx_user_unique ON users (jid"
				+ ");");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	@Override
	public Uri insert(Uri url, ContentValues initialValues) {

		ContentValues values;
		if (URI_MATCHER.match(url) != USERS) {
			throw new IllegalArgumentException("Cannot insert into URL: " + url);
		}

		// Copies the caller's values; null becomes an empty set, which then fails on the first
		// required column.
		values = (initialValues != null) ? new ContentValues(initialValues)
		: new ContentValues();

		for (String colName : REQUIRED_COLUMNS) {
			if (values.containsKey(colName) == false) {
				throw new IllegalArgumentException("Missing column: " + colName);
			}
		}

		SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext())
				.getWritableDatabase();
		// A null nullColumnHack is enough here because the required columns make the values
		// non-empty.
		long rowId = db.insert("users", null, values);
		if (rowId >= 0) {
			Uri userUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
			return userUri;
		}
		throw new SQLException("Failed to insert row into " + url);
	}

	@Override
	public Cursor query(Uri url, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (URI_MATCHER.match(url)) {
		case USERS:
			qb.setTables("users");
			break;
		case USER_ID:
			qb.setTables("users");
			// The two appendWhere calls join into one fragment, e.g. "_id=" plus "12" gives
			// "_id=12", which is then ANDed with the caller's selection.
			qb.appendWhere("_id=");
			qb.appendWhere(url.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}
		// A null or empty order falls back to DEFAULT_SORT_ORDER, so rows come back oldest _id
		// first.
		if (TextUtils.isEmpty(sortOrder)) {
			sortOrder = DEFAULT_SORT_ORDER;
		}
		String orderBy = sortOrder;
		SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext())
				.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);
		if (c == null) {
			YYIMLogger.i("IUserProvider.query: failed");
		}
		return c;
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
			count = db.update("users", values, where, whereArgs);
			break;
		case USER_ID:
			// The segment is converted with safeParseLong, and the caller's clause is ANDed inside
			// parentheses, e.g. "_id=12 AND (jid=?)".
			count = db.update("users", values, "_id"
					+ "="
					+ JUMPHelper.safeParseLong(url.getPathSegments()
							.get(1))
					+ (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")"),
					whereArgs);
			break;
		default:
			throw new UnsupportedOperationException("Cannot update URL: " + url);
		}
		return count;
	}

	@Override
	public int getDbVersion() {
		// Adds nothing to the maximum that YZIMDBHandler.getMaxDbVersion computes.
		return 0;
	}

}
