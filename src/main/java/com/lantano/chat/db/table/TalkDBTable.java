/*
 * Package-private wrapper for talk_info, used through TableManager. It creates the table, checks
 * that inserts carry talk_id, topic_id and talker_id, and forwards delete, update and query to the
 * shared helper's database. SQLite reports a failed insert as -1; this class throws an
 * SQLException, which TableManager.insert turns back into -1.
 */
package com.lantano.chat.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lantano.chat.db.AppSQLiteOpenHelper;

class TalkDBTable implements BaseDBTable {


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(AppSQLiteOpenHelper.CREATE_TABLE_TALK);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public long insert(ContentValues values) {
        // A null map becomes an empty one, so the check below fails on talk_id by name.
        if (values == null)
            values = new ContentValues();
        for (String column : new String[] {
                "talk_id",  "topic_id","talker_id"
        })
        {
            // Only key presence is checked, not the values. SQLite's INTEGER affinity stores a
            // non-numeric value as given.
            if (!values.containsKey(column)){
                throw new IllegalArgumentException("missing column : " + column);
            }
        }
        SQLiteDatabase db = AppSQLiteOpenHelper.getInstance().getWritableDatabase();
        long rowId = db.insert(getTableName(), null, values);
        // -1 means SQLite did not write the row.
        if (rowId < 0) {
            throw new SQLException("fail to insert data into user table");
        }
        return rowId;
    }

    @Override
    public int delete(String whereClause, String[] whereArgs) {
        SQLiteDatabase db = AppSQLiteOpenHelper.getInstance().getWritableDatabase();
        // Returns rows removed; a null whereClause empties the table.
        return db.delete(getTableName(), whereClause, whereArgs);
    }

    @Override
    public int update(ContentValues values, String whereClause, String[] whereArgs) {
        // Returns rows changed; a null whereClause updates every row.
        return AppSQLiteOpenHelper.getInstance().getWritableDatabase().update(getTableName(),values,whereClause,whereArgs);
    }



    @Override
    public Cursor query(String[] projection, String whereClause, String[] selectionArgs,
                        String orderBy) {
        SQLiteDatabase db = AppSQLiteOpenHelper.getInstance().getReadableDatabase();
        // The caller must close the cursor; a null orderBy leaves row order to SQLite.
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
        return AppSQLiteOpenHelper.TABLE_NAME_TALK;
    }
}
