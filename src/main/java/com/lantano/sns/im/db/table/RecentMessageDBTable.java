/*
 * Maps content URIs under the recentChats authority onto a SQLite table holding one row per
 * conversation, and creates that table. URI_MATCHER turns each incoming URI into one of four
 * codes, and delete, insert, query and update switch on that code. The plain and numeric-id URIs
 * act on the table alone, while the two join URIs are accepted only by query, which reads through
 * the left-join strings RECENT_CHAT_JOIN_PUBACCOUNT_TABLE and RECENT_CHAT_JOIN_All_TABLE. Each of
 * the four data methods fetches its database from BaseSqLiteOpenHelper.getInstance(getContext())
 * on every call rather than keeping one. A unique index on self_id and group_chat_id makes a
 * second row for the same pair fail on insert.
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

/** 最近联系人会话表 */
public class RecentMessageDBTable extends BaseDBTable {
    /**
     * Every URI below and each URI_MATCHER entry is built from this value, so a change here must
     * reach all of them; a URI under any other authority gets NO_MATCH.
     */
    public static final String AUTHORITY = "com.lantano.sns.im.provider.recentChats";
    /**
     * The same name is written into both join strings and passed to db.delete, db.insert,
     * db.update and qb.setTables.
     */
    private static final String TABLE_RECENTCHAT = "recentchats";

    /**
     * Prefixes a column with the table name so it stays unambiguous in the joins, e.g.
     * tableColumn("self_id") gives "recentchats.self_id"; the prefix is a literal, so it has to be
     * kept equal to TABLE_RECENTCHAT by hand.
     */
    public static String tableColumn(String field) {
        return "recentchats." + field;
    }

    // URI for a single recentchats row
    public static Uri getContentURI(int id) {
        // Builds the single-row URI: getContentURI(5) ends in /recentchats/5, which URI_MATCHER
        // maps to CHAT_ID. A negative id yields a "-5" segment, which the "#" wildcard does not
        // match, so every method rejects that URI.
        return Uri.parse("content://" + AUTHORITY + "/recentchats/" + id);
    }

    // Base URI for all recentchats URIs
    public static final Uri CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/recentchats");
    // URI 最近联系人表连接公众号表
    public static final Uri CONTENT_JOIN_RECENTCHAT_URI =
            Uri.parse("content://" + AUTHORITY + "/recentchats_join_pubaccount");
    // URI 最近联系人表连接公众号表、用户表和群组表
    public static final Uri CONTENT_JOIN_ALL_URI =
            Uri.parse("content://" + AUTHORITY + "/recentchats_join_all");

    // Constant for matching recentchats based URIs
    private static final int CHATS = 1;
    /**
     * CHAT_ID stands for a numeric row id after the table path; the two join codes are accepted
     * only by query, while delete, insert and update throw for them.
     */
    private static final int CHAT_ID = 2;
    private static final int CHAT_JOIN_PUBACCOUNT = 3;
    private static final int CHAT_JOIN_ALL = 4;

    /**
     * NO_MATCH (-1) is the root code, so any URI not registered below matches -1 and falls into
     * each method's default branch.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "recentchats", CHATS);
        // The "#" wildcard accepts a segment made only of digits, so recentchats/abc or
        // recentchats/-1 is not matched and is rejected.
        URI_MATCHER.addURI(AUTHORITY, "recentchats/#", CHAT_ID);
        URI_MATCHER.addURI(AUTHORITY, "recentchats_join_pubaccount", CHAT_JOIN_PUBACCOUNT);
        URI_MATCHER.addURI(AUTHORITY, "recentchats_join_all", CHAT_JOIN_ALL);
    }

    // The default sort order for this table
    public static final String DEFAULT_SORT_ORDER = "_id ASC";

    /**
     * FROM clause for CHAT_JOIN_PUBACCOUNT queries. It pairs a recent chat with the pub_account
     * row whose account_id equals the chat's group_chat_id and whose user_id equals its self_id.
     * Because this is a left join, chats with no such account still come back, with the
     * pub_account columns null. LEFT_JOIN_PUBACCOUNT_COLUMNS is the projection written for this
     * join.
     */
    public static String RECENT_CHAT_JOIN_PUBACCOUNT_TABLE = TABLE_RECENTCHAT
            + " left join "
            + "pub_account"
            + " on "
            + "("
            + tableColumn(RecentMessageColumn.GROUP_CHAT_ID)
            + " ="
            + PubAccountDBTable.tableColumn("account_id")
            + " and "
            + tableColumn(RecentMessageColumn.SELF_ID)
            + " = "
            + PubAccountDBTable.tableColumn("user_id")
            + " )";

