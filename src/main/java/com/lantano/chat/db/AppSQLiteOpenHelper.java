/*
 * Opens the app's single SQLite database file and holds the CREATE TABLE statements for its seven
 * tables. Callers share one helper: a lazily built, synchronized singleton created from the
 * application context. The framework calls onCreate when the file is first created and onUpgrade
 * when the version passed to the constructor rises. Both only hand the database to TableManager,
 * which fans the call out to each registered table class. Each table class then runs its own
 * statement from this file.
 */
package com.lantano.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lantano.chat.application.YZApplication;
import com.lantano.chat.db.table.TableManager;

public class AppSQLiteOpenHelper extends SQLiteOpenHelper {

    /**
     * Built by getInstance; every table class reaches the database through it.
     */
    private static AppSQLiteOpenHelper instance;
    public static final String TABLE_NAME_USER = "user_info";
    public static final String TABLE_NAME_RECENT_COMMENT = "recent_comment";
    public static final String TABLE_NAME_FRIEND_USER = "friend_user";
    public static final String TABLE_NAME_COMMENT = "comment_info";
    public static final String TABLE_NAME_BLOCK_USER = "block_user";
    public static final String TABLE_NAME_TALK = "talk_info";
    public static final String TABLE_NAME_TOPIC = "topic_info";
    /**
     * Version handed to SQLiteOpenHelper through getVersion. Raising it makes the framework call
     * onUpgrade on existing databases, and each table's onUpgrade then has to migrate its own
     * schema.
     */
    public final static int DATABASE_VERSION_181025 = 1;
    /**
     * File name inside the app's private database directory.
     */
    private static final String DATABASE_NAME = "yizudata.db";

    /**
     * Only _id is a key. user_id has no UNIQUE constraint, so repeated inserts for one user add
     * rows instead of replacing one.
     */
    public  static final String CREATE_TABLE_USER = "CREATE TABLE " + TABLE_NAME_USER + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "user_id INTEGER,"
                +"nick_name TEXT,"
                +"avatar TEXT,"
                +"sex TEXT,"
                +"address TEXT,"
                +"mobile TEXT,"
                +"signature TEXT,"
                +"backgroundImage TEXT"
                 +");";

    /**
     * This statement has no trailing semicolon, unlike its neighbours; execSQL runs a single
     * statement either way.
     */
    public  static final String CREATE_TABLE_RECENT_COMMENT = "CREATE TABLE "
                + TABLE_NAME_RECENT_COMMENT + " ("
                +"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                +"user_id INTEGER,"
                +"topic_id INTEGER,"
                +"comment_id INTEGER,"
                +"replier_id INTEGER,"
                +"content TEXT,"
                +"theme TEXT,"
                +"unread INTEGER,"
                +"ts INTEGER"
                +")";

    /**
     * Pairs an owner user_id with a friend_id, plus a timestamp and a remark text; neither id is
     * constrained.
     */
    public  static final String CREATE_TABLE_FRIEND_USER = "CREATE TABLE " + TABLE_NAME_FRIEND_USER + " ("
                +"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                +"user_id INTEGER,"
                +"friend_id INTEGER,"
                +"ts INTEGER,"
                +"remark TEXT"
                +");";
    /**
     * Columns other than _id carry no constraints, so uniqueness of comment_id is left to the code
     * that inserts.
     */
    public static final String CREATE_TABLE_COMMENT ="CREATE TABLE " + TABLE_NAME_COMMENT + " ("
                +"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                +"comment_id INTEGER,"
                +"talk_id INTEGER,"
                +"topic_id INTEGER,"
                +"user_id INTEGER,"
                +"replier_id INTEGER,"
                +"target_user_id INTEGER,"
                +"content TEXT,"
                +"image_paths TEXT,"
                +"ts INTEGER"
                +");";
    public  static final String CREATE_TABLE_BLOCK_USER = "CREATE TABLE " + TABLE_NAME_BLOCK_USER + " ("
                +"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                +"user_id INTEGER,"
                +"block_user_id INTEGER,"
                +"type INTEGER"
                +");";
    public static final String CREATE_TABLE_TALK = "CREATE TABLE " + TABLE_NAME_TALK + " ("
                +"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                +"talk_id INTEGER,"
                +"talker_id INTEGER,"
                +"content TEXT,"
                +"image_paths TEXT,"
                +"ts INTEGER,"
                +"user_id INTEGER,"
                +"topic_id INTEGER"
                +");";
    public static final String CREATE_TABLE_TOPIC = "CREATE TABLE " + TABLE_NAME_TOPIC + " ("
                +"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                +"topic_id INTEGER,"
                +"type INTEGER,"
                +"creater_id INTEGER,"
                +"user_id INTEGER,"
                +"theme TEXT,"
                +"content TEXT,"
                +"pic_paths TEXT,"
                +"video_path TEXT,"
                +"chat_count INTEGER,"
                +"video_image_path TEXT,"
                +"remark TEXT,"
                +"ts INTEGER"
                +");";
    /**
     * Must be static because it is evaluated inside the super(...) argument list, before the
     * instance exists.
     */
    private static int getVersion(){
        return DATABASE_VERSION_181025;
    }
    /**
     * Synchronized so two threads calling at once cannot each build a helper. Using the
     * application context keeps the long-lived singleton from holding an activity.
     */
    public static synchronized AppSQLiteOpenHelper getInstance() {
        if (instance == null)
            instance = new AppSQLiteOpenHelper(YZApplication.getInstance()
                    .getApplicationContext());
        return instance;
    }
    public AppSQLiteOpenHelper(Context context) {

        // A null cursor factory selects the default cursor. The file is not opened here but on the
        // first getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, getVersion());
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not yet exist, inside the framework's own
        // transaction. A table added to TableManager's map is therefore created here
        // automatically.
        TableManager.getInstance().onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Passes both versions on, so each table decides its own migration steps.
        TableManager.getInstance().onUpgrade(db, oldVersion, newVersion);
    }

}
