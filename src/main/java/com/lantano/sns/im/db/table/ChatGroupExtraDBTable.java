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
 * "chat_group_extra" : Provides access to a database of chat group
 * extra attributes.
 */
public class ChatGroupExtraDBTable extends BaseDBTable {

    /**
     * CONTENT_URI and both URI_MATCHER patterns are built from this authority, so a URI with any
     * other authority gets NO_MATCH.
     */
    public static final String AUTHORITY = "com.lantano.sns.im.provider.ChatGroupExtra";

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI =
        Uri.parse("content://" + AUTHORITY + "/" + "chat_group_extra");

    /**
     * Filled once by the static block at the end of the class, when the class loads.
     */
    private static final UriMatcher URI_MATCHER;

    private static final int CONTACTS = 1;

    /**
     * Match code for the table path followed by one numeric segment, taken as the row's _id.
     */
    private static final int CONTACT_ID = 2;

    /**
     * The default sort order for this table
     */
    public static final String DEFAULT_SORT_ORDER = "_id";

    /**
     * Required schema constants
     */
    public static final String[] REQUIRED_COLUMNS = new String[] {
        "chat_id",
        "user_id" };

    /**
     * All the columns of this table
     */
    public static final String[] ALL_COLUMNS = new String[] {
        "user_id",
        "chat_id",
        "chat_disturb",
        "chat_top",
        "show_member_name",
        "collect_to_assistant" };

    /**
     * Creates the database table
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // No unique index is created, so nothing here stops two rows from sharing the same user_id
        // and chat_id.
        String userTable =
            "CREATE TABLE " + "chat_group_extra" + " ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "user_id" + " TEXT,"
                + "chat_id" + " TEXT,"
                + "chat_top" + " INTEGER,"
                + "chat_disturb" + " INTEGER,"
                + "collect_to_assistant" + " INTEGER,"
                + "show_member_name" + " INTEGER"
                + ");";
        db.execSQL(userTable);
    }

    /**
     * The body is empty, so an existing table is left untouched whatever version numbers are
     * passed.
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
        // Qualifies a column with the table name so it stays unambiguous in joined queries;
        // tableColumn("chat_id") gives "chat_group_extra.chat_id".
        return "chat_group_extra." + col;
    }

    // //////////////////////////////////////////////////////////////////////////
    // CONTENT_PROVIDER_FUNCTIONS
    //
    // //////////////////////////////////////////////////////////////////////////

    @Override
    public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
        int count = 0;
        int match = URI_MATCHER.match(url);
        // The writable database is opened before the URI is checked, so an unsupported URI still
        // opens it before the exception is thrown.
        SQLiteDatabase db =
            BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();
        switch (match) {
        case CONTACTS:
            count = db.update("chat_group_extra", values, where, whereArgs);
            break;
        case CONTACT_ID:
            long rowId = JUMPHelper.safeParseLong(url.getPathSegments().get(1));
            // The caller's clause is wrapped in parentheses so an OR inside it cannot escape the
            // _id test; with row 7 and "chat_top=1" the clause becomes "_id=7 AND (chat_top=1)".
            if (TextUtils.isEmpty(where)) {
                where = "_id" + "=" + rowId;
            } else {
                where = "_id" + "=" + rowId + " AND (" + where + ")";
            }
            count = db.update("chat_group_extra", values, where, whereArgs);
            break;
        default:
            // Unmatched URIs throw UnsupportedOperationException here, while delete, insert and
            // query throw IllegalArgumentException.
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
        case CONTACTS:
            count = db.delete("chat_group_extra", where, whereArgs);
            break;
        case CONTACT_ID:
            // Unlike update, the id segment is spliced in as text without parsing; the "#" pattern
            // already ensures it is all digits.
            String segment = url.getPathSegments().get(1);
            if (TextUtils.isEmpty(where)) {
                where = "_id" + "=" + segment;
            } else {
                where = "_id" + "=" + segment + " AND (" + where + ")";
            }
            count = db.delete("chat_group_extra", where, whereArgs);
            break;
        default:
            throw new IllegalArgumentException("Cannot delete from URL: " + url);
        }
        return count;
    }

    @Override
    public Uri insert(Uri url, ContentValues initialValues) {

        // Only the table URI accepts inserts
        if (URI_MATCHER.match(url) != CONTACTS) {
            // Row URIs are rejected because the database assigns the _id.
            throw new IllegalArgumentException("Cannot insert into URL: " + url);
        }

        ContentValues values;
        if (initialValues != null) {
            // Works on a copy so the caller's ContentValues is not changed by this method.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        // Make sure that the fields are all set
        for (String requiredColumn : REQUIRED_COLUMNS) {
            // Only the presence of each key is checked, so a required column given an explicit
            // null value still passes.
            if (!values.containsKey(requiredColumn)) {
                throw new IllegalArgumentException("Missing column: "
                    + requiredColumn);
            }
        }

        SQLiteDatabase db =
            BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();

        // "chat_id" is the null-column hack, which SQLite uses only when values is empty; the
        // required-column check above means that never happens here.
        long rowId =
            db.insert("chat_group_extra", "chat_id", values);
        // SQLiteDatabase.insert returns -1 on failure, which is turned into an SQLException.
        if (rowId < 0) {
            throw new SQLException("Failed to insert row into " + url);
        }

        Uri insertedUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
        return insertedUri;
    }

    @Override
    public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        int match = URI_MATCHER.match(url);

        switch (match) {
        case CONTACTS:
            qb.setTables("chat_group_extra");
            break;
        case CONTACT_ID:
            qb.setTables("chat_group_extra");
            // The builder ANDs this _id test with any selection the caller passes.
            qb.appendWhere("_id" + "=");
            qb.appendWhere(url.getPathSegments().get(1));
            break;
        default:
            throw new IllegalArgumentException("Unknown URL " + url);
        }

        // If no sortOrder is specified use the default
        String orderBy;
        // The default "_id" order applies only to the table URI; a row URI with an empty sortOrder
        // passes it through unchanged.
        if (TextUtils.isEmpty(sortOrder) && match == CONTACTS) {
            orderBy = DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }
        SQLiteDatabase db =
            BaseSqLiteOpenHelper.getInstance(getContext()).getReadableDatabase();
        Cursor ret =
            qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

        if (ret == null) {
            YYIMLogger.i("RosterInviteProvider.query: failed");
        }

        return ret;
    }

    static {
        // With NO_MATCH as the root code, an unregistered URI matches as -1 and falls to each
        // method's default branch.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, "chat_group_extra", CONTACTS);
        URI_MATCHER.addURI(AUTHORITY, "chat_group_extra/#", CONTACT_ID);

    }

}
