/*
 * Serves the chatgroups table through content-URI style calls. A UriMatcher splits URIs into the
 * whole table or one row picked by numeric _id. Inserts require chat_group_id, chat_group_name and
 * jid and return the new row's URI. Deletes, updates and queries on a single-row URI AND that _id
 * with the caller's filter. onCreate builds the table and then a unique index on (jid,
 * chat_group_id), so inserting the same pair again fails with an SQLException. Queries apply no
 * default sort order.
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

public class ChatGroupDBTable extends BaseDBTable {
    //content://
    private final static String PREFIX = ContentResolver.SCHEME_CONTENT + "://";

    /** The authority for the chat group provider */
    public final static String AUTHORITY = "com.lantano.sns.im.provider.chatgroup";
    /** A content:// style uri to the chat group table */
    public final static Uri CONTENT_URI = Uri.parse(PREFIX + AUTHORITY + "/" + BaseSqLiteOpenHelper.TABLE_NAME_CHATGROUPS);

    /**
     * Match codes start at 0, which is still distinct from UriMatcher.NO_MATCH (-1), so an unknown
     * URI is never taken for the whole-table code.
     */
    private final static int CHATGROUPS = 0;
    private final static int CHATGROUP_ID = 1;
    private final static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);


    static {
        URI_MATCHER.addURI(AUTHORITY, BaseSqLiteOpenHelper.TABLE_NAME_CHATGROUPS, CHATGROUPS);
        URI_MATCHER.addURI(AUTHORITY, BaseSqLiteOpenHelper.TABLE_NAME_CHATGROUPS + "/#", CHATGROUP_ID);
    }

    /**
     * insert refuses values that lack any of these three keys; a key that is present with a null
     * value still passes.
     */
    public final static String REQUIRED_COLUMNS[] = new String[] {
            "chat_group_id", "chat_group_name", "jid"
    };
    /**
     * Table-qualified names of 16 columns, for example chatgroups.jid, leaving out tag1 to tag5.
     * The array is built by calling tableColumn when the class is initialised.
     */
    public final static String ALL_COLUMS[] = new String[] {
            tableColumn(BaseColumns._ID),
            tableColumn("jid"),
            tableColumn("chat_group_id"),
            tableColumn("chat_group_name"),
            tableColumn("chat_group_type"),
            tableColumn("MEMBER_COUNT"),
            tableColumn("IS_SUPPER_CHATGROUP"),
            tableColumn("AVATAR"),
            tableColumn("DESCRIPTION"),
            tableColumn("ts"),
            tableColumn("ACTIVE_TS"),
            tableColumn("GROUP_NAME_PINYIN"),
            tableColumn("ANNOUNCEMENT"),
            tableColumn("ANNOUNCEMENT_CREATE_TS"),
            tableColumn("ANNOUNCEMENT_CREATOR"),
            tableColumn("SAFE_MODE")
    };

    /**
     * Helper function for making a table column name from an unprefixed column.
     */
    public static String tableColumn(String column) {
        // Joins the table name and column with a dot, so "AVATAR" becomes "chatgroups.AVATAR"; the
        // column is not checked against the schema.
        return BaseSqLiteOpenHelper.TABLE_NAME_CHATGROUPS + "." + column;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The index needs the table to exist first, so these two statements must run in this
        // order.
        db.execSQL(BaseSqLiteOpenHelper.TABLE_CREATE_CHATGROUPS);
        db.execSQL(BaseSqLiteOpenHelper.IDX_CHATGROUP_UNIQUE);
    }

    @Override
    public int getDbVersion() {
        // Returns 0, and onUpgrade is empty, so this table defines no migrations.
        return 0;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the whole-table URI takes inserts, because SQLite assigns the row's _id.
        if (URI_MATCHER.match(uri) != CHATGROUPS) {
            throw new IllegalArgumentException("Cannot insert into URL: " + uri);
        }

        ContentValues finalValues;
        if (values != null) {
            finalValues = new ContentValues(values);
        } else {
            finalValues = new ContentValues();
        }

        // Check if all the required fields are there
        for (String column : REQUIRED_COLUMNS) {
            if (!finalValues.containsKey(column)) {
                YYIMLogger.i("Missing column: " + column);
                // The missing column is logged before the exception is thrown, and only the first
                // missing one is reported.
                throw new IllegalArgumentException("Missing column: " + column);
            }
        }

        SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();
        // jid is the null-column hack, which is never needed here because jid is required. Because
        // of the unique index, inserting an existing (jid, chat_group_id) pair makes insert return
        // -1, which becomes an SQLException rather than an update of the old row.
        long rosterId = db.insert(BaseSqLiteOpenHelper.TABLE_NAME_CHATGROUPS, "jid", finalValues);
        if (rosterId < 0) {
            throw new SQLException("Failed to insert row into " + uri);
        }
        // Gets a content URI for the new row.
        return ContentUris.withAppendedId(CONTENT_URI, rosterId);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();

        int count = 0;
        switch (URI_MATCHER.match(uri)) {
            case CHATGROUPS:
                count = db.delete(BaseSqLiteOpenHelper.TABLE_NAME_CHATGROUPS, where, whereArgs);
                break;

            case CHATGROUP_ID:
                // The segments of .../chatgroups/8 are [chatgroups, 8], so the clause becomes
                // _id=8, or _id=8 AND (caller where), which keeps the caller's clause from
                // widening the match.
                String segment = uri.getPathSegments().get(1);
                if (TextUtils.isEmpty(where)) {
                    where = BaseColumns._ID + "=" + segment;
                } else {
                    where = BaseColumns._ID + "=" + segment + " AND (" + where + ")";
                }
                count = db.delete(BaseSqLiteOpenHelper.TABLE_NAME_CHATGROUPS, where, whereArgs);
                break;

            default:
                throw new IllegalArgumentException("Cannot delete from URL: " + uri);
        }

        return count;
    }

    /**
     * For a single-row URI, the row's _id is ANDed with the caller's where in parentheses. Unknown
     * URIs throw UnsupportedOperationException.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int count = 0;

        int match = URI_MATCHER.match(uri);
        SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();
        switch (match) {
            case CHATGROUPS:
                count = db.update(BaseSqLiteOpenHelper.TABLE_NAME_CHATGROUPS, values, where, whereArgs);
                break;
            case CHATGROUP_ID:
                String segment = uri.getPathSegments().get(1);
                // Unlike delete and query, the id segment passes through safeParseLong before it
                // goes into the clause.
                String idWhere = BaseColumns._ID + "=" + JUMPHelper.safeParseLong(segment);
                if (!TextUtils.isEmpty(where)) {
                    idWhere = idWhere + " AND (" + where + ")";
                }
                count = db.update(BaseSqLiteOpenHelper.TABLE_NAME_CHATGROUPS, values, idWhere, whereArgs);
                break;
            default:
                throw new UnsupportedOperationException("Cannot update URL: " + uri);
        }
        return count;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (URI_MATCHER.match(uri)) {
            case CHATGROUPS:
                qb.setTables(BaseSqLiteOpenHelper.TABLE_NAME_CHATGROUPS);
                break;
            case CHATGROUP_ID:
                qb.setTables(BaseSqLiteOpenHelper.TABLE_NAME_CHATGROUPS);
                // The _id clause is fixed on the builder and ANDed with whatever selection the
                // caller passes.
                qb.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext()).getReadableDatabase();
        // sortOrder is passed through unchanged; null leaves the row order to SQLite.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // A null cursor is logged and returned as it is.
        if (c == null) {
            YYIMLogger.i("ChatGroupProvider.query: failed");
        }
        return c;
    }
}
