/*
 * Stores chat messages in the chats table and serves them through content-provider style query,
 * insert, delete and update calls routed by URI_MATCHER. Besides the chats and chats/<digits>
 * paths, a third path selects TABLE_NAME_CHAT_JOIN_EXTRA. That is a left join adding the
 * read-state columns of MucMessageReadStateDBTable to each message. The join path only answers
 * queries; insert, delete and update throw for it. Queries without a sort order come back in
 * ascending chats._ID order. onCreate builds the table together with a unique index on self_id,
 * opposite_id and pid.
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
 * 聊天消息表 chats
 */
public class MessageDBTable extends BaseDBTable{

	
    /**
     * Empty, so a version change keeps the chats table and its index unchanged.
     */
    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
    
	public static final String TABLE_NAME = "chats";
	public static final String AUTHORITY = "com.lantano.sns.im.provider.Chats";
    public static final Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITY + "/chats");
    public static final String UUID                ="UUID";
    public static final String DATE                = "date";
    public static final String PID                = "pid";
    public static final String OPPOSITE_ID = "opposite_id";
    public static final String DIRECTION   ="direction";
    public static final String MESSAGE             = "message";
    public static final String STATUS                ="status";
    public static final String RES_STATUS                ="res_status";
    public static final String SPECIFIC_STATUS ="specific_status";
    public static final String TYPE	="type";
    public static final String CHAT_TYPE="chat_type";
    public static final String RES_LOCAL = "res_local";
    public static final String RES_ORIGINAL_LOCAL = "res_original_local";
    public static final String RES_THUMB_LOCAL = "res_thumb_local";
    public static final String RES = "res";
    public static final String SELF_ID = "self_id";
    public static final String GROUP_CHAT_ID = "group_chat_id";
    public static final String COMMON_VERSION = "COMMON_VERSION";
    public static final String BIG_GROUP_VERSION = "BIG_GROUP_VERSION";
    public static final String ISAT = "ISAT";
    public static final String CUSTOM_CONTENT_TYPE = "CUSTOM_CONTENT_TYPE";
    public static final String KEYINFO = "KEYINFO";
    public static final String SESSION_VERSION = "SESSION_VERSION";
    
    /* 用于Join语句使用的Extra字段 */
    public static final String JOIN_CHAT_EXTRA = "chats_join_chat_extra";
    /**
     * A chat row matches a read-state row when group_chat_id equals chatGroupId, self_id equals
     * userid and pid equals packetId. Because it is a left join, a message with no such row is
     * still returned, with the read-state columns null.
     */
    public static final String TABLE_NAME_CHAT_JOIN_EXTRA = TABLE_NAME + " left join "
            + MucMessageReadStateDBTable.TABLE_NAME
            + " on (" + tableColumn(GROUP_CHAT_ID) + " = "
            + MucMessageReadStateDBTable.tableColumn(MucMessageReadStateDBTable.GROUP_ID)
            + " and " + tableColumn(SELF_ID) + " = "
            + MucMessageReadStateDBTable.tableColumn(MucMessageReadStateDBTable.SELF_ID)
            + " and " + tableColumn(PID) + " = "
            + MucMessageReadStateDBTable.tableColumn(MucMessageReadStateDBTable.MESSAGE_ID)
            + " )";
    public static final Uri CONTENT_URI_JOIN_EXTRA = Uri.parse("content://" + AUTHORITY + "/" + JOIN_CHAT_EXTRA);

    /**
     * Qualified with the table name so the same order also works against the join, where the
     * read-state table has its own _ID column.
     */
    public static final String DEFAULT_SORT_ORDER = tableColumn(_ID) + " ASC";

    private static final int CHATS = 1;
    private static final int CHAT_ID = 2;
    private static final int CHAT_JOIN = 3;

    private static final UriMatcher URI_MATCHER;

    // 插入时必须提供的列
    public static final String[] REQUIRED_COLUMNS = {
    		SELF_ID,
    		GROUP_CHAT_ID,
    		OPPOSITE_ID,
    		DATE,
    		DIRECTION,
    		MESSAGE
    };

    /**
     * Unqualified names, which work against the chats table alone; in the join an unqualified _ID
     * would be ambiguous, since both tables create that column.
     */
    public static final String[] ALL_COLUMNS = {
    	UUID,
    	_ID,   
    	PID,   
    	SELF_ID,
    	OPPOSITE_ID, 
    	GROUP_CHAT_ID,
    	DIRECTION,
    	MESSAGE,
    	STATUS,  
    	RES_STATUS,  
    	SPECIFIC_STATUS,
    	TYPE,	
    	CHAT_TYPE,
    	RES_LOCAL,  
    	RES_THUMB_LOCAL,  
    	DATE,   
    	RES, 
    	RES_ORIGINAL_LOCAL,
       	ISAT, 
    	COMMON_VERSION, 
    	BIG_GROUP_VERSION, 
    	KEYINFO, 
    	SESSION_VERSION
    };

    /**
     * _ID needs the chats prefix here because both joined tables define it. The last three entries
     * come from the read-state side, and they are null for messages without a matching row.
     */
    public static final String[] ALL_COLUMNS_JOIN_EXTRA = {
        tableColumn(UUID),
        tableColumn(_ID),
        tableColumn(PID),
        SELF_ID,
        OPPOSITE_ID,
        tableColumn(GROUP_CHAT_ID),
        DIRECTION,
        MESSAGE,
        STATUS,
        RES_STATUS,
        SPECIFIC_STATUS,
        TYPE,
        CHAT_TYPE,
        RES_LOCAL,
        RES_THUMB_LOCAL,
        DATE,
        RES,
        RES_ORIGINAL_LOCAL,
        ISAT, 
    	COMMON_VERSION, 
    	BIG_GROUP_VERSION, 
    	KEYINFO, 
    	SESSION_VERSION,
        MucMessageReadStateDBTable.tableColumn(MucMessageReadStateDBTable.STATCE_READ),
        MucMessageReadStateDBTable.tableColumn(MucMessageReadStateDBTable.OCCUPANT_COUNT),
        MucMessageReadStateDBTable.tableColumn(MucMessageReadStateDBTable.READ_COUNT),
    };

    public static Uri getContentURI(int chatId) {
        return Uri.parse(CONTENT_URI + "/" + chatId);
    }

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, "chats", CHATS);
        URI_MATCHER.addURI(AUTHORITY, "chats/#", CHAT_ID);
        // The join path is one literal segment, so a Uri with anything appended after it does not
        // match.
        URI_MATCHER.addURI(AUTHORITY, JOIN_CHAT_EXTRA, CHAT_JOIN);
    }

    /**
     * For example, tableColumn(PID) gives chats.pid.
     */
    public static String tableColumn(final String column) {
        return TABLE_NAME + '.' + column;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (URI_MATCHER.match(uri)) {
            case CHATS:
                qb.setTables(MessageDBTable.TABLE_NAME);
                break;

            // The caller's projection, selection and sort order run against both joined tables, so
            // any column name present in both needs a table prefix.
            case CHAT_JOIN:
                qb.setTables(MessageDBTable.TABLE_NAME_CHAT_JOIN_EXTRA);
                break;

            case CHAT_ID:
                qb.setTables(MessageDBTable.TABLE_NAME);
                // The two appendWhere calls are concatenated into one clause, the _ID column equal
                // to the segment such as 42. SQLiteQueryBuilder ANDs that clause with the caller's
                // selection.
                qb.appendWhere(MessageDBTable._ID + "=");
                qb.appendWhere(uri.getPathSegments().get(1));
                break;

            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        // If no sort order is specified use the default
        String orderBy;
        // An empty string and null both fall back to DEFAULT_SORT_ORDER.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }

        SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext()).getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs,
                null, null, orderBy);
        // Only logged; the caller still gets null.
        if (c == null) {
            YYIMLogger.i("MessageProvider query failed!");
        }
        return c;
    }
	@Override
	public void onCreate(SQLiteDatabase db) {
	     db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + _ID
	             + " INTEGER PRIMARY KEY AUTOINCREMENT,"
	             + PID + " TEXT,"
                 + SELF_ID + " TEXT,"
                 + GROUP_CHAT_ID + " TEXT,"
	             + OPPOSITE_ID + " TEXT,"
	             + DIRECTION + " INTEGER,"
	             + MESSAGE + " TEXT,"
	             + STATUS + " INTEGER,"
	             + RES_STATUS + " INTEGER,"
	             + SPECIFIC_STATUS + " INTEGER,"
	             + TYPE + " INTEGER,"
	             + RES_LOCAL + " TEXT,"
	             + RES_THUMB_LOCAL + " TEXT,"
	             + RES_ORIGINAL_LOCAL + " TEXT,"
	             + CHAT_TYPE + " TEXT,"
	             + RES + " TEXT,"
	             + UUID + " TEXT,"
	             + ISAT + " INTEGER,"
	             + COMMON_VERSION + " INTEGER,"
	             + BIG_GROUP_VERSION + " INTEGER,"
	             + CUSTOM_CONTENT_TYPE + " INTEGER,"
    	     	 + KEYINFO + " TEXT,"
    	         + SESSION_VERSION + " INTEGER,"
	             + DATE + " INTEGER"
	             + ");");
	    // A second row with the same self_id, opposite_id and pid fails to insert, and insert
	    // turns the failure into an SQLException. SQLite treats NULLs as distinct in a unique
	    // index, so rows with a null pid do not collide.
	    db.execSQL("CREATE UNIQUE INDEX idx_message_unique ON " + TABLE_NAME
                + " (" + SELF_ID + "," + OPPOSITE_ID + "," + PID
                + ");");
	}



	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
        // Only the plain collection path accepts inserts; item and join Uris throw.
        if (URI_MATCHER.match(uri) != CHATS) {
            throw new IllegalArgumentException("Cannot insert into URL: " + uri);
        }

        // A copy is checked and inserted, leaving the caller's values unchanged; null becomes an
        // empty set that fails the check below.
        ContentValues values = (initialValues != null) ?
                new ContentValues(initialValues) : new ContentValues();

        // Each of the six columns must be present as a key, and a key set to null still passes.
        for (String column : REQUIRED_COLUMNS) {
            if (values.containsKey(column) == false) {
                throw new IllegalArgumentException("Missing column: " + column);
            }
        }
        BaseSqLiteOpenHelper mdb = BaseSqLiteOpenHelper.getInstance(getContext());
        SQLiteDatabase db =mdb.getWritableDatabase();
        // The required columns keep values non-empty, so DATE as the null-column argument does not
        // come into play.
        long rowId = db.insert(TABLE_NAME,
                MessageDBTable.DATE, values);
        // Also reached when the unique index rejects a duplicate row.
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
            case CHATS:
                // A null where deletes every message and returns the count.
                count = db.delete(TABLE_NAME, where, whereArgs);
                break;

            case CHAT_ID:
                String chatId = (String) uri.getPathSegments().get(1);
                // For chats/42 with the where status=? the clause becomes the _ID test for 42
                // followed by AND (status=?).
                count = db.delete(TABLE_NAME, TextUtils.isEmpty(where) ?
                        (_ID + "=" + chatId)
                        : (_ID + "=" + chatId + " AND (" + where + ")"), whereArgs);
                break;

            default: {
                // The join Uri also ends up here, as does any unknown Uri.
                throw new IllegalArgumentException("Cannot delete from URL: " + uri);
            }
        }
        return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        BaseSqLiteOpenHelper mdb = BaseSqLiteOpenHelper.getInstance(getContext());
        SQLiteDatabase db = mdb.getWritableDatabase();
        int count = 0;
        switch (URI_MATCHER.match(uri)) {
            case CHATS:
                count = db.update(TABLE_NAME, values, where, whereArgs);
                break;

            case CHAT_ID:
                String chatId = (String) uri.getPathSegments().get(1);
                // 在聊天ID基础上增加其他的查询条件
                String chatWhere = "_id=" + JUMPHelper.safeParseLong(chatId);
                if (!TextUtils.isEmpty(where)) {
                	chatWhere += " and (" + where + ")";
                }
                count = db.update(TABLE_NAME, values, chatWhere, whereArgs);
                break;

            default:
                // Join and unknown Uris throw UnsupportedOperationException here.
                throw new UnsupportedOperationException("Cannot update URL: " + uri);
        }
        return count;
	}
	
	
	@Override
	public int getDbVersion() {
		return 0;
	}
}
