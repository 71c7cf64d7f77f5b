/*
 * Exercises SQLiteManager on a Robolectric database; each test gets a manager from setUp, opened
 * with a key, and tearDown releases it. Sightings are built as ItemDevice objects from a remote
 * device, an RSSI and a scan record, and registrations are built as MAC and password rows. The
 * tests cover password upserts, averaging, level filtering and ordering of scan history, pruning
 * by age, and the refusals of a stopped or released manager.
 */
package com.jalledex.beacon.db;

import static org.junit.Assert.*;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.os.Parcel;

import com.jalledex.beacon.scan.BeaconScanManagerTest;
import com.jalledex.beacon.scan.ItemDevice;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SQLiteManagerTest {

    static final String MAC_A = "00:11:22:33:44:55";
    static final String MAC_B = "66:77:88:99:AA:BB";
    static final String MAC_C = "CC:CC:CC:CC:CC:CC";
    static final String MAC_D = "DD:DD:DD:DD:DD:DD";

    Application app;
    SQLiteManager db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = new SQLiteManager(app, "key");
    }

    @After
    public void tearDown() {
        db.Release();
    }

    /**
     * A sighting stamped with the current time, which DeleteOldData leaves in place.
     */
    static ItemDevice sighting(String mac, int rssi, byte[] record) {
        return new ItemDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac), rssi, record);
    }

    /** A sighting made at the given time, rebuilt the way a Parcel brings it. */
    static ItemDevice sightingAt(String mac, int rssi, String time) {
        // Fields go in the order ItemDevice.CREATOR reads them: device, RSSI, scan record, then
        // the time text. The time lets a test plant a sighting in the past, which the
        // three-argument constructor has no way to take.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac), 0);
        parcel.writeInt(rssi);
        parcel.writeByteArray(BeaconScanManagerTest.IBEACON);
        parcel.writeString(time);
        // Rewind so CREATOR reads from the first field instead of from the end.
        parcel.setDataPosition(0);
        ItemDevice device = ItemDevice.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return device;
    }

    static ContentValues registered(String mac, String password) {
        ContentValues values = new ContentValues();
        values.put("MAC_ADDRESS", mac);
        values.put("PASSWORD", password);
        return values;
    }

    @Test
    public void registeredBeaconsKeepOneRowEach() {
        // The null entry is skipped without failing the insert. The second insert for MAC_A
        // replaces its password instead of adding a row.
        assertTrue(db.InsertBeaconData(new ArrayList<>(Arrays.asList(registered(MAC_A, "1111"), null, registered(MAC_B, "2222")))));
        assertTrue(db.InsertBeaconData(new ArrayList<>(Arrays.asList(registered(MAC_A, "3333")))));

        assertEquals("3333", db.getBeaconPWD(MAC_A));
        assertEquals("2222", db.getBeaconPWD(MAC_B));
        assertNull(db.getBeaconPWD(MAC_C));

        // InitializeBeaconDataTable empties the registrations, after which B can be registered
        // afresh.
        assertTrue(db.InitializeBeaconDataTable());
        assertNull(db.getBeaconPWD(MAC_B));
        assertTrue(db.InsertBeaconData(new ArrayList<>(Arrays.asList(registered(MAC_B, "4444")))));
        assertEquals("4444", db.getBeaconPWD(MAC_B));
    }

    @Test
    public void scanHistoryIsAveragedFilteredAndPruned() {
        ArrayList<ItemDevice> devices = new ArrayList<>(Arrays.asList(
                sighting(MAC_A, -60, BeaconScanManagerTest.IBEACON),
                sighting(MAC_A, -71, BeaconScanManagerTest.IBEACON),
                sighting(MAC_B, -80, BeaconScanManagerTest.IBEACON),
                sighting(MAC_C, -40, new byte[] {0x01, 0x01}),
                sighting(MAC_D, -50, new byte[] {0x02, 0x01, 0x06}),
                sightingAt(MAC_C, -30, "2000-01-01 00:00:00.000")));
        // The pruning below shows that C's sighting with the two-byte record leaves no scan row,
        // so C rests only on the row planted in 2000.
        assertTrue(db.InsertScanData(devices));

        ArrayList<ContentValues> all = db.getAverageList(-120);
        // Rows come strongest average first: C -30, D -50, A -65, B -80.
        assertEquals(Arrays.asList(MAC_C, MAC_D, MAC_A, MAC_B), macs(all));
        ContentValues a = all.get(2);
        // -60 and -71 average -65.5, read back as the integer -65.
        assertEquals(-65, (int) a.getAsInteger("AVG_RSSI"));
        // distances 1.12 m and 3.98 m average 2.55 m
        assertEquals(2, (int) a.getAsInteger("AVG_DISTANCE"));
        assertEquals("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0", a.getAsString("UUID"));
        assertArrayEquals(BeaconScanManagerTest.IBEACON, a.getAsByteArray("SCAN_RECORD"));
        // D's flags-only record carries no RSSI at 1 m, so its distance falls back to -1.
        assertEquals(-1, (int) all.get(1).getAsInteger("AVG_DISTANCE"));

        // At -70, B's -80 drops out while A's -65 stays.
        assertEquals(Arrays.asList(MAC_C, MAC_D, MAC_A), macs(db.getAverageList(-70)));
        assertEquals(Arrays.asList(MAC_C, MAC_D, MAC_A, MAC_B), macs(db.getLatestList(-120)));
        // At -55, only C and D pass, because both of A's readings are weaker.
        assertEquals(Arrays.asList(MAC_C, MAC_D), macs(db.getLatestList(-55)));

        // DeleteOldData(10) removes only the row dated 2000, so C disappears while the fresh rows
        // stay.
        assertTrue(db.DeleteOldData(10));
        assertEquals(Arrays.asList(MAC_D, MAC_A, MAC_B), macs(db.getAverageList(-120)));

        // InitializeScanTable empties the history behind both lists.
        assertTrue(db.InitializeScanTable());
        assertTrue(db.getAverageList(-120).isEmpty());
        assertTrue(db.getLatestList(-120).isEmpty());
    }

    @Test
    public void stoppedOrReleasedManagerTouchesNothing() {
        assertTrue(db.InsertBeaconData(new ArrayList<>(Arrays.asList(registered(MAC_A, "1111")))));
        assertTrue(db.InsertScanData(new ArrayList<>(Arrays.asList(sighting(MAC_A, -60, BeaconScanManagerTest.IBEACON)))));

        // After Stop, every call refuses: writes, deletes and resets return false and reads return
        // null. The data written earlier survives, as the reopened manager shows.
        db.Stop();
        assertFalse(db.InsertScanData(new ArrayList<>(Arrays.asList(sighting(MAC_B, -60, BeaconScanManagerTest.IBEACON)))));
        assertFalse(db.InsertBeaconData(new ArrayList<>(Arrays.asList(registered(MAC_A, "2222")))));
        assertFalse(db.DeleteOldData(0));
        assertFalse(db.InitializeScanTable());
        assertFalse(db.InitializeBeaconDataTable());
        assertNull(db.getAverageList(-120));
        assertNull(db.getLatestList(-120));
        assertNull(db.getBeaconPWD(MAC_A));
        db.Release();

        db = new SQLiteManager(app, "key");
        assertEquals(Arrays.asList(MAC_A), macs(db.getAverageList(-120)));
        assertEquals("1111", db.getBeaconPWD(MAC_A));
        // A released manager refuses like a stopped one, and the second Release from tearDown must
        // not throw.
        db.Release();
        assertFalse(db.InsertScanData(new ArrayList<>()));
        assertNull(db.getAverageList(-120));
        assertNull(db.getBeaconPWD(MAC_A));
    }

    /**
     * Reduces rows to their MAC addresses in list order, so assertions check ordering as well as
     * membership.
     */
    static ArrayList<String> macs(ArrayList<ContentValues> rows) {
        ArrayList<String> result = new ArrayList<>();
        for (ContentValues row : rows) {
            result.add(row.getAsString("MAC_ADDRESS"));
        }
        return result;
    }
}
