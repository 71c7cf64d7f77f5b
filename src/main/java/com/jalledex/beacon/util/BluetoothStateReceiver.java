/*
 * Watches system broadcasts of Bluetooth adapter state and tells a ListenerBluetoothState when the
 * adapter turns off. The constructor registers the receiver on the given context, so unregister
 * must later be called once to detach it from that same context.
 */
package com.jalledex.beacon.util;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BluetoothStateReceiver extends BroadcastReceiver {
    private Context context = null;

    private ListenerBluetoothState listener = null;

    public BluetoothStateReceiver(Context context, ListenerBluetoothState listener) {
        this.listener = listener;
        this.context = context;
        this.context.registerReceiver(this, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // A missing extra yields -1, which matches no case, so such a broadcast is ignored.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            switch (state) {
                // Only STATE_OFF reaches the listener; STATE_ON and the turning states pass with
                // no action.
                case BluetoothAdapter.STATE_OFF:
                    if (this.listener != null) {
                        listener.onBluetoothDisconnected();
                    }
                    break;
            }
        }
    }
}
