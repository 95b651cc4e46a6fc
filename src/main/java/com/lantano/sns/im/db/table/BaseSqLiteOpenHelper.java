/*
 * Holds the shared SQLite schema text and opens the app's single database file, yizuim.db. The
 * table and unique-index statements are public constants that table handlers run from their own
 * onCreate methods, while the helper hands creation and upgrades to the YZIMDBHandler singleton.
 * The schema version given to SQLiteOpenHelper comes from that handler but is never allowed below
 * DATABASE_VERSION_180101. On upgrade, any positive stored version below that floor is raised to
 * it, so the handler's migrations never start from a positive version under 10. Callers obtain the
 * one shared instance through getInstance.
 */
package com.lantano.sns.im.db.table;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lantano.sns.im.log.YYIMLogger;

public class BaseSqLiteOpenHelper extends SQLiteOpenHelper {

    /**
     * Each index names its table through a qualified reference. The compiler accepts this even
     * though the table-name constants are declared further down, and because those names are
     * compile-time constants their values are already set. With an index in place, inserting a
     * second row with the same key columns, for example the same jid into users, makes
     * SQLiteDatabase.insert return -1.
     */
    public static final String IDX_USER_UNIQUE = "CREATE UNIQUE INDEX idx_user_unique ON " + BaseSqLiteOpenHelper.TABLE_NAME_USERS + " (jid);";
    public static final String IDX_ROSTER_UNIQUE = "CREATE UNIQUE INDEX idx_roster_unique ON " + BaseSqLiteOpenHelper.TABLE_NAME_ROSTERS + " (user_jid,jid);";
    public static final String IDX_MEMBER_UNIQUE = "CREATE UNIQUE INDEX idx_member_unique ON " + BaseSqLiteOpenHelper.TABLE_NAME_MEMBERS + " (id,chat_group_id,user_id);";
    public static final String IDX_PUB_ACCOUNT_UNIQUE = "CREATE UNIQUE INDEX idx_pubaccount_unique ON " + BaseSqLiteOpenHelper.TABLE_NAME_PUB_ACCOUNT + " (user_id,account_id);";
    public static final String IDX_MESSAGE_UNIQUE = "CREATE UNIQUE INDEX idx_message_unique ON " + BaseSqLiteOpenHelper.TABLE_NAME_CHATS + " (self_id,opposite_id,pid);";
    public static final String IDX_COMBINE_MESSAGE_UNIQUE = "CREATE UNIQUE INDEX idx_combine_unique ON " + BaseSqLiteOpenHelper.TABLE_NAME_COMBINE_MESSAGE + " (pid,id,user_id);";
    public static final String IDX_CHATGROUP_UNIQUE = "CREATE UNIQUE INDEX idx_group_unique ON " + BaseSqLiteOpenHelper.TABLE_NAME_CHATGROUPS + " (jid,chat_group_id);";
    public static final String IDX_RECENTCHAT_UNIQUE = "CREATE UNIQUE INDEX idx_recentchat_unique ON " + BaseSqLiteOpenHelper.TABLE_NAME_RECENTCHAT + " (self_id,group_chat_id);";
    /**
     * File name of the one database that every table handler opens through getInstance.
     */
    protected static final String DATABASE_NAME = "yizuim.db";
    /**
     * Lowest schema version the helper will open or pass to migrations; see getVersion and
     * onUpgrade.
     */
    public static final int DATABASE_VERSION_180101 = 10;
    /**
     * Set by the first getInstance call and returned by every later one.
     */
    public static BaseSqLiteOpenHelper instance;
    //联系人
    public static final String TABLE_NAME_USERS = "users";
    /**
     * These CREATE TABLE statements have no IF NOT EXISTS clause, so each must run only once, when
     * the database is first created. Running one again on an existing table makes execSQL throw.
     */
    public static final String TABLE_CREATE_USERS = "CREATE TABLE " + TABLE_NAME_USERS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,jid TEXT,fn TEXT,org_name TEXT,org_unit TEXT,desc TEXT,title TEXT,gender TEXT,address TEXT,job_num TEXT,email TEXT,date INTERGER,org_id TEXT,phone TEXT,telphone TEXT,avatar TEXT);";
    public static final String TABLE_NAME_USER_TAG = "user_tag";
    public static final String TABLE_CREATE_USER_TAG = "CREATE TABLE " + TABLE_NAME_USER_TAG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_tag TEXT, jid TEXT);";
    //好友关系
    public static final String TABLE_NAME_ROSTERS = "rosters";
    /**
     * IDX_ROSTER_UNIQUE makes each (user_jid, jid) pair unique, so the same jid may appear once
     * under each user_jid.
     */
    public static final String TABLE_CREATE_ROSTERS = "CREATE TABLE " + TABLE_NAME_ROSTERS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_jid TEXT,jid TEXT,alias TEXT, ts INTEGER,android_state INTEGER, groups TEXT, roster_remark TEXT, ios_state INTEGER, web_state INTEGER, desk_state INTEGER, subscription INTEGER, type INTEGER, photo TEXT);";
    public static final String TABLE_NAME_ROSTER_TAG = "roster_tag";
    public static final String TABLE_CREATE_ROSTER_TAG = "CREATE TABLE " + TABLE_NAME_ROSTER_TAG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, jid TEXT, user_jid TEXT, roster_tag TEXT);";
    //好友邀请
    public static final String TABLE_NAME_ROSTER_INVITE = "rosterinvite";
    public static final String TABLE_CREATE_ROSTER_INVITE = "CREATE TABLE " + TABLE_NAME_ROSTER_INVITE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id TEXT,roster_id TEXT,data INTEGER,state INTEGER);";
    //群成员
    public static final String TABLE_NAME_MEMBERS = "members";
    public static final String TABLE_CREATE_MEMBERS = "CREATE TABLE " + TABLE_NAME_MEMBERS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, name TEXT, photo TEXT, user_id TEXT, JOIN_DATE TEXT, affiliation INTERGER, assign_admin_time INTERGER, chat_group_id TEXT);";
    //文件下载信息
    public static final String TABLE_NAME_FILE_HTTP = "file_http";
    public static final String TABLE_CREATE_FILE_HTTP = "CREATE TABLE " + TABLE_NAME_FILE_HTTP + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,ID TEXT,STATE INTERGER,MD5 TEXT);";
    //会话置顶与免打扰
    public static final String TABLE_NAME_CHAT_EXTRA = "chat_extra";
    public static final String TABLE_CREATE_CHAT_EXTRA = "CREATE TABLE " + TABLE_NAME_CHAT_EXTRA + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id TEXT,chat_id TEXT,chat_top INTEGER,chat_disturb INTEGER);";
    //公众号
    public static final String TABLE_NAME_PUB_ACCOUNT = "pub_account";
    public static final String TABLE_CREATE_PUB_ACCOUNT = "CREATE TABLE " + TABLE_NAME_PUB_ACCOUNT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id TEXT,account_id TEXT,businessId TEXT,TYPE INTEGER,name TEXT,PUBACCOUNT_NAME_PINYIN TEXT,agroup TEXT,photo TEXT);";
    public static final String TABLE_NAME_PUBACCOUNT_TAG = "pubaccout_tag";
    public static final String TABLE_CREATE_PUBACCOUNT_TAG = "CREATE TABLE " + TABLE_NAME_PUBACCOUNT_TAG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, pubaccount_tag TEXT, account_id TEXT, user_id TEXT);";
    public static final String TABLE_NAME_PUBACCOUNT_MENU = "pubaccout_menu";
    public static final String TABLE_CREATE_PUBACCOUNT_MENU = "CREATE TABLE " + TABLE_NAME_PUBACCOUNT_MENU + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_id TEXT, menu_ts INTEGER, messageModel INTEGER, menu_info TEXT);";
    //最近会话
    public static final String TABLE_NAME_RECENTCHAT = "recentchats";
    /**
     * IDX_RECENTCHAT_UNIQUE allows one row per (self_id, group_chat_id) pair, so a second insert
     * for the same pair fails instead of adding a duplicate row.
     */
    public static final String TABLE_CREATE_RECENTCHAT = "CREATE TABLE " + TABLE_NAME_RECENTCHAT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,self_id TEXT,group_chat_id TEXT,opposite_id TEXT,direction INTEGER,message TEXT,status INTEGER,specific_status INTEGER,type INTEGER,chat_type TEXT,pid TEXT,ISAT INTEGER,newmsg_count INTEGER,is_top INTEGER,is_collect_to_assistant INTEGER,is_nodistub INTEGER,tag1 TEXT,tag2 TEXT,tag3 TEXT,tag4 TEXT,tag5 TEXT,CUSTOM_CONTENT_TYPE INTEGER,SESSION_VERSION INTEGER,last_at_session_version INTEGER,last_readed_session_version INTEGER,date INTEGER);";
    //聊天消息
    public static final String TABLE_NAME_CHATS = "chats";
    /**
     * IDX_MESSAGE_UNIQUE keys messages on (self_id, opposite_id, pid), so two rows that differ
     * only in group_chat_id still collide.
     */
    public static final String TABLE_CREATE_CHATS = "CREATE TABLE " + TABLE_NAME_CHATS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,pid TEXT,self_id TEXT,group_chat_id TEXT,opposite_id TEXT,direction INTEGER,message TEXT,status INTEGER,res_status INTEGER,specific_status INTEGER,type INTEGER,res_local TEXT,res_thumb_local TEXT,res_original_local TEXT,chat_type TEXT,res TEXT,UUID TEXT,ISAT INTEGER,COMMON_VERSION INTEGER,BIG_GROUP_VERSION INTEGER,CUSTOM_CONTENT_TYPE INTEGER,KEYINFO TEXT, SESSION_VERSION INTEGER,date INTEGER);";
    //文件
    public static final String TABLE_NAME_FILES = "files";
    public static final String TABLE_CREATE_FILES = "CREATE TABLE " + TABLE_NAME_FILES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,file_name TEXT,file_path TEXT,file_size INTEGER,file_url TEXT,jid TEXT,opposite_jid TEXT,direction INTERGER,file_extension TEXT,date INTERGER);";
    //群组
    public static final String TABLE_NAME_CHATGROUPS = "chatgroups";
    /**
     * ChatGroupDBTable runs this statement and then IDX_CHATGROUP_UNIQUE in its onCreate; the
     * index can only be built once the table exists.
     */
    public static final String TABLE_CREATE_CHATGROUPS = "CREATE TABLE " + TABLE_NAME_CHATGROUPS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, jid TEXT, chat_group_name TEXT, chat_group_type INTERGER, tag1 TEXT,tag2 TEXT,tag3 TEXT,tag4 TEXT,tag5 TEXT,GROUP_NAME_PINYIN TEXT,AVATAR TEXT,DESCRIPTION TEXT,MEMBER_COUNT INTERGER,ACTIVE_TS INTERGER,ts INTERGER,SAFE_MODE INTERGER,IS_SUPPER_CHATGROUP INTERGER,ANNOUNCEMENT TEXT,ANNOUNCEMENT_CREATOR TEXT,ANNOUNCEMENT_CREATE_TS INTERGER,chat_group_id TEXT);";
    //群消息已读状态
    public static final String TABLE_NAME_MUC_READ_STATE = "muc_read_state";
    public static final String TABLE_CREATE_MUC_MESSAGE_READSTATE = "CREATE TABLE " + TABLE_NAME_MUC_READ_STATE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, packetId TEXT, chatGroupId TEXT, userid TEXT, readcount INTEGER, statRead INTEGER, occupantCount INTEGER);";
    //群聊标签
    public static final String TABLE_NAME_CHATGROUP_TAG = "chatgroup_tag";
    public static final String TABLE_CREATE_CHATGROUP_TAG = "CREATE TABLE " + TABLE_NAME_CHATGROUP_TAG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, chat_group_id TEXT, jid TEXT, chatgroup_tag TEXT);";
    //合并转发消息
    public static final String TABLE_NAME_COMBINE_MESSAGE = "combine_message";
    public static final String TABLE_CREATE_COMBINE_MESSAGE = "CREATE TABLE " + TABLE_NAME_COMBINE_MESSAGE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, pid TEXT, oppid TEXT, from_id TEXT, user_id TEXT, thumb_path TEXT, content TEXT, content_type INTEGER, dateline INTEGER, res_path TEXT);";
    //群个性化设置
    public static final String TABLE_NAME_CHAT_GROUP_EXTRA = "chat_group_extra";
    public static final String TABLE_CREATE_CHAT_GROUP_EXTRA = "CREATE TABLE " + TABLE_NAME_CHAT_GROUP_EXTRA + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id TEXT,chat_id TEXT,chat_top INTEGER,chat_disturb INTEGER,collect_to_assistant INTEGER,show_member_name INTEGER);";


    /**
     * Synchronized so that concurrent first calls build only one helper. Only the call that
     * creates the instance uses its context; later calls return the existing helper and ignore
     * their argument.
     */
    public static synchronized BaseSqLiteOpenHelper getInstance(Context context) {
        if (instance == null){
            instance = new BaseSqLiteOpenHelper(context);
        }
        return instance;
    }

    public BaseSqLiteOpenHelper(Context context) {
        // The version comes from a static method because no instance member may be used before the
        // superclass constructor runs. When the database is first opened, SQLiteOpenHelper
        // compares this version with the one stored in the file to choose between onCreate and
        // onUpgrade.
        super(context, DATABASE_NAME, null, getVersion());
    }

    private static int getVersion() {
        // Takes the highest version the YZIMDBHandler reports and raises it to the floor: a
        // reported 3 becomes 10, while 12 stays 12.
        int version = YZIMDBHandler.getInstance().getMaxDbVersion();
        //版本号不低于DATABASE_VERSION_180101
        if (version <= DATABASE_VERSION_180101){
            version = DATABASE_VERSION_180101;
        }
        return version;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creation of every table is left to the YZIMDBHandler singleton; the helper keeps no
        // table list of its own.
        YZIMDBHandler.getInstance().onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        YYIMLogger.d("onUpgrade,oldVersion:" + oldVersion + "|newVersion:" + newVersion);
        //兼容数据库，若旧版本大于0且不高于DATABASE_VERSION_180101，设为DATABASE_VERSION_180101
        if (oldVersion > 0 && oldVersion <= DATABASE_VERSION_180101){
            oldVersion = DATABASE_VERSION_180101;
        }
        YZIMDBHandler.getInstance().onUpgrade(db,oldVersion,newVersion);
    }

}
