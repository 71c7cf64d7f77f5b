/*
 * Checks how ItemDevice turns one sighting into a row of beacon information and a row of scan
 * data, and that a Parcel round trip keeps both. A sighting is a Bluetooth device, an RSSI and a
 * raw scan record. It also pins the fallback values for records with missing fields and the null
 * rows for an unusable record or a null device.
 */
package com.jalledex.beacon.scan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.os.Parcel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemDeviceTest {

    static final byte[] FLAGS_ONLY = {0x02, 0x01, 0x06};

    final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");

    @Test
    public void sightingBecomesRowsAndSurvivesAParcel() {
        // Appends a complete-local-name structure (length 5, type 0x09, "Beac") after the iBeacon
        // record.
        byte[] named = Arrays.copyOf(BeaconScanManagerTest.IBEACON, BeaconScanManagerTest.IBEACON.length + 6);
        System.arraycopy(new byte[] {0x05, 0x09, 'B', 'e', 'a', 'c'}, 0, named, BeaconScanManagerTest.IBEACON.length, 6);
        ItemDevice item = new ItemDevice(device, -79, named);

        ContentValues info = item.getInfoContentValues();
        assertEquals("00:11:22:33:44:55", info.getAsString("MAC_ADDRESS"));
        assertEquals(0x4C, (int) info.getAsInteger("COMPANY_ID"));
        assertEquals("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0", info.getAsString("UUID"));
        assertEquals(1, (int) info.getAsInteger("MAJOR"));
        assertEquals(2, (int) info.getAsInteger("MINOR"));
        assertEquals(-59, (int) info.getAsInteger("RSSIAt1M"));
        assertEquals("Beac", info.getAsString("NAME"));
        assertArrayEquals(named, info.getAsByteArray("SCAN_RECORD"));

        // -79 measured against -59 at 1 m gives 10^((-59 + 79) / 20) = 10^1 = 10 m.
        ContentValues scan = item.getScanContentValues(-59);
        assertEquals(-79, (int) scan.getAsInteger("RSSI_POWER"));
        assertEquals(10.0, scan.getAsDouble("DISTANCE"), 1e-9);
        // REFRESH_TIME is the sighting time as yyyy-MM-dd HH:mm:ss.SSS text.
        assertTrue(scan.getAsString("REFRESH_TIME").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));

        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ItemDevice copy = ItemDevice.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The round trip keeps RSSI, distance and refresh time exactly, so the two scan rows
        // compare equal.
        assertEquals(scan, copy.getScanContentValues(-59));
        assertArrayEquals(named, copy.getInfoContentValues().getAsByteArray("SCAN_RECORD"));
    }

    @Test
    public void missingFieldsFallBack() {
        // A flags-only record gives no RSSI at 1 m, so the distance falls back to -1.
        assertEquals(-1, (int) new ItemDevice(device, -59, FLAGS_ONLY).getScanContentValues(0).getAsInteger("DISTANCE"));

        ContentValues bare = new ItemDevice(device, -60, FLAGS_ONLY).getInfoContentValues();
        // Missing company, major and minor read -1, while UUID and RSSIAt1M are left out and NAME
        // is present but null.
        assertEquals(-1, (int) bare.getAsInteger("COMPANY_ID"));
        assertEquals(-1, (int) bare.getAsInteger("MAJOR"));
        assertEquals(-1, (int) bare.getAsInteger("MINOR"));
        assertFalse(bare.containsKey("UUID"));
        assertFalse(bare.containsKey("RSSIAt1M"));
        assertTrue(bare.containsKey("NAME"));
        assertNull(bare.getAsString("NAME"));

        // the device's own name wins over the advertised one
        shadowOf(device).setName("Own");
        byte[] named = {0x05, 0x09, 'B', 'e', 'a', 'c'};
        assertEquals("Own", new ItemDevice(device, -60, named).getInfoContentValues().getAsString("NAME"));

        // A flags structure with no data byte, or a null device, yields null rows.
        assertNull(new ItemDevice(device, -60, new byte[] {0x01, 0x01}).getInfoContentValues());
        assertNull(new ItemDevice(null, -60, FLAGS_ONLY).getInfoContentValues());
        assertNull(new ItemDevice(null, -60, FLAGS_ONLY).getScanContentValues(-59));
    }
}
