/*
 * Contract that each table class fulfils so TableManager can create, upgrade, insert, delete,
 * update and query it by table name. Implementations fetch the shared helper's database
 * themselves, so callers supply only values, clauses and arguments.
 */
package com.lantano.chat.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public interface BaseDBTable {

    int getVersion();
    void onCreate(SQLiteDatabase db);
    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);


    long insert(ContentValues values);
    int delete(String whereClause, String[] whereArgs);
    int update(ContentValues values, String whereClause, String[] whereArgs);
    Cursor query(String[] projection, String whereClause, String[] selectionArgs,
                 String orderBy);
    String getTableName();
}
