/*
 * Holds a read count, an occupant count and a statRead number for each combination of message id,
 * group id and user id in the muc_read_state table. Access goes through content-provider style
 * query, insert, delete and update calls routed by URI_MATCHER: muc_read_state for the table and
 * muc_read_state/<digits> for one row by _ID. MessageDBTable left-joins these rows to chat
 * messages on packetId, chatGroupId and userid, qualifying names with tableColumn. Every call
 * opens the database through BaseSqLiteOpenHelper.getInstance(getContext()).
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
 * <pre>
 * 群组消息已读状态表
 *
 * </pre>
 */
public class MucMessageReadStateDBTable extends BaseDBTable {

    /**
     * A separate authority from the chats table, so this table has its own content Uris.
     */
    public static final String AUTHORITY = "com.lantano.sns.im.provider.muc.readstate";

    public static final String TABLE_NAME = "muc_read_state";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
            + TABLE_NAME);

    public static final String MESSAGE_ID = "packetId";

    public static final String GROUP_ID = "chatGroupId";

    public static final String SELF_ID = "userid";

    public static final String READ_COUNT = "readcount";

    public static final String OCCUPANT_COUNT = "occupantCount";

    public static final String STATCE_READ = "statRead";

    private static final int STATES = 0;
    private static final int STATES_ID = 1;

    private static final UriMatcher URI_MATCHER;

    // 插入时必须提供的列
    public static final String[] REQUIRED_COLUMNS = {
            MESSAGE_ID,
            SELF_ID,
            GROUP_ID,
    };

    /**
     * Lists the six data columns; _ID is not included.
     */
    public static final String[] ALL_COLUMNS = {
            MESSAGE_ID,
            GROUP_ID,
            SELF_ID,
            OCCUPANT_COUNT,
            READ_COUNT,
            STATCE_READ,
    };

    /**
     * For example, tableColumn(READ_COUNT) gives muc_read_state.readcount, the form the chats join
     * uses.
     */
    public static String tableColumn(final String column) {
        return TABLE_NAME + '.' + column;
    }

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        // Both paths are built from TABLE_NAME, so renaming the table also changes which Uris
        // match.
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME, STATES);
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME + "/#", STATES_ID);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (URI_MATCHER.match(uri)) {
            case STATES:
                qb.setTables(MucMessageReadStateDBTable.TABLE_NAME);
                break;

            case STATES_ID:
                qb.setTables(MucMessageReadStateDBTable.TABLE_NAME);
                // For muc_read_state/3 this adds the _ID test for 3, which SQLiteQueryBuilder ANDs
                // with the caller's selection.
                qb.appendWhere(MucMessageReadStateDBTable._ID + "="
                        + uri.getPathSegments().get(1));
                break;

            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext())
                .getReadableDatabase();
        Cursor c = qb
                .query(db, projection, selection, selectionArgs, null, null,
                        sortOrder);
        // Only logged; null is still returned to the caller.
        if (c == null) {
            YYIMLogger.i("FileProvider.query: failed");
        }
        return c;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No unique index covers packetId, chatGroupId and userid, so the same triple can be
        // stored more than once. A chat message then appears once for each such row in the
        // MessageDBTable join.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + _ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + MESSAGE_ID + " TEXT, "
                + GROUP_ID + " TEXT, "
                + SELF_ID + " TEXT, "
                + READ_COUNT + " INTEGER, "
                + STATCE_READ + " INTEGER, "
                + OCCUPANT_COUNT + " INTEGER"
                + ");");
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {

        // Only the collection Uri takes inserts; item Uris throw.
        if (URI_MATCHER.match(uri) != STATES) {
            throw new IllegalArgumentException("Cannot insert into URL: "
                    + uri);
        }

        // A copy is checked and inserted, so the caller's values stay unchanged; null becomes an
        // empty set that fails the check below.
        ContentValues values = (initialValues != null) ? new ContentValues(
                initialValues) : new ContentValues();

        // The three required keys are exactly the ones the chats join matches on. The counts may
        // be omitted, and a key set to null still passes.
        for (String column : REQUIRED_COLUMNS) {
            if (values.containsKey(column) == false) {
                YYIMLogger.i("Missing column: " + column);
                throw new IllegalArgumentException("Missing column: " + column);
            }
        }

        BaseSqLiteOpenHelper mdb = BaseSqLiteOpenHelper.getInstance(getContext());
        SQLiteDatabase db = mdb.getWritableDatabase();
        // The check above keeps values non-empty, so the jid null-column argument does not come
        // into play.
        long rowId = db.insert(TABLE_NAME, "jid", values);
        // A return of -1 from insert means no row was written, and it becomes an SQLException.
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
            case STATES:
                // A null where deletes all read-state rows and returns how many were removed.
                count = db.delete(TABLE_NAME, where, whereArgs);
                break;

            case STATES_ID:
                String readStateId = uri.getPathSegments().get(1);
                // For muc_read_state/3 with the where userid=? this deletes with the _ID test for
                // 3 AND (userid=?).
                count = db.delete(TABLE_NAME,
                        TextUtils.isEmpty(where) ? (_ID + "=" + readStateId)
                                : (_ID + "=" + readStateId + " AND (" + where + ")"),
                        whereArgs);
                break;

            default: {
                throw new IllegalArgumentException("Cannot delete from URL: "
                        + uri);
            }
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where,
                      String[] whereArgs) {
        int match = URI_MATCHER.match(uri);
        BaseSqLiteOpenHelper mdb = BaseSqLiteOpenHelper.getInstance(getContext());
        SQLiteDatabase db = mdb.getWritableDatabase();
        int count = 0;
        switch (match) {
            case STATES:
                count = db.update(TABLE_NAME, values, where, whereArgs);
                break;

            case STATES_ID:
                // Second path segment; it holds only digits because of the # pattern.
                String stateId = (String) uri.getPathSegments().get(1);
                // The id selects the row, ANDed with the caller's where when one is given.
                count = db.update(TABLE_NAME, values, _ID + "="
                        + JUMPHelper.safeParseLong(stateId)
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")"), whereArgs);
                break;

            default:
                // Unknown Uris throw UnsupportedOperationException here, not the
                // IllegalArgumentException of query, insert and delete.
                throw new UnsupportedOperationException("Cannot update URL: "
                        + uri);
        }
        return count;
    }

    @Override
    public int getDbVersion() {
        // Reports 0 as this table's version.
        return 0;
    }

    /**
     * Empty, so version changes leave muc_read_state unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
    }
}
