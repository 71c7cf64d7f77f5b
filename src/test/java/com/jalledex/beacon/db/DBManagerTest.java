/*
 * Checks under Robolectric that DBManager creates its database file holding the BEACON_INFO,
 * BEACON_SCAN and DATA tables. A second CreateTables call and a second close must do no harm. A
 * row written before closing must be read back exactly once by a new manager opened on the same
 * file.
 */
package com.jalledex.beacon.db;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    @Test
    public void databaseFileHoldsTheThreeTablesAcrossOpens() {
        Application app = RuntimeEnvironment.getApplication();
        DBManager manager = new DBManager(app, "key");
        assertTrue(app.getDatabasePath(DBManager.DB_FILE).exists());

        ArrayList<String> tables = new ArrayList<>();
        // containsAll is used, not equality, because sqlite_master can list more tables than these
        // three.
        Cursor cursor = manager.getDatabase().rawQuery("select name from sqlite_master where type = ? order by name", new String[] {"table"});
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        assertTrue(tables.containsAll(java.util.Arrays.asList("BEACON_INFO", "BEACON_SCAN", "DATA")));

        ContentValues row = new ContentValues();
        row.put("MAC_ADDRESS", "00:11:22:33:44:55");
        row.put(DBManager.DATA_PW, "1111");
        manager.getDatabase().insert(DBManager.DATA_TBL_NAME, null, row);
        // Running CreateTables on an existing file must keep the inserted row; the count of 1
        // checked later proves it was neither dropped nor duplicated.
        manager.CreateTables();
        manager.close();
        // close leaves getDatabase returning null, and calling close again must not throw.
        assertNull(manager.getDatabase());
        manager.close();

        manager = new DBManager(app, "key");
        cursor = manager.getDatabase().rawQuery("select PASSWORD from DATA", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("1111", cursor.getString(0));
        assertEquals(1, cursor.getCount());
        cursor.close();
        manager.close();
    }
}
