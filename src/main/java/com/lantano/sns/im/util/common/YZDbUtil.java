/*
 * Reads the cursor's current row by column name instead of by index.
 */
package com.lantano.sns.im.util.common;

import android.database.Cursor;

/**
 * Cursor取值工具。按列名取值，列不存在时返回null或0。
 */
public class YZDbUtil {

    public static String getString(Cursor cursor, String column) {
        // getColumnIndex gives -1 for an unknown name, which maps to null here and to 0 in the
        // number readers.
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    public static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getInt(index);
    }

    public static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0L : cursor.getLong(index);
    }
}
