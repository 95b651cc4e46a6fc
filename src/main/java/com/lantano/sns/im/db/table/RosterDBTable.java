/*
 * Stores roster contacts in a SQLite table and serves them through content URIs under the Roster
 * authority. URI_MATCHER sorts each URI into either the whole table or one row by numeric _id, and
 * delete, insert, query and update switch on that code, throwing for anything else. A unique index
 * on user_jid and jid keeps one row per pair when both are set. When the whole table is read
 * without a sort order, query falls back to alias order ignoring case.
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

/** 联系人 */
public class RosterDBTable extends BaseDBTable {

    /**
     * CONTENT_URI and both URI_MATCHER entries are built from this value, so they change together.
     */
    public static final String AUTHORITY = "com.lantano.sns.im.provider.Roster";
    /**
     * Also used as the path registered for CONTACTS, so it has to stay equal to the literal
     * "rosters" in CONTENT_URI and in the rosters/# entry.
     */
    private static final String TABLE_NAME = "rosters";
    public static final Uri CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/rosters");
    // Constant for matching the rosters URIs
    private static final int CONTACTS = 1;
    /**
     * Matched for rosters followed by a digits-only segment; any other URI returns NO_MATCH and
     * each method throws.
     */
    private static final int CONTACT_ID = 2;

    /**
     * The root code is NO_MATCH, so unregistered URIs give -1 and fall into each switch's default
     * branch.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME, CONTACTS);
        URI_MATCHER.addURI(AUTHORITY, "rosters/#", CONTACT_ID);
    }

    /** The default sort order for this table */
    public static final String DEFAULT_SORT_ORDER = "alias COLLATE NOCASE";

    public RosterDBTable() {

    }

    // =======================================================

    /** Names of columns or property values in the roster table */
    public interface RosterColumns extends BaseColumns {
        /**
         * Together with JID this forms the unique index created in onCreate, but only JID is
         * required on insert.
         */
        String USER_JID = "user_jid";
        String JID = "jid";
        String ALIAS = "alias";
        String PHOTO = "photo";
        /** 联系人的类型 */
        String TYPE = "type";
        String SUBSCRIPTION = "subscription";
        String GROUPS = "groups";
        /**
         * The constant is named DATE, but the column it names is ts, so code must use the constant
         * rather than the word date.
         */
        String DATE = "ts";
        String IOS_STATE = "ios_state";
        String ANDROID_STATE = "android_state";
        String WEB_STATE = "web_state";
        String DESK_STATE = "desk_state";
        String REMARK = "roster_remark";
    }

    /** The key columns that should never be null */
    public final static String[] REQUIRED_COLUMNS = new String[]{
            RosterColumns.JID,
    };

    /** All of the roster columns */
    public final static String[] ALL_COLUMNS = new String[]{
            RosterColumns.TYPE,
            RosterColumns.SUBSCRIPTION,
            RosterColumns.GROUPS,
            RosterColumns.USER_JID,
            RosterColumns.JID,
            RosterColumns.ALIAS,
            RosterColumns.PHOTO,
            RosterColumns.ANDROID_STATE,
            RosterColumns.WEB_STATE,
            RosterColumns.IOS_STATE,
            RosterColumns.DESK_STATE,
            RosterColumns.REMARK,
            RosterColumns.DATE,
    };

    /**
     * A convenience method for getting table column string preceded by the table
     * name.
     *
     * @param field - the column name of interest
     * @return - the full column path
     */
    public static String tableColumn(String field) {
        // For example, tableColumn("alias") returns "rosters.alias".
        return TABLE_NAME + "." + field;
    }

