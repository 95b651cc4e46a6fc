/*
 * Exposes the files table, where each row holds a local path, a URL, two jids, a direction and a
 * date, through content-provider style query, insert, delete and update calls. Each call first
 * matches its Uri against URI_MATCHER. The bare collection path works on the whole table, and the
 * numeric item path narrows the work to one row by FILE_ID. All four calls reach the same database
 * through BaseSqLiteOpenHelper.getInstance(getContext()), and onCreate builds the table.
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
 * 文件记录表 files
 */
public class FileDBTable extends BaseDBTable{   

    /**
     * Left empty, so a version change keeps the files table as it is.
     */
    @Override
	public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
	}
    
	public static final String AUTHORITY = "com.lantano.sns.im.provider.File";
	public static final String TABLE_NAME = "files";
    public static final Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITY + "/"+TABLE_NAME);
    public static final String FILE_ID               = "_id";
    public static final String FILE_NAME               = "file_name";
    public static final String FILE_PATH               = "file_path";
    public static final String FILE_SIZE               = "file_size";
    public static final String FILE_URL = "file_url";
   
    
    public static final String JID       = "jid";
 
    public static final String OPPOSITE_JID       = "opposite_jid";

    public static final String DIRECTION             ="direction";

    public static final String FILE_EXTENSION =  "file_extension";
    

    public static final String DATE             ="date";
    
    /**
     * Codes that URI_MATCHER returns for the collection path and for the item path with a numeric
     * id.
     */
    private static final int FILES = 0;
    private static final int FILES_ID = 1;


    private static final UriMatcher URI_MATCHER;

    // 插入时必须提供的列
    public static final String[] REQUIRED_COLUMNS = {            
    	FILE_PATH,
    	FILE_URL,
    	JID,
    	OPPOSITE_JID,
    	DATE,
    	DIRECTION,
    };

    public static final String[] ALL_COLUMNS = {
    	FILE_ID,
    	FILE_PATH,
    	FILE_URL,
    	JID,
    	OPPOSITE_JID,
    	DATE,
    	DIRECTION,
    	FILE_NAME,
    	FILE_SIZE,
    };


    static {
        // NO_MATCH makes any unknown Uri yield -1. That value reaches the default branch of each
        // switch, which throws, and insert rejects it through its FILES check.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, "files", FILES);
        // The # wildcard only matches a segment of digits, so the id segment read later is
        // numeric.
        URI_MATCHER.addURI(AUTHORITY, "files/#", FILES_ID);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (URI_MATCHER.match(uri)) {
        case FILES:
            qb.setTables(FileDBTable.TABLE_NAME);
            break;

        case FILES_ID:
            qb.setTables(FileDBTable.TABLE_NAME);
            qb.appendWhere(FileDBTable.FILE_ID + "="
                           + (String) uri.getPathSegments().get(1));
            break;

        default:
            throw new IllegalArgumentException("Unknown URL " + uri);
        }

        SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext()).getReadableDatabase();
        // No grouping or having clause is used, and a null sortOrder leaves row order to SQLite.
        Cursor c = qb.query(db, projection, selection, selectionArgs,
                            null, null, sortOrder);
        // Only logged; the null cursor still goes back to the caller.
        if (c == null) {
        	YYIMLogger.i("FileProvider.query: failed");
        }
        return c;
    }
	@Override
	public void onCreate(SQLiteDatabase db) {
	     // SQLite fills _id on insert, and insert returns that value appended to CONTENT_URI.
	     db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + FILE_ID
	    		                      + " INTEGER PRIMARY KEY AUTOINCREMENT,"
	                                  + FILE_NAME + " TEXT,"
	                                  + FILE_PATH  + " TEXT,"
	                                  + FILE_SIZE + " INTEGER,"
	                                  + FILE_URL  + " TEXT,"
	                                  + JID + " TEXT,"
	                                  + OPPOSITE_JID + " TEXT,"
	                                  + DIRECTION + " INTERGER,"
	                                  + FILE_EXTENSION + " TEXT,"
	                                  + DATE + " INTERGER"
	                                  + ");");
	}



	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {

        // Only the collection Uri accepts inserts; an item Uri such as files/3 is rejected.
        if (URI_MATCHER.match(uri) != FILES) {
            throw new IllegalArgumentException("Cannot insert into URL: " + uri);
        }

        // The checks and the insert use a copy, so the caller's ContentValues is not changed. A
        // null argument becomes an empty set, which then fails the required-column check.
        ContentValues values = (initialValues != null) ?
                               new ContentValues(initialValues) : new ContentValues();

        // containsKey is true even for a key put with a null value, so a column given as null
        // passes this check.
        for (String column : REQUIRED_COLUMNS) {
            if (values.containsKey(column) == false) {
            	YYIMLogger.i("Missing column: " + column);
                throw new IllegalArgumentException("Missing column: " + column);
            }
        }
        BaseSqLiteOpenHelper mdb = BaseSqLiteOpenHelper.getInstance(getContext());
        SQLiteDatabase db =mdb.getWritableDatabase();
        // The check above leaves values non-empty, so the JID null-column argument does not come
        // into play.
        long rowId = db.insert(TABLE_NAME,
                               JID, values);
        // SQLiteDatabase.insert returns -1 on failure, and that becomes an SQLException here.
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
            // A null where deletes every row and returns how many were removed.
            count = db.delete(TABLE_NAME, where, whereArgs);
            break;

        case FILES_ID :
            String segment = uri.getPathSegments().get(1);
            // For files/7 with the where date<? this becomes _id=7 AND (date<?). The parentheses
            // keep an OR in the caller's clause from escaping the id match.
            count = db.delete(TABLE_NAME, TextUtils.isEmpty(where) ?
                              (FILE_ID + "=" + segment)
                              : (FILE_ID + "=" + segment + " AND (" + where + ")"), whereArgs);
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
            // The id from the path selects the row; the caller's where, if any, is ANDed to this
            // clause in parentheses.
            count = db.update(TABLE_NAME, values, FILE_ID + "=" + JUMPHelper.safeParseLong(segment)
                               + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")"),
                               whereArgs);
            break;

        default:
            // Unknown Uris throw UnsupportedOperationException here, not the
            // IllegalArgumentException used by query, insert and delete.
            throw new UnsupportedOperationException("Cannot update URL: " + uri);
        }
        return count;
	}
	
	
	@Override
	public int getDbVersion() {
		return 0;
	}
}