    /**
     * FROM clause for CHAT_JOIN_ALL queries. It repeats the pub_account join above, then matches
     * users on opposite_id and chatgroups on group_chat_id together with self_id. All three are
     * left joins, so every recent chat appears at least once, and more than once if a joined table
     * has several matching rows. Its projection, RECENT_CHAT_JOIN_All_COLUMNS, selects the users
     * date as userDate so the cursor does not hold two columns named date.
     */
    public static String RECENT_CHAT_JOIN_All_TABLE = TABLE_RECENTCHAT
            + " left join "
            + "pub_account"
            + " on "
            + "("
            + tableColumn(RecentMessageColumn.GROUP_CHAT_ID)
            + " ="
            + PubAccountDBTable.tableColumn("account_id")
            + " and "
            + tableColumn(RecentMessageColumn.SELF_ID)
            + " = "
            + PubAccountDBTable.tableColumn("user_id")
            + " )"
            + " left join "
            + "users"
            + " on "
            + "("
            + tableColumn(RecentMessageColumn.OPPOSITE_ID)
            + " ="
            + UserDBTable.tableColumn("jid")
            + " )"
            + " left join "
            + "chatgroups"
            + " on "
            + "("
            + tableColumn(RecentMessageColumn.GROUP_CHAT_ID)
            + " ="
            + ChatGroupDBTable.tableColumn("chat_group_id")
            + " and "
            + tableColumn(RecentMessageColumn.SELF_ID)
            + " = "
            + ChatGroupDBTable.tableColumn("jid")
            + " ) ";

    public RecentMessageDBTable() {

    }

    /** The column names for chat table */
    public interface RecentMessageColumn {
        /**
         * Autoincrement primary key; the digits of a recentchats/# URI are compared with this
         * column.
         */
        String _ID = "_id";
        String IS_COLLECT_TO_ASSISTANT = "is_collect_to_assistant";
        /**
         * Together with GROUP_CHAT_ID this forms the unique index created in onCreate, so a
         * conversation is identified by that pair, not by _id. The joins also match it against
         * pub_account and chatgroups.
         */
        String SELF_ID = "self_id";
        /**
         * In RECENT_CHAT_JOIN_All_TABLE this column is matched against the users jid column.
         */
        String OPPOSITE_ID = "opposite_id";
        String GROUP_CHAT_ID = "group_chat_id";//群聊时id传来群组的id
        String SESSION_VERSION = "SESSION_VERSION";//会话的版本
        String LAST_AT_SESSION_VERSION = "last_at_session_version";//记录收到含有@或者@all的消息最后一条消息的SESSION_VERSION
        String LAST_READED_SESSION_VERSION = "last_readed_session_version";//记录已读到的会话版本
        /**
         * Created as TEXT in onCreate, while TYPE is INTEGER.
         */
        String CHAT_TYPE = "chat_type";
        String DIRECTION = "direction";
        String MESSAGE = "message";
        String STATUS = "status";
        String SPECIFIC_STATUS = "specific_status";
        /** 是否@了我 */
        String ISAT = "ISAT";
        String NEWMSG_COUNT = "newmsg_count";
        /** 是否置顶 */
        String IS_TOP = "is_top";
        /** 是否免打扰 */
        String IS_NODISTURB = "is_nodistub";

        String TYPE = "type";
        /**
         * Stored as INTEGER and listed in REQUIRED_COLUMNS, so every insert must carry it as a
         * key.
         */
        String DATE = "date";

