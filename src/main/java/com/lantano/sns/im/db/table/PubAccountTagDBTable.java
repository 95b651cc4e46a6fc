/*
 * Provides Uri-based access to a pubaccout_tag table that links a user_id and account_id to a tag
 * string. A static UriMatcher turns each Uri into a whole-table code or a single-row code keyed by
 * numeric _id, and delete, insert, query and update branch on it. Each call gets its database from
 * BaseSqLiteOpenHelper.getInstance(getContext()). onCreate builds the table with no unique index,
 * so the same user, account and tag can be stored more than once. Insert requires all three data
 * columns to be present.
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
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.lantano.sns.im.log.YYIMLogger;
import com.lantano.sns.im.util.JUMPHelper;

public class PubAccountTagDBTable extends BaseDBTable{
	public static final String AUTHORITY = "com.lantano.sns.im.provider.pubaccount.tag";
	
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/pubaccout_tag");
	
	/**
	 * Codes start at 0, which is distinct from UriMatcher.NO_MATCH (-1).
	 */
	private static final int PUBACCOUNTS = 0;

    private static final int PUBACCOUNT_ID = 1;
    
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    
    static {
    	
    	URI_MATCHER.addURI(AUTHORITY, "pubaccout_tag", PUBACCOUNTS);
    	URI_MATCHER.addURI(AUTHORITY, "pubaccout_tag/#", PUBACCOUNT_ID);
    }

    /**
     * These three keys are every column onCreate creates except _id, so insert accepts no row that
     * leaves one out. A key put as null still counts as present and stores NULL.
     */
    public static final String[] REQUIRED_COLUMNS = new String[] { "user_id", "pubaccount_tag", "account_id" };
    
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		
		SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();
        int count;
        switch (URI_MATCHER.match(uri)) {
            case PUBACCOUNTS:
                // A null where here deletes every tag row.
                count = db.delete("pubaccout_tag",
                		where, whereArgs);
                break;

            case PUBACCOUNT_ID:
                // Segment 1 is the digits matched by "#". For example, pubaccout_tag/9 with where
                // "user_id=?" deletes under "_id=9 AND (user_id=?)".
                String segment = uri.getPathSegments().get(1);
                count = db.delete("pubaccout_tag",
                        TextUtils.isEmpty(where)
                                ? BaseColumns._ID + "=" + segment
                                : BaseColumns._ID + "=" + segment + " AND (" + where + ")",
                        whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Cannot delete from URL: " + uri);
        }

        return count;
	}

	@Override
	public int getDbVersion() {
		return 0;
	}

	@Override
	public void onCreate(SQLiteDatabase arg0) {
		// Every data column is TEXT, the tag included.
		String sql = "CREATE TABLE " + "pubaccout_tag"
				+ " "
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "pubaccount_tag" + " TEXT, "
				+ "account_id" + " TEXT, "
				+ "user_id" + " TEXT" + ");";
		arg0.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
		
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
        // Only the collection Uri accepts inserts.
        if (URI_MATCHER.match(uri) != PUBACCOUNTS) {
            throw new IllegalArgumentException("Cannot insert into URL: " + uri);
        }

        ContentValues cv = (values != null) ? new ContentValues(values) : new ContentValues();

        // Checks run in array order, so an empty values is logged and fails on "user_id" first.
        for (String s : REQUIRED_COLUMNS) {
            if (!cv.containsKey(s)) {
            	YYIMLogger.i("Missing column: " + s);
                throw new IllegalArgumentException("Missing column: " + s);
            }
        }

        SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();
        // db.insert signals failure with -1 instead of throwing, and the check below converts it.
        long rowId = db.insert("pubaccout_tag", "user_id", cv);
        if (rowId < 0) {
            throw new SQLException("Failed to insert row into " + uri);
        }

        // Returns the collection Uri with the new id appended, which the PUBACCOUNT_ID branches of
        // delete, query and update accept.
        return ContentUris.withAppendedId(CONTENT_URI, rowId);
    
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String where,
			String[] whereArgs, String sortOrder) {
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (URI_MATCHER.match(uri)) {
            case PUBACCOUNTS:
                qb.setTables("pubaccout_tag");
                break;

            case PUBACCOUNT_ID:
                qb.setTables("pubaccout_tag");
                // Restricts the query to one row; the builder joins this with any caller where
                // using AND.
                qb.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
                break;

            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext()).getReadableDatabase();
        // No default sort is supplied, so a null sortOrder leaves row order to SQLite.
        Cursor c = qb.query(db, projection, where, whereArgs, null, null, sortOrder);
        // A null cursor is only logged and still returned.
        if (c == null) {
        	YYIMLogger.i("UserProvide.query: failed");
        }

        return c;
   	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
    	
    	int count;
        int type = URI_MATCHER.match(uri);

        SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();
        switch (type) {
            case PUBACCOUNTS:
                count = db.update("pubaccout_tag", values, where, whereArgs);
                break;

            case PUBACCOUNT_ID:
                // The id goes through JUMPHelper.safeParseLong before being joined, and any where
                // is ANDed in parentheses so its own OR terms cannot widen the match beyond the
                // one row.
                count = db.update("pubaccout_tag", values,
                        TextUtils.isEmpty(where)
                                ? BaseColumns._ID + "=" + JUMPHelper.safeParseLong(uri.getPathSegments().get(1))
                                : BaseColumns._ID + "=" + JUMPHelper.safeParseLong(uri.getPathSegments().get(1)) + " AND (" + where + ")",
                        whereArgs);
                break;
            default:
                throw new UnsupportedOperationException("Cannot update URL: " + uri);
        }
        return count;		
	}

}
