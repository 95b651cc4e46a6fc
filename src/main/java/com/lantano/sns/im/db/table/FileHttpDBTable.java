/*
 * Keeps file_http rows, each pairing an ID text with an MD5 and a STATE number, behind
 * content-provider style query, insert, delete and update calls. A Uri is matched against
 * URI_MATCHER first. file_http addresses the whole table, and file_http/<digits> addresses one row
 * by its _id key. That _id key is an autoincrement column separate from HTTP_ID, so an item Uri
 * selects by _id and never by the ID value. All four calls open the database through
 * BaseSqLiteOpenHelper.getInstance(getContext()).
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
 * HTTP 文件记录表 file_http
 */
public class FileHttpDBTable extends BaseDBTable{

    /**
     * Empty, so a version change leaves file_http untouched.
     */
    @Override
	public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
	}
    
	public static final String AUTHORITY = "com.lantano.sns.im.provider.FileHttp";
	public static final String TABLE_NAME = "file_http";
    public static final Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITY + "/"+TABLE_NAME);
    /**
     * Stored as text in its own column; the row key is the _id column built in onCreate.
     */
    public static final String HTTP_ID               = "ID";
    public static final String MD5               = "MD5";
    public static final String STATE             ="STATE";
    
    private static final int FILES = 0;
    private static final int FILES_ID = 1;


    private static final UriMatcher URI_MATCHER;

    // 插入时必须提供的列
    public static final String[] REQUIRED_COLUMNS = {            
    	HTTP_ID,
    	MD5
    };

    /**
     * Lists the three data columns; _id is not among them.
     */
    public static final String[] ALL_COLUMNS = {
    	HTTP_ID,
    	MD5,
    	STATE
    };


    static {
        // Unmatched Uris yield NO_MATCH and reach the throwing default branches.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, "file_http", FILES);
        URI_MATCHER.addURI(AUTHORITY, "file_http/#", FILES_ID);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (URI_MATCHER.match(uri)) {
        case FILES:
        	 qb.setTables(FileHttpDBTable.TABLE_NAME);
            break;

        case FILES_ID:
            qb.setTables(FileHttpDBTable.TABLE_NAME);
            // For file_http/4 this adds _id=4, which SQLiteQueryBuilder ANDs with the caller's
            // selection.
            qb.appendWhere("_id="
                           + (String) uri.getPathSegments().get(1));
            break;

        default:
            throw new IllegalArgumentException("Unknown URL " + uri);
        }

        SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext()).getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs,
                            null, null, sortOrder);
        // Only logged; the caller still receives null.
        if (c == null) {
        	YYIMLogger.i("FileProvider.query: failed");
        }
        return c;
    }
	@Override
	public void onCreate(SQLiteDatabase db) {
	     // The key is spelled out as _id here, matching the literal _id used by query, delete and
	     // update.
	     db.execSQL("CREATE TABLE " + TABLE_NAME + " (_id"
	    		                      + " INTEGER PRIMARY KEY AUTOINCREMENT,"
	                                  + HTTP_ID + " TEXT,"
	                                  + STATE + " INTERGER,"
	                                  + MD5  + " TEXT"
	                                  + ");");
	}



	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {

        if (URI_MATCHER.match(uri) != FILES) {
            throw new IllegalArgumentException("Cannot insert into URL: " + uri);
        }

        ContentValues values = (initialValues != null) ?
                               new ContentValues(initialValues) : new ContentValues();

        // Only ID and MD5 must be present as keys, so STATE may be left out. A key present with a
        // null value still passes.
        for (String column : REQUIRED_COLUMNS) {
            if (values.containsKey(column) == false) {
            	YYIMLogger.i("Missing column: " + column);
                throw new IllegalArgumentException("Missing column: " + column);
            }
        }
        BaseSqLiteOpenHelper mdb = BaseSqLiteOpenHelper.getInstance(getContext());
        SQLiteDatabase db =mdb.getWritableDatabase();
        // With ID and MD5 present, values is never empty, so the jid null-column argument does not
        // affect the insert.
        long rowId = db.insert(TABLE_NAME,
                               "jid", values);
        // A return of -1 from SQLiteDatabase.insert means the row was not written.
        if (rowId < 0) {
            throw new SQLException("Failed to insert row into " + uri);
        }
        return ContentUris.withAppendedId(CONTENT_URI, rowId);
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		BaseSqLiteOpenHelper mdb = BaseSqLiteOpenHelper.getInstance(getContext());
		SQLiteDatabase db = mdb.getWritableDatabase();
        int count;
        switch (URI_MATCHER.match(uri)) {
        case FILES :
            // A null where clears the whole table and returns the number of rows removed.
            count = db.delete(TABLE_NAME, where, whereArgs);
            break;

        case FILES_ID :
            String segment = uri.getPathSegments().get(1);
            // For file_http/9 with the where STATE=? this deletes with _id=9 AND (STATE=?); the
            // parentheses keep an OR in the caller's clause inside the id match.
            count = db.delete(TABLE_NAME, TextUtils.isEmpty(where) ?
                              ("_id=" + segment)
                              : ("_id=" + segment + " AND (" + where + ")"), whereArgs);
            break;

        default: {
            throw new IllegalArgumentException("Cannot delete from URL: " + uri);
        }
        }
        return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int match = URI_MATCHER.match(uri);
        BaseSqLiteOpenHelper mdb = BaseSqLiteOpenHelper.getInstance(getContext());
        SQLiteDatabase db = mdb.getWritableDatabase();
        int count = 0;
        switch (match) {
        case FILES:
            count = db.update(TABLE_NAME, values, where, whereArgs);
            break;

        case FILES_ID:
            // Second path segment; it holds only digits because of the # pattern.
            String segment = uri.getPathSegments().get(1);
            // The id selects the row; the caller's where, if any, is parenthesised and ANDed after it.
            count = db.update(TABLE_NAME, values, TextUtils.isEmpty(where) ?
                              ("_id=" + JUMPHelper.safeParseLong(segment))
                              : ("_id=" + JUMPHelper.safeParseLong(segment) + " AND (" + where + ")"),
                               whereArgs);
            break;

        default:
            // Unknown Uris throw UnsupportedOperationException here rather than
            // IllegalArgumentException.
            throw new UnsupportedOperationException("Cannot update URL: " + uri);
        }
        return count;
	}
	
	
	@Override
	public int getDbVersion() {
		return 0;
	}
}
