/*
 * Wraps the friend_user table for TableManager. It creates the table and forwards insert, delete,
 * update and query to the shared helper's database. Insert needs only user_id and friend_id; ts
 * and remark may be left out and are then stored as NULL. Static helpers give table-qualified
 * column names and the list of data columns for projections.
 */
package com.lantano.chat.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lantano.chat.db.AppSQLiteOpenHelper;

public class FriendDBTable implements BaseDBTable {

    /**
     * For example, column("user_id") returns "friend_user.user_id". This separates it from
     * user_info.user_id in a joined query.
     */
    public static String column(String column){
        return AppSQLiteOpenHelper.TABLE_NAME_FRIEND_USER + "." +column;
    }
    /**
     * Used as a projection, this order sets cursor indexes: friend_id 0, user_id 1, ts 2, remark
     * 3. _id is not included.
     */
    public static final String[] ALL_COLUMNS = new String[] {
            "friend_id","user_id","ts","remark"
    };

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(AppSQLiteOpenHelper.CREATE_TABLE_FRIEND_USER);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public long insert(ContentValues values) {
        if (values == null)
            values = new ContentValues();
        // Only key presence is enforced. Inserting the same user_id and friend_id twice yields two
        // rows.
        for (String column : new String[] {
               "user_id","friend_id"
        })
        {
            if (!values.containsKey(column)){
                throw new IllegalArgumentException("missing column : " + column);
            }
        }
        SQLiteDatabase db = AppSQLiteOpenHelper.getInstance().getWritableDatabase();
        long rowId = db.insert(getTableName(), null, values);
        // Turns SQLite's -1 failure result into an exception, which TableManager.insert logs and
        // maps back to -1.
        if (rowId < 0) {
            throw new SQLException("fail to insert data into user table");
        }
        return rowId;
    }

    @Override
    public int delete(String whereClause, String[] whereArgs) {
        SQLiteDatabase db = AppSQLiteOpenHelper.getInstance().getWritableDatabase();
        // Returns the count of deleted rows; a null whereClause clears the table.
        return db.delete(getTableName(), whereClause, whereArgs);
    }

    @Override
    public int update(ContentValues values, String whereClause, String[] whereArgs) {
        // Returns the number of rows changed; zero means nothing matched the where clause.
        return AppSQLiteOpenHelper.getInstance().getWritableDatabase().update(getTableName(),values,whereClause,whereArgs);
    }



    @Override
    public Cursor query(String[] projection, String whereClause, String[] selectionArgs,
                        String orderBy) {
        SQLiteDatabase db = AppSQLiteOpenHelper.getInstance().getReadableDatabase();
        // The caller must close the cursor. Arguments in selectionArgs replace the ? placeholders
        // in whereClause in order.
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
        return AppSQLiteOpenHelper.TABLE_NAME_FRIEND_USER;
    }
}