        /** 最近消息id */
        String PPID = "pid";

        /** 用于分离对应表中不同类型的数据，例如可以自定义消息类型 */
        String TAG1 = "tag1";
        String TAG2 = "tag2";
        String TAG3 = "tag3";
        String TAG4 = "tag4";
        String TAG5 = "tag5";
        String CUSTOM_CONTENT_TYPE = "CUSTOM_CONTENT_TYPE";
    }

    /** The key columns that should never be null */
    public static final String[] REQUIRED_COLUMNS = {
            RecentMessageColumn.SELF_ID,
            RecentMessageColumn.GROUP_CHAT_ID,
            RecentMessageColumn.OPPOSITE_ID,
            RecentMessageColumn.DATE,
            RecentMessageColumn.DIRECTION,
            RecentMessageColumn.MESSAGE,
            RecentMessageColumn.PPID
    };

    /** All of the chat columns */
    public static final String[] ALL_COLUMNS = {
            RecentMessageColumn._ID,
            RecentMessageColumn.IS_COLLECT_TO_ASSISTANT,
            RecentMessageColumn.SELF_ID,
            RecentMessageColumn.OPPOSITE_ID,
            RecentMessageColumn.SESSION_VERSION,
            RecentMessageColumn.GROUP_CHAT_ID,
            RecentMessageColumn.DIRECTION,
            RecentMessageColumn.MESSAGE,
            RecentMessageColumn.STATUS,
            RecentMessageColumn.SPECIFIC_STATUS,
            RecentMessageColumn.TYPE,
            RecentMessageColumn.CHAT_TYPE,
            RecentMessageColumn.DATE,
            RecentMessageColumn.ISAT,
            RecentMessageColumn.IS_TOP,
            RecentMessageColumn.IS_NODISTURB,
            RecentMessageColumn.NEWMSG_COUNT,
            RecentMessageColumn.PPID,
            RecentMessageColumn.LAST_AT_SESSION_VERSION,
            RecentMessageColumn.LAST_READED_SESSION_VERSION,
            RecentMessageColumn.TAG1,
            RecentMessageColumn.TAG2,
            RecentMessageColumn.TAG3,
            RecentMessageColumn.TAG4,
            RecentMessageColumn.TAG5
    };

    // Need to do the aliasing for chatTable's id, lest the Cursor get confused
    // about which "_id" is which
    /** Columns to select for recent chatTable join chatTable left pub_account */
    public static final String[] LEFT_JOIN_PUBACCOUNT_COLUMNS = {
            RecentMessageDBTable.tableColumn(RecentMessageColumn._ID),
            RecentMessageDBTable.tableColumn(RecentMessageColumn.IS_COLLECT_TO_ASSISTANT),
            RecentMessageDBTable.tableColumn(RecentMessageColumn.SELF_ID),
            RecentMessageDBTable.tableColumn(RecentMessageColumn.OPPOSITE_ID),
            RecentMessageDBTable.tableColumn(RecentMessageColumn.GROUP_CHAT_ID),
            RecentMessageDBTable.tableColumn(RecentMessageColumn.DIRECTION),
            RecentMessageDBTable.tableColumn(RecentMessageColumn.MESSAGE),
            RecentMessageDBTable.tableColumn(RecentMessageColumn.STATUS),
            RecentMessageDBTable.tableColumn(RecentMessageColumn.SPECIFIC_STATUS),
            RecentMessageDBTable.tableColumn(RecentMessageColumn.TYPE),
            RecentMessageDBTable.tableColumn(RecentMessageColumn.CHAT_TYPE),
            RecentMessageDBTable.tableColumn(RecentMessageColumn.DATE),
            RecentMessageDBTable.tableColumn(RecentMessageColumn.ISAT),
            RecentMessageDBTable.tableColumn(RecentMessageColumn.IS_TOP),
            RecentMessageDBTable.tableColumn(RecentMessageColumn.IS_NODISTURB),
            RecentMessageDBTable.tableColumn(RecentMessageColumn.NEWMSG_COUNT),
            RecentMessageDBTable.tableColumn(RecentMessageColumn.PPID),
            RecentMessageDBTable.tableColumn(RecentMessageColumn.LAST_AT_SESSION_VERSION),
            RecentMessageDBTable.tableColumn(RecentMessageColumn.LAST_READED_SESSION_VERSION),
            PubAccountDBTable.tableColumn("agroup"),
            RecentMessageDBTable.tableColumn(RecentMessageColumn.SESSION_VERSION)
    };

