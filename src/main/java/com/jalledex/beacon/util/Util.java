package com.jalledex.beacon.util;

import android.content.Context;
import android.provider.Settings;

import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.UUID;

/**
 * Hex text, UUID text, the device id and the distance estimate.
 */
public class Util {

    /**
     * @return two upper-case hex digits
     */
    public static String toHexString(byte value) {
        return String.format("%02X", value & 0xFF);
    }

    /**
     * @return two upper-case hex digits a byte, no separators: {0x00, 0x4C} gives "004C"
     */
    public static String toHexString(byte[] values) {
        StringBuilder builder = new StringBuilder();
        for (byte value : values) {
            builder.append(toHexString(value));
        }
        return builder.toString();
    }

    /**
     * @param values 16 bytes, in order
     * @return upper-case UUID text in the 8-4-4-4-12 layout
     */
    public static String getUUID(byte[] values) {
        ByteBuffer buffer = ByteBuffer.wrap(values);
        return new UUID(buffer.getLong(), buffer.getLong()).toString().toUpperCase(Locale.US);
    }

    /**
     * @return Settings.Secure.ANDROID_ID, the same on every call
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Log-distance path loss in free space (exponent 2).
     * @return metres: 1 when rssi equals rssiAt1M, more as rssi weakens
     */
    public static double getDistance(int rssi, int rssiAt1M) {
        return Math.pow(10.0, (rssiAt1M - rssi) / 20.0);
    }
}
