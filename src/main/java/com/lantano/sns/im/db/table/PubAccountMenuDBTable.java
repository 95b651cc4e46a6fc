/*
 * Provides the same Uri-driven access for a pubaccout_menu table that holds menu data per account.
 * A static UriMatcher splits Uris into the whole table and a single row by numeric _id, and
 * delete, insert, query and update each branch on that code. The database comes from
 * BaseSqLiteOpenHelper.getInstance(getContext()) on every call, and the class keeps no instance
 * fields. onCreate makes the table without a unique index, so several rows may share an
 * account_id. Insert demands account_id and menu_ts, and query applies no default order.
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

public class PubAccountMenuDBTable extends BaseDBTable{
	public static final String AUTHORITY = "com.lantano.sns.im.provider.pubaccount.menu";
	
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/pubaccout_menu");
	
	/**
	 * UriMatcher.NO_MATCH is -1, so starting the codes at 0 still keeps them apart from an
	 * unmatched Uri.
	 */
	private static final int PUBACCOUNTS = 0;

    private static final int PUBACCOUNT_ID = 1;
    
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    
    static {
    	
    	URI_MATCHER.addURI(AUTHORITY, "pubaccout_menu", PUBACCOUNTS);
    	// "#" matches digits only, so pubaccout_menu/5 reaches PUBACCOUNT_ID and pubaccout_menu/x
    	// reaches no branch.
    	URI_MATCHER.addURI(AUTHORITY, "pubaccout_menu/#", PUBACCOUNT_ID);
    }

    public static final String[] REQUIRED_COLUMNS = new String[] { "account_id", "menu_ts" };
    
    /**
     * The four data columns made in onCreate, unqualified and without _id.
     */
    public static final String[] All_COLUMNS = new String[] { 
    	"account_id", "menu_ts", "menu_info", "messageModel" };
    
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		
		SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();
        int count;
        switch (URI_MATCHER.match(uri)) {
            case PUBACCOUNTS:
                count = db.delete("pubaccout_menu",
                		where, whereArgs);
                break;

            case PUBACCOUNT_ID:
                // For pubaccout_menu/5 with where "menu_ts<?" the clause becomes "_id=5 AND
                // (menu_ts<?)". With no where, only that one row is targeted.
                String segment = uri.getPathSegments().get(1);
                count = db.delete("pubaccout_menu",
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
		String sql = "CREATE TABLE " + "pubaccout_menu"
				+ " "
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "account_id" + " TEXT, "
				+ "menu_ts" + " INTEGER, "
				+ "messageModel" + " INTEGER, "
				+ "menu_info" + " TEXT" + ");";
		arg0.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		
        // Row Uris are rejected for insert, since SQLite assigns the new id.
        if (URI_MATCHER.match(uri) != PUBACCOUNTS) {
            throw new IllegalArgumentException("Cannot insert into URL: " + uri);
        }

        // A null values becomes an empty copy and then fails on "account_id". Each missing key is
        // logged before the exception, so it shows in the log even if the caller catches the
        // exception.
        ContentValues cv = (values != null) ? new ContentValues(values) : new ContentValues();

        for (String s : REQUIRED_COLUMNS) {
            if (!cv.containsKey(s)) {
            	YYIMLogger.i("Missing column: " + s);
                throw new IllegalArgumentException("Missing column: " + s);
            }
        }

        SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();
        long rowId = db.insert("pubaccout_menu", "user_id", cv);
        // SQLiteDatabase.insert signals failure with -1, which becomes an SQLException naming the
        // Uri.
        if (rowId < 0) {
            throw new SQLException("Failed to insert row into " + uri);
        }

        return ContentUris.withAppendedId(CONTENT_URI, rowId);
    
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String where,
			String[] whereArgs, String sortOrder) {
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (URI_MATCHER.match(uri)) {
            case PUBACCOUNTS:
                qb.setTables("pubaccout_menu");
                break;

            case PUBACCOUNT_ID:
                qb.setTables("pubaccout_menu");
                // The id is written into the fragment in one call, and the builder ANDs it with
                // the caller's where.
                qb.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
                break;

            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext()).getReadableDatabase();
        // sortOrder is passed on unchanged, so a null order leaves row order to SQLite.
        Cursor c = qb.query(db, projection, where, whereArgs, null, null, sortOrder);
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
                count = db.update("pubaccout_menu", values, where, whereArgs);
                break;

            case PUBACCOUNT_ID:
                // The id goes through JUMPHelper.safeParseLong here, while delete and query join
                // the raw segment.
                count = db.update("pubaccout_menu", values,
                        TextUtils.isEmpty(where)
                                ? BaseColumns._ID + "=" + JUMPHelper.safeParseLong(uri.getPathSegments().get(1))
                                : BaseColumns._ID + "=" + JUMPHelper.safeParseLong(uri.getPathSegments().get(1)) + " AND (" + where + ")",
                        whereArgs);
                break;
            default:
                // Unmatched Uris raise UnsupportedOperationException here rather than
                // IllegalArgumentException.
                throw new UnsupportedOperationException("Cannot update URL: " + uri);
        }
        return count;
		
	}

}
