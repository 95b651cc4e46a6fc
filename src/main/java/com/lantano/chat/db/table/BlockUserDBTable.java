/*
 * Wraps the block_user table. It creates the table from the helper's statement and turns insert,
 * delete, update and query into SQLiteDatabase calls on the shared helper. Insert first demands
 * the user_id, block_user_id and type keys, throwing IllegalArgumentException when one is absent.
 * A negative row id from SQLite becomes an SQLException. Static helpers give table-qualified
 * column names and the data-column projection.
 */
package com.lantano.chat.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lantano.chat.db.AppSQLiteOpenHelper;

public class BlockUserDBTable implements BaseDBTable {

    public static final String AUTHORITY = "com.lantano.app.provider.user.block";



    /**
     * Prefixes the table name: column("type") gives "block_user.type". This keeps a name
     * unambiguous when a joined query reaches another table that also has user_id.
     */
    public static String column(String column){
        return AppSQLiteOpenHelper.TABLE_NAME_BLOCK_USER + "." +column;
    }
    /**
     * Projection of the three data columns without _id, so cursor index 0 is user_id and index 2
     * is type.
     */
    public static final String[] ALL_COLUMNS = new String[] {
            "user_id","block_user_id","type"
    };

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(AppSQLiteOpenHelper.CREATE_TABLE_BLOCK_USER);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public long insert(ContentValues values) {
        // A null map is replaced by an empty one, so the check below reports the first missing
        // column by name instead of throwing NullPointerException.
        if (values == null)
            values = new ContentValues();
        for (String column : new String[] {
                "user_id","block_user_id","type"
        })
        {
            // containsKey is true even for a key whose value is null, so a present-but-null column
            // passes.
            if (!values.containsKey(column)){
                throw new IllegalArgumentException("missing column : " + column);
            }
        }
        SQLiteDatabase db = AppSQLiteOpenHelper.getInstance().getWritableDatabase();
        long rowId = db.insert(getTableName(), null, values);
        // SQLiteDatabase.insert reports failure as -1 instead of throwing. Converting it to an
        // exception lets TableManager.insert catch it and return -1.
        if (rowId < 0) {
            throw new SQLException("fail to insert data into user table");
        }
        return rowId;
    }

    @Override
    public int delete(String whereClause, String[] whereArgs) {
        SQLiteDatabase db = AppSQLiteOpenHelper.getInstance().getWritableDatabase();
        // Returns the number of rows removed; a null whereClause removes every row.
        return db.delete(getTableName(), whereClause, whereArgs);
    }

    @Override
    public int update(ContentValues values, String whereClause, String[] whereArgs) {
        return AppSQLiteOpenHelper.getInstance().getWritableDatabase().update(getTableName(),values,whereClause,whereArgs);
    }



    @Override
    public Cursor query(String[] projection, String whereClause, String[] selectionArgs,
                        String orderBy) {
        SQLiteDatabase db = AppSQLiteOpenHelper.getInstance().getReadableDatabase();
        // The caller owns the returned cursor and must close it; no grouping or having clause is
        // applied.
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
        return AppSQLiteOpenHelper.TABLE_NAME_BLOCK_USER;
    }
}
