/*
 * Provides content-provider style access to a pub_account SQLite table. A static UriMatcher sorts
 * each incoming Uri into either the whole table or one row picked by numeric _id, and delete,
 * insert, query and update branch on that result. Each operation fetches its database from
 * BaseSqLiteOpenHelper.getInstance(getContext()) on every call and keeps no instance fields.
 * onCreate builds the table plus a unique index on user_id and account_id, and the other methods
 * expect that table to exist. Insert refuses rows that lack account_id or user_id, and the index
 * refuses a repeated pair.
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

public class PubAccountDBTable extends BaseDBTable{

	public static final String AUTHORITY = "com.lantano.sns.im.provider.PubAccount";
    
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/pub_account");
    
    
    public static final String DEFAULT_SORT_ORDER = BaseColumns._ID;
    
    private static final int CONTACTS = 1;

    private static final int CONTACT_ID = 2;
    
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    
    static {
    	
    	// The "#" in the second pattern matches only a run of digits, so a path of pub_account/42
    	// maps to CONTACT_ID while pub_account/abc maps to NO_MATCH.
    	URI_MATCHER.addURI(AUTHORITY, "pub_account", CONTACTS);
    	URI_MATCHER.addURI(AUTHORITY, "pub_account/#", CONTACT_ID);
    }
    
    /**
     * Insert checks for these keys before touching the database; the same pair forms the unique
     * index made in onCreate.
     */
    public static final String[] REQUIRED_COLUMNS = new String[] { "account_id", "user_id" };
    
	public PubAccountDBTable() {
	}

	  /**
	   * Qualifies a column with the table name, so "name" becomes "pub_account.name".
	   */
	  public static String tableColumn(String columnName) {
	        return "pub_account." + columnName;
	    }
	    
	    /**
	     * Table-qualified names of every column built in onCreate except _id.
	     */
	    public static final String[] ALL_COLUMNS = new String[] {
	    	tableColumn("TYPE"),
	    	tableColumn("user_id"),
	    	tableColumn("account_id"),
	    	tableColumn("name"),
	    	tableColumn("photo"),
	    	tableColumn("agroup"),
	    	tableColumn("PUBACCOUNT_NAME_PINYIN"),
	    	tableColumn("businessId")
	    };
	
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();
        int count;
        // CONTACTS deletes with the caller's clause alone, so a null where removes every row.
        switch (URI_MATCHER.match(uri)) {
            case CONTACTS:
                count = db.delete("pub_account",
                		where, whereArgs);
                break;

            case CONTACT_ID:
                // Segment 0 is "pub_account" and segment 1 is the digits the matcher accepted. For
                // pub_account/42 with where "name=?" the clause becomes "_id=42 AND (name=?)". The
                // parentheses keep an OR inside the caller's clause from widening the match past
                // that row, and whereArgs bind only the caller's placeholders.
                String segment = uri.getPathSegments().get(1);
                count = db.delete("pub_account",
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
		String sql = "CREATE TABLE " + "pub_account"
				+ " "
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "user_id" + " TEXT,"
				+ "account_id" + " TEXT,"
				+ "businessId" + " TEXT,"
				+ "TYPE" + " INTEGER,"
				+ "name" + " TEXT,"
				+ "PUBACCOUNT_NAME_PINYIN" + " TEXT,"
				+ "agroup" + " TEXT,"
				+ "photo" + " TEXT" + ");";
		arg0.execSQL(sql);
		// Makes (user_id, account_id) unique, so a second row with the same pair fails to insert
		// and ends up at the rowId check in insert.
		String index = "CREATE UNIQUE INDEX idx_pubaccount_unique ON "+"pub_account"+" ("+"user_id"+","+
							"account_id" + ");";
		arg0.execSQL(index);
	}

	/**
	 * Leaves the schema as it is, whatever old and new versions arrive.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		
        // Only the whole-table Uri accepts inserts; a row Uri such as pub_account/42 is rejected,
        // since SQLite assigns the id.
        if (URI_MATCHER.match(uri) != CONTACTS) {
            throw new IllegalArgumentException("Cannot insert into URL: " + uri);
        }

        // A null values becomes an empty copy, which then fails the loop below on "account_id",
        // the first required key. containsKey is true for a key put as null, so a required column
        // can still be stored as NULL.
        ContentValues cv = (values != null) ? new ContentValues(values) : new ContentValues();

        for (String s : REQUIRED_COLUMNS) {
            if (!cv.containsKey(s)) {
                throw new IllegalArgumentException("Missing column: " + s);
            }
        }

        SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();
        // SQLiteDatabase.insert reports failure, including a unique-index clash, as -1 rather than
        // throwing; the check below turns that into an SQLException.
        long rowId = db.insert("pub_account", "account_id", cv);
        if (rowId < 0) {
            throw new SQLException("Failed to insert row into " + uri);
        }

        // For a new row id of 7 the result is the collection Uri with /7 appended, which the
        // CONTACT_ID branches accept.
        return ContentUris.withAppendedId(CONTENT_URI, rowId);
    
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        int type = URI_MATCHER.match(uri);
        switch (type) {
            case CONTACTS:
                qb.setTables("pub_account");
                break;

            case CONTACT_ID:
                qb.setTables("pub_account");
                // The two appendWhere calls join into one fragment, such as "_id=42", which the
                // builder ANDs with the caller's selection.
                qb.appendWhere(BaseColumns._ID + "=");
                qb.appendWhere(uri.getPathSegments().get(1));
                break;

            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        // Only the whole-table query falls back to the default order
        if (TextUtils.isEmpty(sortOrder) && type == CONTACTS) {
            sortOrder = DEFAULT_SORT_ORDER;
        }

        // Reads use the readable database, while the other three operations open the writable one.
        SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext()).getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // A null cursor is only logged, and the null still reaches the caller.
        if (c == null) {
        	YYIMLogger.i("RosterInviteProvider.query: failed");
        }

        return c;
       
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		
		int count;
        int type = URI_MATCHER.match(uri);

        SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();
        switch (type) {
            case CONTACTS:
                count = db.update("pub_account", values, selection, selectionArgs);
                break;

            case CONTACT_ID:
                // Unlike delete and query, this branch passes the id segment through
                // JUMPHelper.safeParseLong before joining it into the clause. Any selection is
                // then ANDed in parentheses, as in delete.
                count = db.update("pub_account", values,
                        TextUtils.isEmpty(selection)
                                ? BaseColumns._ID + "=" + JUMPHelper.safeParseLong(uri.getPathSegments().get(1))
                                : BaseColumns._ID + "=" + JUMPHelper.safeParseLong(uri.getPathSegments().get(1))
                                        + " AND (" + selection + ")",
                        selectionArgs);
                break;

            default:
                // An unmatched Uri here raises UnsupportedOperationException, not the
                // IllegalArgumentException the other operations throw.
                throw new UnsupportedOperationException("Cannot update URL: " + uri);
        }
        return count;
		
	}

}
