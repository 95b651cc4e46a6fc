/*
 * Keeps message rows in a SQLite table reached through content-provider calls, each row keyed by
 * pid, id and user_id alongside content, type and path columns. A static UriMatcher tells table
 * URIs apart from single-row URIs, and row URIs AND an _id test onto the caller's clause. Query
 * differs from the other three operations in that it registers the returned cursor for change
 * notifications on the requested URI. None of this class's own writes call notifyChange, so
 * observers are notified only if the caller does it. Database handles come from the
 * BaseSqLiteOpenHelper singleton via getContext().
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

public class CombineMessageDBTable extends BaseDBTable {

    /**
     * Every URI this class accepts must carry this authority; the matcher returns NO_MATCH for any
     * other.
     */
    public static final String AUTHORITY = "com.lantano.sns.im.provider.combinemessage";


    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI =
        Uri.parse("content://" + AUTHORITY + "/" + "combine_message");

    /**
     * Set once in the static block at the end of the class.
     */
    private static final UriMatcher URI_MATCHER;

    /**
     * Match code for the bare combine_message path.
     */
    private static final int MESSAGES = 0;

    /**
     * Match code for combine_message/#, whose numeric segment is the row _id.
     */
    private static final int MESSAGE_ID = 1;

    /**
     * Required schema constants
     */
    public static final String[] REQUIRED_COLUMNS = new String[] {
        "pid",
        "user_id",
        "id"
     };

    /**
     * All the columns of this table
     */
    public static final String[] ALL_COLUMNS = new String[] {
        "pid",
        "user_id",
        "id",
        "from_id",
        "oppid",
        "content",
        "content_type",
        "dateline",
        "res_path",
        "thumb_path", };


    /*
     * Creates the database table and its unique index
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is the AUTOINCREMENT key that row URIs address; content_type and dateline are
        // INTEGER columns and the rest are TEXT.
        String messageTable =
            "CREATE TABLE " + "combine_message" + " ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "id" + " TEXT, "
                + "pid" + " TEXT, "
                + "oppid" + " TEXT, "
                + "from_id" + " TEXT, "
                + "user_id" + " TEXT, "
                + "thumb_path" + " TEXT, "
                + "content" + " TEXT, "
                + "content_type" + " INTEGER, "
                + "dateline" + " INTEGER, "
                + "res_path" + " TEXT"
                + ");";
        db.execSQL(messageTable);
        // The unique index over (pid, id, user_id) makes a second insert with the same three
        // values fail, so insert throws SQLException.
        String idx_combine_unique = "CREATE UNIQUE INDEX idx_combine_unique ON "
            + "combine_message" + " ("
            + "pid" + "," + "id" + ","
            + "user_id" + ");";
        db.execSQL(idx_combine_unique);
    }

    /**
     * The body is empty, so the table and index are kept as they are across versions.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public int getDbVersion() {
        return 0;
    }

    // //////////////////////////////////////////////////////////////////////////
    // UTILITIES
    //
    // //////////////////////////////////////////////////////////////////////////
    public static String tableColumn(String col) {
        // For example, tableColumn("pid") gives "combine_message.pid", for use where another
        // table's columns might clash.
        return "combine_message." + col;
    }

    // //////////////////////////////////////////////////////////////////////////
    // CONTENT_PROVIDER_FUNCTIONS
    //
    // //////////////////////////////////////////////////////////////////////////

    @Override
    public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
        int count = 0;
        int match = URI_MATCHER.match(url);
        // The writable database is opened before the URI is checked, even when the match then
        // fails.
        SQLiteDatabase db =
            BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();
        switch (match) {
        case MESSAGES:
            count = db.update("combine_message", values, where, whereArgs);
            break;
        case MESSAGE_ID:
            // For combine_message/15, index 1 of the path segments is "15"; the clause becomes
            // "_id=15", plus " AND (where)" when a clause is given.
            long rowId = JUMPHelper.safeParseLong(url.getPathSegments().get(1));
            count = db.update("combine_message", values, "_id" + "=" + rowId
                + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")"), whereArgs);
            break;
        default:
            throw new UnsupportedOperationException("Cannot update URL: " + url);
        }
        return count;
    }

    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        SQLiteDatabase db =
            BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();
        int count;
        switch (URI_MATCHER.match(url)) {
        case MESSAGES:
            count = db.delete("combine_message", where, whereArgs);
            break;
        case MESSAGE_ID:
            // The raw segment is spliced in without parsing; the "#" pattern limits it to digits.
            String messageId = url.getPathSegments().get(1);
            // The caller's clause is wrapped in parentheses so it cannot loosen the _id
            // restriction.
            if (TextUtils.isEmpty(where)) {
                where = "_id" + "=" + messageId;
            } else {
                where =
                    "_id" + "=" + messageId + " AND (" + where
                        + ")";
            }
            count = db.delete("combine_message", where, whereArgs);
            break;
        default:
            throw new IllegalArgumentException("Cannot delete from URL: " + url);
        }
        return count;
    }

    /**
     * 插入消息
     */
    @Override
    public Uri insert(Uri url, ContentValues initialValues) {
        // Only the table URI accepts inserts
        if (URI_MATCHER.match(url) != MESSAGES) {
            // Only the table URI is accepted, because the database assigns _id.
            throw new IllegalArgumentException("Cannot insert into URL: " + url);
        }
        ContentValues values;
        if (initialValues != null) {
            // A copy is checked and inserted, so the caller's ContentValues is not changed.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }
        // Make sure that the fields are all set
        for (String requiredColumn : REQUIRED_COLUMNS) {
            // Presence of the three keys is checked, not their values; the first missing one is
            // logged and then thrown.
            if (!values.containsKey(requiredColumn)) {
                YYIMLogger.i( "Missing column: " + requiredColumn);
                throw new IllegalArgumentException("Missing column: "+ requiredColumn);
            }
        }
        SQLiteDatabase db =
            BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();
        // The "id" null-column hack never applies, because the required keys make values
        // non-empty.
        long rowId =
            db.insert("combine_message",
                "id", values);
        // -1 from insert, including a unique-index clash, becomes an SQLException.
        if (rowId < 0) {
            throw new SQLException("Failed to insert row into " + url);
        }
        // The result, combine_message/<rowId>, is itself a MESSAGE_ID URI.
        Uri insertedUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
        return insertedUri;
    }

    @Override
    public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        int match = URI_MATCHER.match(url);
        switch (match) {
        case MESSAGES:
            qb.setTables("combine_message");
            break;
        case MESSAGE_ID:
            qb.setTables("combine_message");
            // The two appendWhere calls join into "_id=<segment>", which the builder ANDs with the
            // selection.
            qb.appendWhere("_id" + "=");
            qb.appendWhere(url.getPathSegments().get(1));
            break;
        default:
            throw new IllegalArgumentException("Unknown URL " + url);
        }
        SQLiteDatabase db =
            BaseSqLiteOpenHelper.getInstance(getContext()).getReadableDatabase();
        Cursor ret =
            qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        if (ret == null) {
            YYIMLogger.i("CombineMessageDBTable query: failed");
        } else {
            // The cursor is registered on the URI it was queried with, so a notifyChange on that
            // URI reaches it.
            ret.setNotificationUri(getContext().getContentResolver(), url);
        }
        return ret;
    }

    static {
        // Unregistered paths match as NO_MATCH and fall to each method's default branch.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, "combine_message", MESSAGES);
        URI_MATCHER.addURI(AUTHORITY, "combine_message" + "/#", MESSAGE_ID);
    }
}