    /**
     * Columns to select for recent chatTable join chatTable left user left
     * pub_account
     */
    public static final String[] RECENT_CHAT_JOIN_All_COLUMNS = {
            RecentMessageDBTable.tableColumn(RecentMessageColumn._ID),
            RecentMessageDBTable.tableColumn(RecentMessageColumn.IS_COLLECT_TO_ASSISTANT),
            RecentMessageDBTable.tableColumn(RecentMessageColumn.SELF_ID),
            RecentMessageDBTable.tableColumn(RecentMessageColumn.OPPOSITE_ID),
            RecentMessageDBTable.tableColumn(RecentMessageColumn.GROUP_CHAT_ID),
            RecentMessageDBTable.tableColumn(RecentMessageColumn.DIRECTION),
            RecentMessageDBTable.tableColumn(RecentMessageColumn.MESSAGE),
            RecentMessageDBTable.tableColumn(RecentMessageColumn.STATUS),
            RecentMessageDBTable.tableColumn(RecentMessageColumn.SPECIFIC_STATUS),
            RecentMessageDBTable.tableColumn(RecentMessageColumn.TYPE),
            RecentMessageDBTable.tableColumn(RecentMessageColumn.CHAT_TYPE),
            RecentMessageDBTable.tableColumn(RecentMessageColumn.DATE),
            RecentMessageDBTable.tableColumn(RecentMessageColumn.ISAT),
            RecentMessageDBTable.tableColumn(RecentMessageColumn.IS_TOP),
            RecentMessageDBTable.tableColumn(RecentMessageColumn.IS_NODISTURB),
            RecentMessageDBTable.tableColumn(RecentMessageColumn.NEWMSG_COUNT),
            RecentMessageDBTable.tableColumn(RecentMessageColumn.PPID),
            RecentMessageDBTable.tableColumn(RecentMessageColumn.SESSION_VERSION),
            RecentMessageDBTable.tableColumn(RecentMessageColumn.LAST_AT_SESSION_VERSION),
            RecentMessageDBTable.tableColumn(RecentMessageColumn.LAST_READED_SESSION_VERSION),
            // =============== table user ====================================
            UserDBTable.tableColumn("jid"),
            UserDBTable.tableColumn("fn"),
            UserDBTable.tableColumn("avatar"),
            UserDBTable.tableColumn("date")
                    + " userDate",
            // ================== table chat group =============================
            ChatGroupDBTable.tableColumn("chat_group_id"),
            ChatGroupDBTable.tableColumn("chat_group_name"),
            ChatGroupDBTable.tableColumn("MEMBER_COUNT"),
            ChatGroupDBTable.tableColumn("AVATAR"),
            // for pub account
            PubAccountDBTable.tableColumn("account_id"),
            PubAccountDBTable.tableColumn("businessId"),
            PubAccountDBTable.tableColumn("name"),
            PubAccountDBTable.tableColumn("photo"),
            PubAccountDBTable.tableColumn("agroup"),
    };

