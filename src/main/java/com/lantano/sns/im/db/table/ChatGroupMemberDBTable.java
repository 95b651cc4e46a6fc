/*
 * Serves content-provider calls for a table of group-chat members, and also offers a read-only
 * view that left-joins those members onto the users table. URIs are matched to the whole table, a
 * single row by numeric _id, or the joined view. Only query accepts the joined path; insert,
 * update and delete reject it by throwing. Database handles come from the BaseSqLiteOpenHelper
 * singleton via getContext(). onCreate also builds a unique index over (id, chat_group_id,
 * user_id), so a second insert of the same triple makes insert throw SQLException.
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
 * Each member row links a member id to a chat group and a user_id; the unique index in onCreate
 * keeps each such triple to a single row.
 */
public class ChatGroupMemberDBTable extends BaseDBTable {

    public static final String AUTHORITY = "com.lantano.sns.im.provider.Member";

    /**
     * The left join keeps every member row even when no user has a jid equal to members.id; the
     * user columns then come back null.
     */
    public static final String TABLE_NAME_MEMBER_JOIN_EXTRA =
        "members left join users on ("
            + ChatGroupMemberDBTable.tableColumn("id")
            + " = " + UserDBTable.tableColumn("jid") + " ) ";

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI =
        Uri.parse("content://" + AUTHORITY + "/members");


    /**
     * The content:// style URL for members joined with users
     */
    public static final Uri CONTENT_JOIN_URI =
        Uri.parse("content://" + AUTHORITY + "/members_joinextra");

    /**
     * members 群成员
     */
    private static final int MEMBERS = 0;
    /**
     * Row-by-_id form, members/#, handled by every operation.
     */
    private static final int MEMBER_ID = 1;
    /**
     * Joined view, members_joinextra, recognised only by query.
     */
    private static final int MEMBER_JOIN = 2;

