/*
 * Drives BeaconScanManager through Robolectric's shadow Bluetooth adapter. setUp gives the device
 * an ANDROID_ID, reports BLE support and switches the adapter on. sight pushes one IBEACON
 * advertisement into the registered LE scan callback, and passTime advances the main looper clock
 * to end a search window. Reports reach Listener, whose return value from onBeaconScanned decides
 * whether scanning stops. Reports do not arrive in step with the clock, so awaitResults sleeps and
 * idles the looper until the expected count arrives.
 */
package com.jalledex.beacon.scan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.jalledex.beacon.db.SQLiteManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BeaconScanManagerTest {

    /** Flags, then an iBeacon: UUID E2C56DB5-DFFB-48D2-B060-D0F5A71096E0, major 1, minor 2, -59 dBm at 1 m. */
    public static final byte[] IBEACON = {
            0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15,
            (byte) 0xE2, (byte) 0xC5, 0x6D, (byte) 0xB5, (byte) 0xDF, (byte) 0xFB, 0x48, (byte) 0xD2,
            (byte) 0xB0, 0x60, (byte) 0xD0, (byte) 0xF5, (byte) 0xA7, 0x10, (byte) 0x96, (byte) 0xE0,
            0x00, 0x01, 0x00, 0x02, (byte) 0xC5};

    static final String MAC_A = "00:11:22:33:44:55";
    static final String MAC_B = "66:77:88:99:AA:BB";

    Application app;
    BluetoothAdapter adapter;

    /**
     * Records every report and error. stopAfter is returned from onBeaconScanned: true ends
     * scanning after that report, false lets another window open.
     */
    static class Listener implements ListenerBeaconScan {
        List<ArrayList<ContentValues>> results = new ArrayList<>();
        List<Exception> errors = new ArrayList<>();
        boolean stopAfter = true;

        @Override
        public boolean onBeaconScanned(ArrayList<ContentValues> r) {
            results.add(r);
            return stopAfter;
        }

        @Override
        public void onBeaconScanError(Exception e) {
            errors.add(e);
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Gives Util.getDeviceId a value; the tests open SQLiteManager directly with the same
        // text.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-key");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    void sight(String mac, int rssi) {
        // Calls the callback that the manager registered with the adapter, as the radio would on a
        // sighting.
        LeScanCallback radio = shadowOf(adapter).getSingleLeScanCallback();
        radio.onLeScan(adapter.getRemoteDevice(mac), rssi, IBEACON);
    }

    void passTime(long millis) {
        // idleFor moves the looper clock forward and runs whatever falls due on the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void awaitResults(Listener listener, int count) throws InterruptedException {
        // Polls at most 250 times at 20 ms, about five seconds, idling the main looper each time
        // so that a posted report is delivered.
        for (int i = 0; i < 250 && listener.results.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, listener.results.size());
    }

    @Test
    public void scanReportsEachWindowAveragedUntilTheListenerStops() throws Exception {
        Listener listener = new Listener();
        listener.stopAfter = false;
        BeaconScanManager manager = new BeaconScanManager(app, listener);

        assertTrue(manager.start());
        assertTrue(manager.isScanning());
        sight(MAC_A, -60);
        sight(MAC_A, -71);
        // B's -95 is too weak for the default RSSI level, so the first report holds only A.
        sight(MAC_B, -95);
        // A reading of 0 is dropped before it is stored; the second window's average for B leaves
        // it out.
        sight(MAC_B, 0);
        passTime(2000);
        awaitResults(listener, 1);

        ArrayList<ContentValues> first = listener.results.get(0);
        assertEquals(1, first.size());
        assertEquals(MAC_A, first.get(0).getAsString("MAC_ADDRESS"));
        // -60 and -71 average -65.5, reported as -65.
        assertEquals(-65, (int) first.get(0).getAsInteger("AVG_RSSI"));
        assertEquals(1, (int) first.get(0).getAsInteger("MAJOR"));

        // false opened the next window: the radio is listening again
        assertTrue(manager.isScanning());
        listener.stopAfter = true;
        sight(MAC_B, -50);
        passTime(2000);
        awaitResults(listener, 2);

        // rows of the earlier window still count: B averages -95 and -50
        ArrayList<ContentValues> second = listener.results.get(1);
        assertEquals(2, second.size());
        assertEquals(MAC_B, second.get(1).getAsString("MAC_ADDRESS"));
        // A at -65 comes before B, whose -95 and -50 average -72.5, reported as -72.
        assertEquals(-72, (int) second.get(1).getAsInteger("AVG_RSSI"));
        // true from the listener stops scanning and removes the LE callback.
        assertFalse(manager.isScanning());
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertTrue(listener.errors.isEmpty());
    }

    @Test
    public void constructionEmptiesTheScanTablesAndRefusesDevicesWithoutBle() {
        // Plants a scan row before any manager is constructed.
        SQLiteManager db = new SQLiteManager(app, "device-key");
        ArrayList<ItemDevice> devices = new ArrayList<>();
        devices.add(new ItemDevice(adapter.getRemoteDevice(MAC_A), -60, IBEACON));
        assertTrue(db.InsertScanData(devices));
        db.Release();

        // Constructing the manager alone empties the scan history, as the reopened database shows.
        new BeaconScanManager(app, new Listener());

        db = new SQLiteManager(app, "device-key");
        assertEquals(0, db.getAverageList(-120).size());
        db.Release();

        // Without the BLE feature, the constructor throws IllegalStateException.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        assertThrows(IllegalStateException.class, () -> new BeaconScanManager(app, new Listener()));
    }

    @Test
    public void settingsAreClampedAndDriveTheFilterAndTheWindow() throws Exception {
        Listener listener = new Listener();
        // The arguments are RSSI level, search time and check time; 5, 300 and 0 are out of range
        // and clamp to -1, 500 and 1.
        BeaconScanManager manager = new BeaconScanManager(app, listener, 5, 300, 0);
        assertEquals(-1, manager.getRSSILevel());
        assertEquals(500, manager.getSearchTime());
        assertEquals(1, manager.getCheckTime());

        // These hit the other bounds: -120 for the level, 10000 for the search time and 10 for the
        // check time.
        manager.setRSSILevel(-130);
        manager.setSearchTime(20000);
        manager.setCheckTime(15);
        assertEquals(-120, manager.getRSSILevel());
        assertEquals(10000, manager.getSearchTime());
        assertEquals(10, manager.getCheckTime());

        manager.setRSSILevel(-70);
        manager.setSearchTime(3000);
        manager.setCheckTime(5);
        assertEquals(-70, manager.getRSSILevel());
        assertEquals(3000, manager.getSearchTime());
        assertEquals(5, manager.getCheckTime());

        // With a 3000 ms window, nothing is reported at 2500 ms, and the 200 ms sleep with an idle
        // shows no late report either.
        assertTrue(manager.start());
        sight(MAC_A, -65);
        sight(MAC_B, -75);
        passTime(2500);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(listener.results.isEmpty());

        // The window closes at 3000 ms, and only A at -65 passes the -70 level.
        passTime(500);
        awaitResults(listener, 1);
        assertEquals(1, listener.results.get(0).size());
        assertEquals(MAC_A, listener.results.get(0).get(0).getAsString("MAC_ADDRESS"));
    }

    @Test
    public void startFailsWhileBluetoothIsOff() {
        // With the adapter off, start returns false and scanning stays off; isEnabled follows the
        // adapter state both ways.
        shadowOf(adapter).setEnabled(false);
        BeaconScanManager manager = new BeaconScanManager(app, new Listener());

        assertFalse(BeaconScanManager.isEnabled(app));
        assertFalse(manager.start());
        assertFalse(manager.isScanning());

        shadowOf(adapter).setEnabled(true);
        assertTrue(BeaconScanManager.isEnabled(app));
    }

    @Test
    public void bluetoothSwitchedOffStopsTheScanWithAnError() {
        Listener listener = new Listener();
        BeaconScanManager manager = new BeaconScanManager(app, listener);
        assertTrue(manager.start());

        Intent turningOff = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF);
        // STATE_TURNING_OFF alone leaves the scan running.
        app.sendBroadcast(turningOff);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isScanning());

        Intent off = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
        // STATE_OFF ends the scan: the listener gets one IllegalAccessException, the LE callback
        // is removed and the state receiver is unregistered.
        app.sendBroadcast(off);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, listener.errors.size());
        assertTrue(listener.errors.get(0) instanceof IllegalAccessException);
        assertFalse(manager.isScanning());
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
    }
}