    /**
     * Delete the given URL from the content provider.
     *
     * @param uri The URL to delete
     * @param where A filter to apply to rows before deleting
     * @param args where args
     * @return The number of records deleted
     */
    @Override
    public int delete(Uri uri, String where, String[] args) {
        // A writable handle is fetched on each call, and the count returned is whatever
        // SQLiteDatabase.delete reports.
        SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();
        int delCount = 0;
        switch (URI_MATCHER.match(uri)) {
            case CHATS:
                // The caller's where and args go through unchanged; a null where deletes every row
                // of the table.
                delCount = db.delete(TABLE_RECENTCHAT, where, args);
                break;
            case CHAT_ID:
                // For a URI ending in /recentchats/5 the path segments are [recentchats, 5], so
                // index 1 is the row id. URI_MATCHER has already ensured that this segment is all
                // digits.
                String segment = uri.getPathSegments().get(1);

                // The id is written into the SQL as a literal rather than a ? placeholder, so args
                // still line up with the caller's own placeholders. The parentheses keep an OR in
                // the caller's clause from escaping the id filter: "a=? OR b=?" becomes "_id=5 AND
                // (a=? OR b=?)".
                if (TextUtils.isEmpty(where)) {
                    where = RecentMessageColumn._ID + "=" + segment;
                } else {
                    where = RecentMessageColumn._ID + "=" + segment + " AND (" + where + ")";
                }
                delCount = db.delete(TABLE_RECENTCHAT, where, args);
                break;
            default:
                // This includes both join URIs, so rows can only be deleted through the plain or
                // id URI.
                throw new IllegalArgumentException("Cannot delete from URL: " + uri);
        }
        return delCount;
    }

