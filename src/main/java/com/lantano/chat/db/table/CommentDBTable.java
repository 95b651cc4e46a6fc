/*
 * Package-private wrapper for comment_info, so code outside this package reaches it only through
 * TableManager. It creates the table and forwards delete, update and query to the shared helper's
 * database. Insert requires the comment_id, target_user_id, replier_id and user_id keys, and
 * raises SQLException when SQLite reports a failed insert.
 */
package com.lantano.chat.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lantano.chat.db.AppSQLiteOpenHelper;

class CommentDBTable implements BaseDBTable {



    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(AppSQLiteOpenHelper.CREATE_TABLE_COMMENT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public long insert(ContentValues values) {
        // A null map becomes an empty one, which then fails on comment_id, the first required key.
        if (values == null)
            values = new ContentValues();
        // talk_id, topic_id, content, image_paths and ts are optional and are stored as NULL when
        // absent.
        for (String column : new String[] {
                "comment_id","target_user_id","replier_id",
                "user_id"
        })
        {
            if (!values.containsKey(column)){
                throw new IllegalArgumentException("missing column : " + column);
            }
        }
        SQLiteDatabase db = AppSQLiteOpenHelper.getInstance().getWritableDatabase();
        long rowId = db.insert(getTableName(), null, values);
        // -1 from SQLiteDatabase.insert means the row was not written.
        if (rowId < 0) {
            throw new SQLException("fail to insert data into user table");
        }
        return rowId;
    }

    @Override
    public int delete(String whereClause, String[] whereArgs) {
        SQLiteDatabase db = AppSQLiteOpenHelper.getInstance().getWritableDatabase();
        return db.delete(getTableName(), whereClause, whereArgs);
    }

    @Override
    public int update(ContentValues values, String whereClause, String[] whereArgs) {
        // Returns the count of changed rows; a null whereClause updates all rows.
        return AppSQLiteOpenHelper.getInstance().getWritableDatabase().update(getTableName(),values,whereClause,whereArgs);
    }



    @Override
    public Cursor query(String[] projection, String whereClause, String[] selectionArgs,
                        String orderBy) {
        SQLiteDatabase db = AppSQLiteOpenHelper.getInstance().getReadableDatabase();
        // The caller closes the cursor; a null projection returns every column, including _id.
        Cursor c = db.query(getTableName(), projection, whereClause, selectionArgs, null, null, orderBy);
        return c;
    }

    @Override
    public int getVersion() {
        // Every shown table returns 0 here, so TableManager.getMaxVersion yields 0.
        return 0;
    }


    @Override
    public String getTableName() {
        return AppSQLiteOpenHelper.TABLE_NAME_COMMENT;
    }
}
