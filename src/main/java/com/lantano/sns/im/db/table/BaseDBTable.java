/*
 * Abstract base for per-table handlers: each subclass creates its own table and indexes, reports a
 * schema version, runs its migrations, and serves query, insert, delete and update calls addressed
 * by content URIs. Implementing BaseColumns gives every subclass the _ID column name.
 */
package com.lantano.sns.im.db.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.lantano.sns.im.core.YYIMChat;

public abstract class BaseDBTable implements android.provider.BaseColumns {

    /**
     * Each handler reads the application context from the YYIMChat singleton instead of storing
     * one.
     */
    Context getContext() {
        return YYIMChat.getInstance().getAppContext();
    }

    abstract void onCreate(SQLiteDatabase db);

    abstract int getDbVersion();

    abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    abstract Cursor query(Uri uri, String[] projection, String selection,
                          String[] selectionArgs, String sortOrder);


    abstract Uri insert(Uri uri, ContentValues values);
    abstract int delete(Uri uri, String where, String[] whereArgs);
    abstract int update(Uri uri, ContentValues values, String where, String[] whereArgs);
}
