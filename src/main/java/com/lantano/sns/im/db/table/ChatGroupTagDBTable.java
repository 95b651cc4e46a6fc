/*
 * Serves content-provider insert, query, update and delete over a table of tags attached to chat
 * groups, each row holding a group id, a jid and a tag text. A static UriMatcher tells the
 * whole-table URI apart from a URI ending in a row's numeric _id. Row URIs restrict an operation
 * to that row, and only the table URI accepts inserts. Database handles come from the
 * BaseSqLiteOpenHelper singleton through getContext(). No unique index is created, so the same tag
 * can be stored more than once for a group.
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

public class ChatGroupTagDBTable extends BaseDBTable {

    /**
     * CONTENT_URI and both matcher patterns use this authority; any other authority yields
     * NO_MATCH.
     */
    public static final String AUTHORITY = "com.lantano.sns.im.provider.chatgroup.tag";

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
        + "/chatgroup_tag");

    /**
     * chatgroup_tag 群组标签
     */
    private static final int CHATGROUPS = 0;
    /**
     * Match code for chatgroup_tag/#, where the numeric segment is the row's _id.
     */
    private static final int CAHTGROUP_ID = 1;

    /**
     * Initialised in the static block below, once per class load.
     */
    private static final UriMatcher URI_MATCHER;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, "chatgroup_tag", CHATGROUPS);
        URI_MATCHER.addURI(AUTHORITY, "chatgroup_tag" + "/#", CAHTGROUP_ID);
    }

    /**
     * All three columns must be present as keys on insert, though their values may still be null.
     */
    public static final String[] REQUIRED_COLUMNS = new String[] {
        "jid",
        "chat_group_id",
        "chatgroup_tag", };

    @Override
    public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        int match = URI_MATCHER.match(url);
        switch (match) {
        case CHATGROUPS:
            qb.setTables("chatgroup_tag");
            break;
        case CAHTGROUP_ID:
            qb.setTables("chatgroup_tag");
            // For chatgroup_tag/5 this adds "_id=5", which the builder ANDs with the caller's
            // selection.
            qb.appendWhere("_id" + "="
                + url.getPathSegments().get(1));
            break;
        default:
            throw new IllegalArgumentException("Unknown URL " + url);
        }
        SQLiteDatabase db =
            BaseSqLiteOpenHelper.getInstance(getContext()).getReadableDatabase();
        // sortOrder is passed through unchanged; an empty value leaves row order to SQLite.
        Cursor ret =
            qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        if (ret == null) {
            YYIMLogger.i("UserProvide.query: failed");
        }
        return ret;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each tag row has its own AUTOINCREMENT _id, the id used by row URIs.
        String create =
            "CREATE TABLE chatgroup_tag ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "chat_group_id" + " TEXT, "
                + "jid" + " TEXT, "
                + "chatgroup_tag" + " TEXT"
                + ");";
        db.execSQL(create);
    }

    /**
     * Empty body: version changes leave the table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public Uri insert(Uri url, ContentValues initialValues) {

        // Only the table URI accepts inserts
        if (URI_MATCHER.match(url) != CHATGROUPS) {
            // Inserting through a row URI is refused because the database assigns _id.
            throw new IllegalArgumentException("Cannot insert into URL: " + url);
        }
        ContentValues values;
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }
        // Make sure that the fields are all set
        for (String requiredColumn : REQUIRED_COLUMNS) {
            // Insertion stops at the first missing key, which is logged before the exception is
            // thrown.
            if (!values.containsKey(requiredColumn)) {
                YYIMLogger.i( "Missing column: " + requiredColumn);
                throw new IllegalArgumentException("Missing column: "
                    + requiredColumn);
            }
        }

        SQLiteDatabase db =
            BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();
        // "jid" is the null-column hack, which never applies here because the required columns
        // make values non-empty.
        long rowId =
            db.insert("chatgroup_tag",
                "jid", values);
        // insert reports failure as -1, which is turned into an SQLException.
        if (rowId < 0) {
            throw new SQLException("Failed to insert row into " + url);
        }
        Uri uri = ContentUris.withAppendedId(CONTENT_URI, rowId);
        return uri;
    }

    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        SQLiteDatabase db =
            BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();
        int count;
        switch (URI_MATCHER.match(url)) {
        case CHATGROUPS:
            count =
                db.delete("chatgroup_tag", where,
                    whereArgs);
            break;
        case CAHTGROUP_ID:
            // The segment is the tag row's _id.
            String segment = url.getPathSegments().get(1);
            // The caller's clause is wrapped in parentheses so an OR inside it cannot widen the
            // delete past this row.
            if (TextUtils.isEmpty(where)) {
                where = "_id" + "=" + segment;
            } else {
                where =
                    "_id" + "=" + segment + " AND (" + where
                        + ")";
            }
            count =
                db.delete("chatgroup_tag", where,
                    whereArgs);
            break;
        default:
            throw new IllegalArgumentException("Cannot delete from URL: " + url);
        }
        return count;
    }

    @Override
    public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
        int count = 0;
        int match = URI_MATCHER.match(url);
        SQLiteDatabase db =
            BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();
        switch (match) {
        case CHATGROUPS:
            count =
                db.update("chatgroup_tag", values,
                    where, whereArgs);
            break;
        case CAHTGROUP_ID:
            String segment = url.getPathSegments().get(1);
            // The segment is parsed to a long here, while delete splices in the raw text.
            long rowId = JUMPHelper.safeParseLong(segment);
            // With row 4 and where "jid=?" the clause becomes "_id=4 AND (jid=?)", and whereArgs
            // still bind to the caller's placeholders.
            String idWhere = "_id" + "=" + rowId;
            if (!TextUtils.isEmpty(where)) {
                idWhere = idWhere + " AND (" + where + ")";
            }
            count =
                db.update("chatgroup_tag", values,
                    idWhere, whereArgs);
            break;
        default:
            // Unmatched URIs throw UnsupportedOperationException here rather than the
            // IllegalArgumentException used by the other operations.
            throw new UnsupportedOperationException("Cannot update URL: " + url);
        }
        return count;
    }

    @Override
    public int getDbVersion() {
        return 0;
    }
}