    /**
     * Delete the given URL from the content provider.
     *
     * @param uri   The URL to delete
     * @param where A filter to apply to rows before deleting
     * @return The number of records deleted
     */
    @Override
    public int delete(Uri uri, String where, String[] args) {
        SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();
        int count = 0;
        switch (URI_MATCHER.match(uri)) {
            case CONTACTS:
                // Only the whole-table branch is logged; a null where here clears the table.
                YYIMLogger.i("Roster delete");
                count = db.delete(TABLE_NAME, where, args);
                break;
            case CONTACT_ID:
                // For rosters/7 the segment is "7". It goes into the SQL as a literal, so args
                // keep their positions, and the caller's where is wrapped in parentheses after
                // _id=7.
                String segment = uri.getPathSegments().get(1);
                if (TextUtils.isEmpty(where)) {
                    where = RosterColumns._ID + "=" + segment;
                } else {
                    where = RosterColumns._ID + "=" + segment + " AND (" + where
                            + ")";
                }
                count = db.delete(TABLE_NAME, where, args);
                break;
            default:
                throw new IllegalArgumentException("Cannot delete from URL: "
                        + uri);
        }
        return count;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only _id carries a constraint in the table itself. The unique index added next makes a
        // second insert with the same user_jid and jid fail. SQLite treats NULLs in a unique index
        // as distinct, so rows whose user_jid is null are not limited by that index.
        db.execSQL("CREATE TABLE "
                + TABLE_NAME
                + " ("
                + RosterColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + RosterColumns.USER_JID + " TEXT,"
                + RosterColumns.JID + " TEXT,"
                + RosterColumns.ALIAS + " TEXT, "
                + RosterColumns.DATE + " INTEGER,"
                + RosterColumns.ANDROID_STATE + " INTEGER, "
                + RosterColumns.GROUPS + " TEXT, "
                + RosterColumns.REMARK + " TEXT, "
                + RosterColumns.IOS_STATE + " INTEGER, "
                + RosterColumns.WEB_STATE + " INTEGER, "
                + RosterColumns.DESK_STATE + " INTEGER, "
                + RosterColumns.SUBSCRIPTION + " INTEGER, "
                + RosterColumns.TYPE + " INTEGER, "
                + RosterColumns.PHOTO + " TEXT" + ");");
        // for duplicate key when insert and update
        db.execSQL("CREATE UNIQUE INDEX idx_roster_unique ON " + TABLE_NAME
                + " (" + RosterColumns.USER_JID + "," + RosterColumns.JID + ");");
    }

    @Override
    public int getDbVersion() {
        return 0;
    }

    @Override
    public Uri insert(Uri url, ContentValues initialValues) {
        // we only support inserting at the root roster node URI
        if (URI_MATCHER.match(url) != CONTACTS) {
            throw new IllegalArgumentException("Cannot insert into URL: " + url);
        }
        // initialValues may not be null
        ContentValues values = (initialValues != null) ? new ContentValues(
                initialValues) : new ContentValues();
        // make sure all of the required columns are set
        for (String requiredColumn : REQUIRED_COLUMNS) {
            // Only jid is checked, and only for presence as a key; a null value passes.
            if (!values.containsKey(requiredColumn)) {
                throw new IllegalArgumentException("Missing column: "
                        + requiredColumn);
            }
        }
        SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();
        // Returns -1 rather than throwing when the unique index rejects the row.
        long rowId = db.insert(TABLE_NAME, RosterColumns.JID, values);
        // was the insert successful?
        if (rowId < 0) {
            // Turns that -1 into an exception so no URI is returned for a row that was not
            // written.
            throw new SQLException("Failed to insert row into " + url);
        }
        // For example, row id 7 gives a URI ending in /rosters/7, which URI_MATCHER maps back to
        // CONTACT_ID.
        return ContentUris.withAppendedId(CONTENT_URI, rowId);
    }

    @Override
    public Cursor query(Uri url, String[] projectionIn, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Kept in a variable because the default-sort check below needs it again.
        int match = URI_MATCHER.match(url);
        // do the query
        switch (match) {
            case CONTACT_ID:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(RosterColumns._ID + "=");
                // Appends the digits after "_id=", giving "_id=7"; the builder ANDs this with any
                // caller selection.
                qb.appendWhere(url.getPathSegments().get(1));
                break;
            case CONTACTS:
                qb.setTables(TABLE_NAME);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + url);
        }
        // use the default sort order for contact table queries
        if (TextUtils.isEmpty(sortOrder) && (match == CONTACTS)) {
            // Only a whole-table read without a sort gets case-insensitive alias order; a
            // single-row read keeps a null sortOrder.
            sortOrder = RosterDBTable.DEFAULT_SORT_ORDER;
        }
        SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext()).getReadableDatabase();
        Cursor c = qb.query(db, projectionIn, selection, selectionArgs, null, null, sortOrder);

        // A null cursor is only logged and is then returned to the caller.
        if (c == null) {
            YYIMLogger.i("RosterProvider.query: failed");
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
                // Like delete, the caller's where is combined with the _id filter in parentheses,
                // and whereArgs is passed through.
                count = db.update(TABLE_NAME, values,
                        RosterColumns._ID + "=" + segment
                                + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")"),
                        whereArgs);
                break;
            default:
                // Other URIs throw UnsupportedOperationException, unlike the
                // IllegalArgumentException thrown by delete, insert and query.
                throw new UnsupportedOperationException("Cannot update URL: "
                        + url);
        }
        return count;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
