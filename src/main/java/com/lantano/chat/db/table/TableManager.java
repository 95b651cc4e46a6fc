/*
 * Routes database work to per-table objects by table name. An eagerly built singleton registers
 * seven table classes in a map keyed by the helper's table-name constants. The helper's onCreate
 * and onUpgrade fan out over that map, while insert, delete, update and query look up the named
 * table and delegate to it. execTransaction queues a Runnable on a thread pool and runs it inside
 * a non-exclusive transaction on the shared writable database.
 */
package com.lantano.chat.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantano.chat.db.AppSQLiteOpenHelper;
import com.lantano.chat.log.YZLogger;
import com.lantano.sns.im.util.thread.ThreadPoolManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class TableManager {

    private static final String TAG = "TableManager";

    /**
     * Built during class initialization, so the map is filled before any caller can obtain the
     * instance.
     */
    private static TableManager instance = new TableManager();

    public static TableManager getInstance(){
        return instance;
    }
    /**
     * A HashMap, so onCreate visits tables in no fixed order. The shown CREATE statements declare
     * no foreign keys, so creation order does not matter.
     */
    private Map<String,BaseDBTable> tables = new HashMap<String,BaseDBTable>();

    /**
     * Field initializers, including tables and pool, run before this body, so init can fill the
     * map even though pool is declared below.
     */
    private TableManager(){
        init();
    }

    private ExecutorService pool = ThreadPoolManager.newThreadPool(TAG,0,1);

    private void init()
    {
        // Keys must match each table's getTableName value, because callers pass these same
        // constants to insert, delete, update and query.
        tables.put(AppSQLiteOpenHelper.TABLE_NAME_TALK,new TalkDBTable());
        tables.put(AppSQLiteOpenHelper.TABLE_NAME_TOPIC,new TopicDBTable());
        tables.put(AppSQLiteOpenHelper.TABLE_NAME_USER,new UserDBTable());
        tables.put(AppSQLiteOpenHelper.TABLE_NAME_FRIEND_USER,new FriendDBTable());
        tables.put(AppSQLiteOpenHelper.TABLE_NAME_RECENT_COMMENT,new RecentCommentDBTable());
        tables.put(AppSQLiteOpenHelper.TABLE_NAME_COMMENT,new CommentDBTable());
        tables.put(AppSQLiteOpenHelper.TABLE_NAME_BLOCK_USER,new BlockUserDBTable());
    }

    public void onCreate(SQLiteDatabase db) {
        for (BaseDBTable table : tables.values()){
            table.onCreate(db);
        }
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (BaseDBTable table : tables.values()){
            table.onUpgrade(db,oldVersion,newVersion);
        }
    }

    /**
     * Highest getVersion among the registered tables; with all seven returning 0, the result is 0.
     */
    public int getMaxVersion(){
        int version = 0;
        for (BaseDBTable table : tables.values()){
            if (table.getVersion() > version) {
                version = table.getVersion();
            }
        }
        return version;
    }

    /**
     * Any exception is logged and turned into -1: the missing-column IllegalArgumentException, the
     * failed-insert SQLException, or the NullPointerException from an unregistered table name.
     * Callers therefore test for -1 instead of catching.
     */
    public long insert(String tb, ContentValues values) {
        try {
            return tables.get(tb).insert(values);
        }catch (Exception e){
            YZLogger.e(TAG,e.getMessage());
            return -1;
        }
    }

    /**
     * Unlike insert, exceptions propagate here, and an unregistered name throws
     * NullPointerException.
     */
    public int delete(String tb, String whereClause, String[] whereArgs) {
        return tables.get(tb).delete(whereClause,whereArgs);
    }

    public int update(String tb, ContentValues values, String whereClause,
                      String[] whereArgs) {
        return tables.get(tb).update(values,whereClause,whereArgs);

    }

    public Cursor query(String tb, String[] projection, String whereClause,
                        String[] selectionArgs, String orderBy) {
        return tables.get(tb).query(projection,whereClause,selectionArgs,orderBy);
    }

    /**
     * Returns at once. The Runnable runs later on the pool, so the caller sees neither its outcome
     * nor its exceptions.
     */
    public void execTransaction(final Runnable runnable){

        pool.execute(new Runnable() {
            @Override
            public void run() {
                exec(runnable);
            }
        });

    }

    private void exec(Runnable runnable){
        // The same helper singleton serves the table classes. Table calls made by the Runnable on
        // this thread therefore use this SQLiteDatabase and join the transaction.
        SQLiteDatabase db = AppSQLiteOpenHelper.getInstance().getWritableDatabase();
        // Non-exclusive mode lets other connections keep reading while this thread writes.
        db.beginTransactionNonExclusive();
        try {
            runnable.run();
            // Reached only when the Runnable finishes without throwing. Otherwise the exception is
            // logged, and endTransaction rolls back every write it made.
            db.setTransactionSuccessful();
        }catch (Exception e){
            YZLogger.d(TAG,e);
        }
        finally {
            db.endTransaction();
        }
    }

}
