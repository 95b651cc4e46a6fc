/*
 * Wraps the user_info table. It creates the table from the helper's statement, requires only
 * user_id on insert, and forwards delete, update and query to the shared helper's database. A
 * failed insert becomes an SQLException, which TableManager.insert converts to -1. ALL_COLUMNS
 * gives a projection of the profile fields without _id.
 */
package com.lantano.chat.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lantano.chat.db.AppSQLiteOpenHelper;

public class UserDBTable implements BaseDBTable {

    public static final String AUTHORITY = "com.lantano.app.provider.user";


    /**
     * As a projection, this order puts user_id at index 0, nick_name at 1 and mobile at 2. This
     * differs from the column order in the CREATE statement, so read cursor values by this order
     * or by name.
     */
    public static final String[] ALL_COLUMNS = new String[] {
        "user_id","nick_name","mobile","avatar","sex","address",
            "signature","backgroundImage"
    };


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(AppSQLiteOpenHelper.CREATE_TABLE_USER);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public long insert(ContentValues values) {
        // A null map becomes an empty one, so the loop reports the missing user_id.
        if (values == null)
            values = new ContentValues();
        // Only user_id is required; each profile field may be missing and is then stored as NULL.
        for (String column : new String[] {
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
        // Returns rows removed; a null whereClause removes every stored user.
        return db.delete(getTableName(), whereClause, whereArgs);
    }

    @Override
    public int update(ContentValues values, String whereClause, String[] whereArgs) {
        // Returns rows changed; zero means no row matched.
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
        return AppSQLiteOpenHelper.TABLE_NAME_USER;
    }
}