    /**
     * Creates the table with every column nullable except the autoincrement _id. It then adds the
     * unique index over self_id and group_chat_id, which makes insert refuse a second row for the
     * same conversation.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE "
                + TABLE_RECENTCHAT
                + " ("
                + RecentMessageColumn._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + RecentMessageColumn.SELF_ID
                + " TEXT,"
                + RecentMessageColumn.GROUP_CHAT_ID
                + " TEXT,"
                + RecentMessageColumn.OPPOSITE_ID
                + " TEXT,"
                + RecentMessageColumn.DIRECTION
                + " INTEGER,"
                + RecentMessageColumn.MESSAGE
                + " TEXT,"
                + RecentMessageColumn.STATUS
                + " INTEGER,"
                + RecentMessageColumn.SPECIFIC_STATUS
                + " INTEGER,"
                + RecentMessageColumn.TYPE
                + " INTEGER,"
                + RecentMessageColumn.CHAT_TYPE
                + " TEXT,"
                + RecentMessageColumn.PPID
                + " TEXT,"
                + RecentMessageColumn.ISAT
                + " INTEGER,"
                + RecentMessageColumn.NEWMSG_COUNT
                + " INTEGER,"
                + RecentMessageColumn.IS_TOP
                + " INTEGER,"
                + RecentMessageColumn.IS_COLLECT_TO_ASSISTANT
                + " INTEGER,"
                + RecentMessageColumn.IS_NODISTURB
                + " INTEGER,"
                + RecentMessageColumn.TAG1
                + " TEXT,"
                + RecentMessageColumn.TAG2
                + " TEXT,"
                + RecentMessageColumn.TAG3
                + " TEXT,"
                + RecentMessageColumn.TAG4
                + " TEXT,"
                + RecentMessageColumn.TAG5
                + " TEXT," + RecentMessageColumn.CUSTOM_CONTENT_TYPE + " INTEGER,"
                + RecentMessageColumn.SESSION_VERSION + " INTEGER,"
                + RecentMessageColumn.LAST_AT_SESSION_VERSION + " INTEGER,"
                + RecentMessageColumn.LAST_READED_SESSION_VERSION + " INTEGER,"
                + RecentMessageColumn.DATE
                + " INTEGER);");
        // for duplicate key when insert and update
        db.execSQL("CREATE UNIQUE INDEX idx_recentchat_unique ON " + TABLE_RECENTCHAT + " ("
                + RecentMessageColumn.SELF_ID + "," + RecentMessageColumn.GROUP_CHAT_ID
                + ");");
    }

    @Override
    public int getDbVersion() {
        return 0;
    }

    /**
     * Accepts only the plain table URI. The caller's values are copied into a new ContentValues
     * before checking. A null argument becomes an empty set, which then fails the required-column
     * check on self_id.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // we only support inserting at the root chat node URI
        if (URI_MATCHER.match(uri) != CHATS) {
            throw new IllegalArgumentException("Cannot insert into URL: " + uri);
        }
        // initialValues may not be null
        ContentValues values = (initialValues != null) ? new ContentValues(initialValues)
                : new ContentValues();
        // make sure all of the required columns are set
        for (String requiredColumn : REQUIRED_COLUMNS) {
            // The check looks at key presence only, so a required column supplied with a null
            // value passes here.
            if (!values.containsKey(requiredColumn)) {
                throw new IllegalArgumentException("Missing column: " + requiredColumn);
            }
        }
        SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();
        // SQLiteDatabase.insert returns -1 instead of throwing on a constraint failure, e.g. when
        // a second row with an existing self_id and group_chat_id pair hits the unique index.
        long rowId = db.insert(TABLE_RECENTCHAT, RecentMessageColumn.DATE, values);
        // was the insert successful?
        if (rowId < 0) {
            // Turns that -1 into an exception, so callers never receive a URI for a row that was
            // not written.
            throw new SQLException("Failed to insert row into " + uri);
        }
        // return the new row URI
        return ContentUris.withAppendedId(CONTENT_URI, rowId);
    }

    /**
     * Chooses the FROM clause by match code and runs one SELECT through SQLiteQueryBuilder. No
     * default sort order is applied here, so a null sortOrder leaves row order to SQLite.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // A fresh builder is made per call because setTables and appendWhere change its state.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        Cursor c;
        // do the query
        switch (URI_MATCHER.match(uri)) {
            case CHAT_ID:
                qb.setTables(TABLE_RECENTCHAT);
                // appendWhere adds raw text, so the two calls build "_id=5" for recentchats/5. The
                // builder then ANDs this with the caller's selection, which it wraps in
                // parentheses.
                qb.appendWhere(RecentMessageColumn._ID + "=");
                qb.appendWhere(uri.getPathSegments().get(1));
                break;
            case CHAT_JOIN_PUBACCOUNT:
                // The join URIs take the caller's projection as given. Qualified names such as
                // those in LEFT_JOIN_PUBACCOUNT_COLUMNS are needed wherever a column name exists
                // in more than one joined table.
                qb.setTables(RECENT_CHAT_JOIN_PUBACCOUNT_TABLE);
                break;
            case CHAT_JOIN_ALL:
                qb.setTables(RECENT_CHAT_JOIN_All_TABLE);
                break;
            case CHATS:
                qb.setTables(TABLE_RECENTCHAT);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        // The query only reads, so a readable handle is fetched.
        SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext()).getReadableDatabase();
        // A null projection selects every column of the FROM clause; no GROUP BY or HAVING is
        // used.
        c = qb.query(
                db,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder);
        // A null cursor is only logged; the caller receives null and must check for it.
        if (c == null) {
            YYIMLogger.i("MessageProvider query failed!");
        }
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] args) {
        // The join URIs fall to the default branch here as well, so only the plain and id URIs can
        // be updated.
        SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();
        int count;
        switch (URI_MATCHER.match(uri)) {
            case CHATS:
                // As in delete, a null where updates every row.
                count = db.update(TABLE_RECENTCHAT, values, where, args);
                break;
            case CHAT_ID:
                // The id segment is passed through JUMPHelper.safeParseLong and turned back into a
                // string before going into the SQL. It is then combined as in delete: with a
                // caller where of "status=?", the clause becomes "_id=5 and (status=?)" and args
                // keep their positions.
                String segment = JUMPHelper.safeParseLong(uri.getPathSegments().get(1)) + "";
                where = !TextUtils.isEmpty(where) ? (RecentMessageColumn._ID + "=" + segment + " and ("
                        + where + ")") : (RecentMessageColumn._ID + "=" + segment);

                count = db.update(TABLE_RECENTCHAT, values, where, args);
                break;
            default:
                // Unknown URIs throw UnsupportedOperationException here but
                // IllegalArgumentException in delete, insert and query, so a caller catching one
                // type does not cover all four methods.
                throw new UnsupportedOperationException("Cannot update URL: " + uri);
        }
        return count;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
