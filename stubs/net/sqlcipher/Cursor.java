/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.Cursor (see database/SQLiteDatabase): an
 * android.database.Cursor over the result of Android's own SQLite.
 */
package net.sqlcipher;

import android.database.CursorWrapper;

public class Cursor extends CursorWrapper {

    public Cursor(android.database.Cursor cursor) {
        super(cursor);
    }
}
