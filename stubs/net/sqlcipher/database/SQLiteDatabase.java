/*
 * Stand-in for SQLCipher for Android (net.zetetic:android-database-sqlcipher), whose native library
 * loads on Android devices only. It does not encrypt and does not apply the key: every call is
 * handed to Android's own android.database.sqlite.SQLiteDatabase. Only the members this library
 * calls are here; an app on a device links the real SQLCipher instead.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import java.io.File;

import net.sqlcipher.Cursor;

public class SQLiteDatabase {

    private final android.database.sqlite.SQLiteDatabase database;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Android's SQLite is part of the platform, so there is nothing to load.
     */
    public static void loadLibs(Context context) {
    }

    /**
     * @param key ignored: the file is not encrypted
     */
    public static SQLiteDatabase openOrCreateDatabase(File file, String key, CursorFactory factory) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, factory));
    }

    public static int releaseMemory() {
        return android.database.sqlite.SQLiteDatabase.releaseMemory();
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return new Cursor(database.rawQuery(sql, selectionArgs));
    }

    public android.database.Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                                         String groupBy, String having, String orderBy) {
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return database.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    public boolean isOpen() {
        return database.isOpen();
    }

    public void close() {
        database.close();
    }
}
