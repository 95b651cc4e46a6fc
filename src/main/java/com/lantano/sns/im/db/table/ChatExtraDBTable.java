/*
 * Serves the chat_extra table, whose rows are keyed by user_id and chat_id and carry chat_top and
 * chat_disturb values, through content-URI style calls. A UriMatcher sorts each URI into either
 * the whole table or one row addressed by a numeric _id. Every operation opens the shared
 * BaseSqLiteOpenHelper database on demand. Inserts must name chat_id and user_id and return the
 * new row's URI. Deletes, updates and queries on a single-row URI combine that row's _id with any
 * caller filter. The table is created without indexes and defines no migration steps.
 */
package com.lantano.sns.im.db.table;

import android.content.ContentResolver;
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

public class ChatExtraDBTable extends BaseDBTable {
    //content://
    private final static String PREFIX = ContentResolver.SCHEME_CONTENT + "://";
    public final static String AUTHORITY = "com.lantano.sns.im.provider.ChatExtra";
    public final static Uri CONTENT_URI = Uri.parse(PREFIX + AUTHORITY + "/" + BaseSqLiteOpenHelper.TABLE_NAME_CHAT_EXTRA);

    private final static int CONTACTS = 1;
    private final static int CONTACT_ID = 2;
    /**
     * The "/#" pattern matches only a numeric last segment, so a URI such as .../chat_extra/5 maps
     * to CONTACT_ID, and any unknown URI yields NO_MATCH.
     */
    private final static UriMatcher URI_MATCHER = new UriMatcher(
            UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, BaseSqLiteOpenHelper.TABLE_NAME_CHAT_EXTRA, CONTACTS);
        URI_MATCHER.addURI(AUTHORITY, BaseSqLiteOpenHelper.TABLE_NAME_CHAT_EXTRA + "/#", CONTACT_ID);
    }

    /**
     * Ascending by _id. query applies it only to whole-table requests that give no sort order.
     */
    public static final String DEFAULT_SORT_ORDER = BaseColumns._ID ;

    /** Columns required for an insert */
    public final static String REQUIRED_COLUMNS[] = new String[] {
            "chat_id", "user_id"
    };

    /**
     * Bare column names without the table prefix; _id is not included.
     */
    public final static String ALL_COLUMNS[] = new String[] {
            "user_id", "chat_id", "chat_disturb", "chat_top"
    };

    /**
     * Prefixes a column with this table's name, so "user_id" becomes "chat_extra.user_id".
     */
    public static String tableColumn(String column) {
        return BaseSqLiteOpenHelper.TABLE_NAME_CHAT_EXTRA + "." + column;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(BaseSqLiteOpenHelper.TABLE_CREATE_CHAT_EXTRA);
    }

    @Override
    public int getDbVersion() {
        // Returns 0, and onUpgrade does nothing, so this table defines no schema changes.
        return 0;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the whole-table URI accepts inserts, because SQLite assigns the new row's _id.
        if (URI_MATCHER.match(uri) != CONTACTS) {
            throw new IllegalArgumentException("Cannot insert into URL: " + uri);
        }

        ContentValues finalValues;
        if (values != null) {
            // The values are copied so the caller's object is not changed. Null values give an
            // empty set, which then fails the required-column check.
            finalValues = new ContentValues(values);
        } else {
            finalValues = new ContentValues();
        }

        // Check if all the required fields are there
        for (String column : REQUIRED_COLUMNS) {
            if (!finalValues.containsKey(column)) {
                throw new IllegalArgumentException("Missing column: " + column);
            }
        }

        SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();
        // chat_id is the null-column hack SQLite needs for an empty insert, though the
        // required-column check means the values are never empty here. A result of -1 means the
        // insert failed and is turned into an SQLException.
        long rowId = db.insert(BaseSqLiteOpenHelper.TABLE_NAME_CHAT_EXTRA, "chat_id", finalValues);
        if (rowId < 0) {
            throw new SQLException("Failed to insert row into " + uri);
        }
        // Gets a content URI for the new row.
        return ContentUris.withAppendedId(CONTENT_URI, rowId);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();

        int count = 0;
        switch (URI_MATCHER.match(uri)) {
            case CONTACTS:
                count = db.delete(BaseSqLiteOpenHelper.TABLE_NAME_CHAT_EXTRA, where, whereArgs);
                break;

            case CONTACT_ID:
                // For .../chat_extra/5 the path segments are [chat_extra, 5], so index 1 is the
                // id, and the "/#" match makes it numeric. A caller where of user_id=? becomes
                // _id=5 AND (user_id=?); the parentheses stop an OR in the caller's clause from
                // widening the match beyond that id.
                String segment = uri.getPathSegments().get(1);
                if (TextUtils.isEmpty(where)) {
                    where = BaseColumns._ID + "=" + segment;
                } else {
                    where = BaseColumns._ID + "=" + segment + " AND (" + where + ")";
                }
                count = db.delete(BaseSqLiteOpenHelper.TABLE_NAME_CHAT_EXTRA, where, whereArgs);
                break;

            default:
                throw new IllegalArgumentException("Cannot delete from URL: " + uri);
        }

        return count;
    }

    /**
     * For a single-row URI, the row's _id is ANDed with the caller's where in parentheses.
     * Unknown URIs throw UnsupportedOperationException here, not IllegalArgumentException.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int count = 0;

        int match = URI_MATCHER.match(uri);
        SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();
        switch (match) {
            case CONTACTS:
                count = db.update(BaseSqLiteOpenHelper.TABLE_NAME_CHAT_EXTRA, values, where, whereArgs);
                break;
            case CONTACT_ID:
                String segment = uri.getPathSegments().get(1);
                // Here the segment passes through safeParseLong, whereas delete and query insert
                // the raw digits.
                String idWhere = BaseColumns._ID + "=" + JUMPHelper.safeParseLong(segment);
                if (!TextUtils.isEmpty(where)) {
                    idWhere = idWhere + " AND (" + where + ")";
                }
                count = db.update(BaseSqLiteOpenHelper.TABLE_NAME_CHAT_EXTRA, values, idWhere, whereArgs);
                break;
            default:
                throw new UnsupportedOperationException("Cannot update URL: " + uri);
        }
        return count;
    }

    @Override
    public Cursor query(Uri uri,
                 String[] projection,
                 String selection,
                 String[] selectionArgs,
                 String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        int match = URI_MATCHER.match(uri);
        switch (match) {
            case CONTACTS:
                qb.setTables(BaseSqLiteOpenHelper.TABLE_NAME_CHAT_EXTRA);
                break;
            case CONTACT_ID:
                qb.setTables(BaseSqLiteOpenHelper.TABLE_NAME_CHAT_EXTRA);
                // appendWhere fixes _id=<segment> on the builder, and SQLiteQueryBuilder ANDs it
                // with the caller's selection.
                qb.appendWhere("_id=");
                qb.appendWhere(uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        // If no sort order is specified use the default
        String orderBy;
        // Single-row requests keep the caller's order, which may be null, since at most one row
        // can match a primary key.
        if (TextUtils.isEmpty(sortOrder) && match == CONTACTS) {
            orderBy = DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }
        SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext()).getReadableDatabase();
        Cursor c = qb.query(db,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                orderBy);

        // A null cursor is only logged and is still returned, so callers must handle null.
        if (c == null) {
             YYIMLogger.i("RosterInviteProvider.query: failed");
        }
        return c;
    }
}
