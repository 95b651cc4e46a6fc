/*
 * Keeps rows of user_id, roster_id, data and state in a SQLite table exposed through content URIs
 * under the RosterInvite authority. URI_MATCHER maps a URI either to the whole table or to one row
 * by numeric _id. delete, insert, query and update switch on that code and throw for unmatched
 * URIs. No unique index is created, so the same user_id and roster_id pair can be stored more than
 * once, each row with its own _id. Whole-table reads with no sort order come back in _id order.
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

public class RosterInviteDBTable extends BaseDBTable {
    /**
     * CONTENT_URI and both URI_MATCHER entries are built from this value, so they change together.
     */
    public static final String AUTHORITY = "com.lantano.sns.im.provider.RosterInvite";
    private static final String TABLE_NAME = "rosterinvite";
    public static final Uri CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/rosterinvite");
    // Constant for matching the rosterinvite URIs
    private static final int CONTACTS = 1;
    /**
     * Matched for a digits-only segment after rosterinvite; other URIs return NO_MATCH and are
     * rejected by every method.
     */
    private static final int CONTACT_ID = 2;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "rosterinvite", CONTACTS);
        URI_MATCHER.addURI(AUTHORITY, "rosterinvite/#", CONTACT_ID);
    }

    /** The default sort order for this table */
    public static final String DEFAULT_SORT_ORDER = "_id";

    /**
     * Extends BaseColumns, which supplies the _ID name used to filter by the numeric id in a URI.
     */
    public interface RosterInviteColumns extends BaseColumns {
        String USER_ID = "user_id";
        String ROSTER_ID = "roster_id";
        /**
         * Stored as an INTEGER column in onCreate.
         */
        String DATA = "data";
        String STATE = "state";
    }

    /** The key columns that should never be null */
    public final static String[] REQUIRED_COLUMNS = new String[]{
            RosterInviteColumns.ROSTER_ID,
            RosterInviteColumns.USER_ID
    };

    /** All of the invite columns */
    public final static String[] ALL_COLUMNS = new String[]{
            RosterInviteColumns.USER_ID,
            RosterInviteColumns.ROSTER_ID,
            RosterInviteColumns.STATE,
            RosterInviteColumns.DATA,
    };

    /**
     * A convenience method for getting table column string preceded by the table
     * name.
     *
     * @param field
     *            - the column name of interest
     * @return - the full column path
     */
    public static String tableColumn(String field) {
        // For example, tableColumn("state") returns "rosterinvite.state".
        return TABLE_NAME + "." + field;
    }

    /**
     * Delete the given URL from the content provider.
     *
     * @param url
     *            The URL to delete
     * @param where
     *            A filter to apply to rows before deleting
     * @return The number of records deleted
     */
    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();
        int count = 0;
        switch (URI_MATCHER.match(url)) {
            case CONTACTS:
                count = db.delete(TABLE_NAME, where, whereArgs);
                break;
            case CONTACT_ID:
                // For rosterinvite/3 this is "3". It is written into the SQL as a literal, so
                // whereArgs keep their positions, and a caller's where is wrapped in parentheses
                // after _id=3.
                String segment = url.getPathSegments().get(1);
                if (TextUtils.isEmpty(where)) {
                    where = RosterInviteColumns._ID + "=" + segment;
                } else {
                    where = RosterInviteColumns._ID + "=" + segment + " AND ("
                            + where + ")";
                }
                count = db.delete(TABLE_NAME, where, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Cannot delete from URL: "
                        + url);
        }
        return count;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates the table with no index beyond the primary key, so insert never fails because of
        // a repeated user_id and roster_id.
        db.execSQL("CREATE TABLE "
                + TABLE_NAME
                + " ("
                + RosterInviteColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + RosterInviteColumns.USER_ID + " TEXT,"
                + RosterInviteColumns.ROSTER_ID + " TEXT," + RosterInviteColumns.DATA
                + " INTEGER,"
                + RosterInviteColumns.STATE + " INTEGER" + ");");
    }

    @Override
    public int getDbVersion() {
        return 0;
    }
    @Override
    public Uri insert(Uri url, ContentValues initialValues) {
        // we only support inserting at the root rosterinvite node URI
        if (URI_MATCHER.match(url) != CONTACTS) {
            throw new IllegalArgumentException("Cannot insert into URL: " + url);
        }
        // initialValues may not be null
        ContentValues values = (initialValues != null) ? new ContentValues(
                initialValues) : new ContentValues();
        // make sure all of the required columns are set
        for (String requiredColumn : REQUIRED_COLUMNS) {
            // Both roster_id and user_id must be present as keys, checked in that order; a null
            // value still passes.
            if (!values.containsKey(requiredColumn)) {
                throw new IllegalArgumentException("Missing column: "
                        + requiredColumn);
            }
        }
        SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();
        // A -1 result means the row was not written, and it is turned into an SQLException below.
        long rowId = db.insert(TABLE_NAME, RosterInviteColumns.ROSTER_ID, values);
        // was the insert successful?
        if (rowId < 0) {
            throw new SQLException("Failed to insert row into " + url);
        }

        // For example, row id 3 gives a URI ending in /rosterinvite/3, which URI_MATCHER maps back
        // to CONTACT_ID.
        return ContentUris.withAppendedId(CONTENT_URI, rowId);
    }

    @Override
    public Cursor query(Uri url, String[] projectionIn, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Saved because the default-sort check below needs it again.
        int match = URI_MATCHER.match(url);
        // do the query
        switch (match) {
            case CONTACT_ID:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(RosterInviteColumns._ID + "=");
                // Builds "_id=3" for rosterinvite/3, and SQLiteQueryBuilder ANDs it with the
                // caller's selection.
                qb.appendWhere(url.getPathSegments().get(1));
                break;
            case CONTACTS:
                qb.setTables(TABLE_NAME);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + url);
        }
        // use the default sort order for invite table queries
        if (TextUtils.isEmpty(sortOrder) && (match == CONTACTS)) {
            // Only whole-table reads get this default; a row-id read keeps a null sortOrder.
            sortOrder = RosterInviteDBTable.DEFAULT_SORT_ORDER;
        }
        SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext()).getReadableDatabase();
        Cursor c = qb.query(db, projectionIn, selection, selectionArgs, null, null, sortOrder);

        // A null cursor is logged and still returned to the caller.
        if (c == null) {
            YYIMLogger.i("RosterInviteProvider.query: failed");
        }
        return c;
    }

    @Override
    public int update(Uri url, ContentValues values, String where,
                      String[] whereArgs) {
        int count = 0;
        int match = URI_MATCHER.match(url);
        SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();
        switch (match) {
            case CONTACTS:
                count = db.update(TABLE_NAME, values, where, whereArgs);
                break;
            case CONTACT_ID:
                // The id segment is passed through JUMPHelper.safeParseLong and turned back into a
                // string before it is written into the SQL.
                String segment = JUMPHelper.safeParseLong(url.getPathSegments().get(1)) + "";
                // The row is selected by _id, combined with the caller's where when one is given.
                count = db.update(TABLE_NAME, values, RosterInviteColumns._ID + "=" + segment
                        + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")"), whereArgs);
                break;
            default:
                // Unmatched URIs throw UnsupportedOperationException here, not the
                // IllegalArgumentException thrown by the other three methods.
                throw new UnsupportedOperationException("Cannot update URL: "
                        + url);
        }
        return count;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
