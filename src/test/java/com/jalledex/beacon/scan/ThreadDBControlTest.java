/*
 * Runs single ThreadDBControl passes with a listener that records each result and the looper it
 * arrived on. A pass reports the given sightings filtered at the RSSI level and posts the rows to
 * the looper of the thread that started it. Nothing is delivered until the main looper is idled,
 * and a stop before that delivery means no report at all.
 */
package com.jalledex.beacon.scan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThreadDBControlTest {

    final Application app = RuntimeEnvironment.getApplication();

    final List<ArrayList<ContentValues>> results = new ArrayList<>();
    final List<Looper> loopers = new ArrayList<>();

    final ListenerDBControl listener = r -> {
        results.add(r);
        loopers.add(Looper.myLooper());
    };

    ThreadDBControl run(ArrayList<ItemDevice> devices) throws InterruptedException {
        // -70 is the RSSI level: the -60 sighting passes and the -80 one does not.
        ThreadDBControl thread = new ThreadDBControl(app, "key", listener, devices, -70, 6);
        thread.StartThread();
        // join waits for the single pass to finish, after which the thread must be dead.
        thread.join(5000);
        assertFalse(thread.isAlive());
        return thread;
    }

    @Test
    public void onePassReportsOnTheStartingLooper() throws Exception {
        ArrayList<ItemDevice> devices = new ArrayList<>();
        devices.add(new ItemDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), -60, BeaconScanManagerTest.IBEACON));
        devices.add(new ItemDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:77:88:99:AA:BB"), -80, BeaconScanManagerTest.IBEACON));

        ThreadDBControl thread = run(devices);
        // Nothing has arrived yet, because the result is posted instead of delivered from the
        // worker thread.
        assertTrue(results.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertEquals(Looper.getMainLooper(), loopers.get(0));
        assertEquals(1, results.get(0).size());
        assertEquals("00:11:22:33:44:55", results.get(0).get(0).getAsString("MAC_ADDRESS"));
        thread.StopThread();
    }

    @Test
    public void stoppedPassNeverReportsAndFailedPassReportsNull() throws Exception {
        // StopThread after the pass but before idling keeps the posted report from reaching the
        // listener.
        run(new ArrayList<>()).StopThread();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());

        // A null context makes the pass fail, and the listener receives null instead of rows.
        ThreadDBControl failing = new ThreadDBControl(null, "key", listener, new ArrayList<>(), -70, 6);
        failing.StartThread();
        failing.join(5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertNull(results.get(0));
    }
}
