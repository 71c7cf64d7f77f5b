/*
 * Callback for being told that the Bluetooth adapter has switched off.
 */
package com.jalledex.beacon.util;

public interface ListenerBluetoothState {
    public void onBluetoothDisconnected();
}