    private static final UriMatcher URI_MATCHER;
    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, "members", MEMBERS);
        URI_MATCHER.addURI(AUTHORITY, "members/#", MEMBER_ID);
        URI_MATCHER.addURI(AUTHORITY, "members_joinextra", MEMBER_JOIN);
    }

    /**
     * All three columns of the unique index must be supplied on insert.
     */
    public static final String[] REQUIRED_COLUMNS = new String[] {
        "id",
        "user_id",
        "chat_group_id"};

    public static final String[] ALL_COLUMNS = new String[] {
        "id",
        "name",
        "chat_group_id",
        "photo", "user_id",
        "affiliation",
        "assign_admin_time",
        "JOIN_DATE"};

    /**
     * Every column is table-qualified for use with the joined view, and users.date is aliased so
     * the cursor exposes it under the name userDate.
     */
    public static final String[] ALL_JOIN_COLUMNS = new String[] {
        tableColumn("id"),
        tableColumn("name"),
        tableColumn("chat_group_id"),
        tableColumn("photo"),
        tableColumn("user_id"),
        tableColumn("JOIN_DATE"),
        tableColumn("assign_admin_time"),
        tableColumn("affiliation"),
        UserDBTable.tableColumn("jid"),
        UserDBTable.tableColumn("avatar"),
        UserDBTable.tableColumn("fn"),
        UserDBTable.tableColumn("date") + " userDate" };

    public static String tableColumn(String col) {
        // For example, tableColumn("id") gives "members.id", as used in the join condition above.
        return "members." + col;
    }

    @Override
    public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        int match = URI_MATCHER.match(url);
        switch (match) {
        case MEMBERS:
            qb.setTables("members");
            break;
        case MEMBER_ID:
            qb.setTables("members");
            // Restricts the query to the row whose _id is the numeric path segment; the builder
            // ANDs it with the caller's selection.
            qb.appendWhere("_id" + "=");
            qb.appendWhere(url.getPathSegments().get(1));
            break;
        case MEMBER_JOIN:
            // The whole join expression is used as the FROM clause, so callers may need qualified
            // column names in the selection and projection.
            qb.setTables(TABLE_NAME_MEMBER_JOIN_EXTRA);
            break;
        default:
            throw new IllegalArgumentException("Unknown URL " + url);
        }
        SQLiteDatabase db =
            BaseSqLiteOpenHelper.getInstance(getContext()).getReadableDatabase();
        // sortOrder is passed as given; no default ordering is applied for any of the three URI
        // kinds.
        Cursor ret =
            qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        if (ret == null) {
            YYIMLogger.i("ChatGroupProvider.query: failed");
        }
        return ret;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String groupchat_users =
            "CREATE TABLE members ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "id" + " TEXT, "
                + "name" + " TEXT, "
                + "photo" + " TEXT, "
                + "user_id" + " TEXT, "
                + "JOIN_DATE" + " TEXT, "
                + "affiliation" + " INTERGER, "
                + "assign_admin_time" + " INTERGER, "
                + "chat_group_id" + " TEXT"
                + ");";
        db.execSQL(groupchat_users);
        // Duplicates are judged on the member id, group id and user id together, so the same
        // member may appear in several groups.
        String idx_member_unique =
            "CREATE UNIQUE INDEX idx_member_unique ON members ("
                + "id" + ","
                + "chat_group_id" + ","
                + "user_id" + ");";
        db.execSQL(idx_member_unique);
    }

    /**
     * The body is empty, so existing tables are left as they are on any version change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public Uri insert(Uri url, ContentValues initialValues) {
        // Only the table URI accepts inserts

        if (URI_MATCHER.match(url) != MEMBERS) {
            // Both the row and the joined-view URIs are rejected here.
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
            // Only key presence is checked; a required column set to null still passes.
            if (!values.containsKey(requiredColumn)) {
                YYIMLogger.i( "Missing column: " + requiredColumn);
                throw new IllegalArgumentException("Missing column: "
                    + requiredColumn);
            }
        }
        SQLiteDatabase db =
            BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();
        // The "id" null-column hack never takes effect, because the required columns ensure values
        // is not empty.
        long rowId = db.insert("members", "id", values);
        // insert returns -1 on failure, including a clash with idx_member_unique, and that is
        // raised as an SQLException.
        if (rowId < 0) {
            throw new SQLException("Failed to insert row into " + url);
        }
        // The returned URI has the form members/<rowId>, which the MEMBER_ID pattern matches.
        Uri uri = ContentUris.withAppendedId(CONTENT_URI, rowId);
        return uri;
    }

    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        SQLiteDatabase db =
            BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();
        int count;
        switch (URI_MATCHER.match(url)) {
        case MEMBERS:
            count = db.delete("members", where, whereArgs);
            break;
        case MEMBER_ID:
            // The segment is the row's _id from the "#" wildcard.
            String segment = url.getPathSegments().get(1);
            // The caller's clause is parenthesised so its own OR terms stay bound to this row;
            // "_id=3 AND (name=?)" is one result.
            if (TextUtils.isEmpty(where)) {
                where = "_id" + "=" + segment;
            } else {
                where = "_id" + "=" + segment + " AND (" + where + ")";
            }
            count = db.delete("members", where, whereArgs);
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
        case MEMBERS:
            count = db.update("members", values, where, whereArgs);
            break;
        case MEMBER_ID:
            String segment = url.getPathSegments().get(1);
            // The id is parsed to a long before it is spliced into the clause, unlike delete,
            // which uses the raw segment.
            long rowId = JUMPHelper.safeParseLong(segment);
            count = db.update("members", values, "_id" + "=" + rowId
                + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")"), whereArgs);
            break;
        default:
            // The joined-view URI also lands here, since it is not writable.
            throw new UnsupportedOperationException("Cannot update URL: " + url);
        }
        return count;
    }

    @Override
    public int getDbVersion() {
        return 0;
    }
}
