/*
 * Wraps the recent_comment table. It creates the table from the helper's statement, checks
 * inserts, and forwards each operation to the shared helper's database. Insert requires
 * comment_id, user_id and topic_id; other columns such as unread and ts are stored as NULL when
 * not given. tableColumn and ALL_COLUMNS serve callers that build projections or joins.
 */
package com.lantano.chat.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lantano.chat.db.AppSQLiteOpenHelper;

public class RecentCommentDBTable implements BaseDBTable {

    /**
     * As a projection, this order puts topic_id at cursor index 0 and user_id at index 7. _id is
     * left out, so a consumer that needs an _id column must add it.
     */
    public static final String[] ALL_COLUMNS = {"topic_id","ts","unread","theme","content","replier_id",
            "comment_id","user_id"};

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(AppSQLiteOpenHelper.CREATE_TABLE_RECENT_COMMENT);
    }

    /**
     * For example, tableColumn("ts") gives "recent_comment.ts", telling it apart from ts in other
     * tables within a join.
     */
    public static String tableColumn(String column){
        return AppSQLiteOpenHelper.TABLE_NAME_RECENT_COMMENT + "." + column;
    }


    @Override
    public long insert(ContentValues values) {
        // A null map becomes an empty one, so the loop throws for comment_id instead of a
        // NullPointerException.
        if (values == null)
            values = new ContentValues();
        for (String column : new String[] {
                "comment_id","user_id" ,"topic_id"
        })
        {
            // Only key presence is checked; a key mapped to null still passes.
            if (!values.containsKey(column)){
                throw new IllegalArgumentException("missing column : " + column);
            }
        }
        SQLiteDatabase db = AppSQLiteOpenHelper.getInstance().getWritableDatabase();
        long rowId = db.insert(getTableName(), null, values);
        // SQLite signals a failed insert with -1. The exception lets TableManager.insert log it
        // and return -1.
        if (rowId < 0) {
            throw new SQLException("fail to insert data into user table");
        }
        return rowId;
    }

    @Override
    public int delete(String whereClause, String[] whereArgs) {
        SQLiteDatabase db = AppSQLiteOpenHelper.getInstance().getWritableDatabase();
        // Returns rows removed; a null whereClause removes every recent entry.
        return db.delete(getTableName(), whereClause, whereArgs);
    }

    @Override
    public int update(ContentValues values, String whereClause, String[] whereArgs) {
        // Returns rows changed; a null whereClause applies the values to every row.
        return AppSQLiteOpenHelper.getInstance().getWritableDatabase().update(getTableName(),values,whereClause,whereArgs);
    }



    @Override
    public Cursor query(String[] projection, String whereClause, String[] selectionArgs,
                        String orderBy) {
        SQLiteDatabase db = AppSQLiteOpenHelper.getInstance().getReadableDatabase();
        // The caller must close the returned cursor.
        Cursor c = db.query(getTableName(), projection, whereClause, selectionArgs, null, null, orderBy);
        return c;
    }

    @Override
    public int getVersion() {
        // Contributes 0 to TableManager.getMaxVersion.
        return 0;
    }


    @Override
    public String getTableName() {
        return AppSQLiteOpenHelper.TABLE_NAME_RECENT_COMMENT;
    }

    /**
     * Empty, so a version bump leaves this table's schema as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
