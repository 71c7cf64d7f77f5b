/*
 * Feeds hand-built advertising records to ADRecordParser and checks both the JSON it fills in
 * mResultObject and the labelled text its toString prints. Each structure is a length byte that
 * counts the type byte plus the data, then the type, then the data. structParser returns false
 * when a structure fails but keeps walking, and it stops at a zero length or at a length that runs
 * past the end. The tests cover iBeacon manufacturer data, other company bytes, a service-data
 * layout, and a set of GAP types including unknown ones.
 */
package com.jalledex.beacon.parser;

import static org.junit.Assert.*;

import com.jalledex.beacon.scan.BeaconScanManagerTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ADRecordParserTest {

    /**
     * Lets a test write bytes as ints and chars without casts; each value keeps only its low eight
     * bits.
     */
    static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    /**
     * Runs structParser once, asserts its return value, and hands back the parser so the test can
     * read mResultObject and toString.
     */
    static ADRecordParser parse(byte[] record, boolean expected) {
        ADRecordParser parser = new ADRecordParser();
        assertEquals(expected, parser.structParser(record));
        return parser;
    }

    @Test
    public void iBeaconRecordIsParsedAndPrinted() throws Exception {
        ADRecordParser parser = parse(BeaconScanManagerTest.IBEACON, true);
        JSONObject result = parser.mResultObject;

        // The flags byte 0x06 is binary 110, so only bits 1 and 2 are true, and each bit gets its
        // own boolean.
        assertFalse(result.getBoolean("GAP_KEY_FLAG_BIT_4"));
        assertFalse(result.getBoolean("GAP_KEY_FLAG_BIT_3"));
        assertTrue(result.getBoolean("GAP_KEY_FLAG_BIT_2"));
        assertTrue(result.getBoolean("GAP_KEY_FLAG_BIT_1"));
        assertFalse(result.getBoolean("GAP_KEY_FLAG_BIT_0"));
        // The company bytes 0x4C, 0x00 are read little-endian, giving 0x004C.
        assertEquals(0x4C, result.getInt("COMPANY_ID"));
        // The byte after the company id is kept as two-digit hex text.
        assertEquals("02", result.getString("BLE_TYPE"));
        assertEquals("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0", result.getString("UUID"));
        assertEquals(1, result.getInt("MAJOR"));
        assertEquals(2, result.getInt("MINOR"));
        // 0xC5 is -59 as a signed byte.
        assertEquals(-59, result.getInt("RSSIAt1M"));

        String text = parser.toString();
        // toString writes each value in brackets and ends each line with \r\n, so these labels
        // must match character for character.
        assertTrue(text.contains("BR/EDR Not Supported : [true]\r\n"));
        assertTrue(text.contains("Proximitty UUID : [E2C56DB5-DFFB-48D2-B060-D0F5A71096E0]\r\n"));
        assertTrue(text.contains("Major : [1]\r\nMinor : [2]\r\nRSSI At 1M : [-59]\r\n"));
    }

    @Test
    public void manufacturerDataDependsOnTheCompanyBytes() throws Exception {
        // Here 0x00, 0x4C also ends as company 0x4C. The bytes after it are kept as hex, and with
        // no iBeacon layout MAJOR stays -1 and no UUID is set.
        JSONObject apple = parse(bytes(0x05, 0xFF, 0x00, 0x4C, 0xAA, 0xBB), true).mResultObject;
        assertEquals(0x4C, apple.getInt("COMPANY_ID"));
        assertEquals("AABB", apple.getString("GAP_MANUFACTURER_SPECIFIC_DATA"));
        assertEquals(-1, apple.getInt("MAJOR"));
        assertFalse(apple.has("UUID"));

        // For company 0x75, the next byte becomes BLE_TYPE and the rest is printed as manufacturer
        // data with a 0x prefix.
        ADRecordParser sensor = parse(bytes(0x06, 0xFF, 0x00, 0x75, 0x03, 0x11, 0x22), true);
        assertEquals(0x75, sensor.mResultObject.getInt("COMPANY_ID"));
        assertEquals("03", sensor.mResultObject.getString("BLE_TYPE"));
        assertTrue(sensor.toString().contains("Manufacturer Specific Data : [0x1122]\r\n"));

        // An unlisted pair is read little-endian, so 0x01, 0x02 gives 0x0201, and no manufacturer
        // data is kept.
        JSONObject other = parse(bytes(0x04, 0xFF, 0x01, 0x02, 0x03), true).mResultObject;
        assertEquals(0x0201, other.getInt("COMPANY_ID"));
        assertFalse(other.has("GAP_MANUFACTURER_SPECIFIC_DATA"));

        // 0x80, negative as a signed byte, leaves COMPANY_ID unset, while RSSIAt1M reads 0.
        JSONObject negative = parse(bytes(0x03, 0xFF, 0x00, 0x80), true).mResultObject;
        assertFalse(negative.has("COMPANY_ID"));
        assertEquals(0, negative.getInt("RSSIAt1M"));

        // an iBeacon whose length runs past its data
        JSONObject cut = parse(bytes(0x06, 0xFF, 0x4C, 0x00, 0x02, 0x15, 0x00), false).mResultObject;
        // The structure holds only five data bytes, too few for the UUID, major and minor, so the
        // parse fails and MAJOR is never set.
        assertFalse(cut.has("MAJOR"));
    }

    @Test
    public void serviceDataFieldsFollowTheByteCount() throws Exception {
        // Traced layout: 0x0F, 0x18 read little-endian as UUID 180F, model byte 0x01 as BU200,
        // five product characters, 0xC5 as -59, 0xE8, 0x03 little-endian as 1000, 0x64 as 100,
        // then status 1.
        ADRecordParser full = parse(bytes(0x0E, 0x16, 0x0F, 0x18, 0x01, 'A', 'B', 'C', 'D', 'E', 0xC5, 0xE8, 0x03, 0x64, 0x01), true);
        JSONObject result = full.mResultObject;
        assertEquals("180F", result.getString("SERVICE_DATA_UUID"));
        assertEquals("BU200", result.getString("SERVICE_DATA_MODEL"));
        assertEquals("ABCDE", result.getString("SERVICE_DATA_PRODUCT"));
        assertEquals(-59, result.getInt("RF_TX_POWER"));
        assertEquals(1000, result.getInt("ADVERTISING_PERIOD"));
        assertEquals(100, result.getInt("SERVICE_DATA_BATTERY"));
        assertEquals(1, result.getInt("DEVICE_STATUS"));
        assertTrue(full.toString().contains("Service Data UUID : [0x180F]\r\nModel : [BU200]\r\nProduct : [ABCDE]\r\n"));

        // With one byte after the model, no product is read; model 0x07 shows as "07", while 0xFF
        // below shows UNKNOWN.
        JSONObject shortTail = parse(bytes(0x05, 0x16, 0x0F, 0x18, 0x07, 0xAA), true).mResultObject;
        assertEquals("07", shortTail.getString("SERVICE_DATA_MODEL"));
        assertFalse(shortTail.has("SERVICE_DATA_PRODUCT"));

        assertEquals("BU300", parse(bytes(0x04, 0x16, 0x0F, 0x18, 0x02), true).mResultObject.getString("SERVICE_DATA_MODEL"));
        assertEquals("UNKNOWN", parse(bytes(0x04, 0x16, 0x0F, 0x18, 0xFF), true).mResultObject.getString("SERVICE_DATA_MODEL"));
        // Service data with a single data byte cannot hold a UUID, so the structure fails and sets
        // nothing.
        assertFalse(parse(bytes(0x02, 0x16, 0x0F), false).mResultObject.has("SERVICE_DATA_UUID"));
    }

    @Test
    public void structuresAreWalkedUntilZeroLengthOrTheEnd() throws Exception {
        // Traced walk: type 0x0A with 0xF4 gives -12, and type 0x03 gives the 16-bit UUID 180F.
        // Type 0x09 gives the name "Beac". Types 0x0B and 0x0C are unknown, so their type and data
        // bytes are joined under UNKNOWN_VALUE. The zero length ends the walk, so the flags after
        // it are never read.
        ADRecordParser parser = parse(bytes(
                0x02, 0x0A, 0xF4,
                0x03, 0x03, 0x0F, 0x18,
                0x05, 0x09, 'B', 'e', 'a', 'c',
                0x02, 0x0B, 0xAA,
                0x02, 0x0C, 0xBB,
                0x00, 0x02, 0x01, 0x06), true);
        JSONObject result = parser.mResultObject;
        assertEquals(-12, result.getInt("GAP_KEY_TX_POWER_LEVEL"));
        assertEquals("180F", result.getString("GAP_KEY_COMPLETE_LIST_OF_16_BIT_SERVICE_CLASS_UUIDS"));
        assertEquals("Beac", result.getString("GAP_KEY_COMPLETE_LOCAL_NAME"));
        assertEquals("0BAA0CBB", result.getString("UNKNOWN_VALUE"));
        assertFalse(result.has("GAP_KEY_FLAG_BIT_1"));
        String text = parser.toString();
        assertTrue(text.contains("TX Power Level : [-12]\r\n"));
        assertTrue(text.contains("Complete Local Name : [Beac]\r\n"));
        assertTrue(text.contains("Unknown value : [0x0BAA0CBB]\r\n"));

        // an incomplete list of 128-bit UUIDs keeps all sixteen bytes
        JSONObject uuid128 = parse(bytes(0x11, 0x06, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15), true).mResultObject;
        // The sixteen bytes are written in record order as plain hex, not in UUID layout.
        assertEquals("000102030405060708090A0B0C0D0E0F", uuid128.getString("GAP_KEY_INCOMPLETE_LIST_OF_128_BIT_SERVICE_CLASS_UUIDS"));

        // a length past the end stops the walk and keeps what came before
        JSONObject overrun = parse(bytes(0x02, 0x0A, 0xF4, 0x05, 0x09, 'A'), true).mResultObject;
        assertTrue(overrun.has("GAP_KEY_TX_POWER_LEVEL"));
        assertFalse(overrun.has("GAP_KEY_COMPLETE_LOCAL_NAME"));

        // failed structures make the result false and the walk goes on
        JSONObject failed = parse(bytes(0x01, 0x01, 0x02, 0x03, 0x0F, 0x02, 0x0A, 0xF4), false).mResultObject;
        assertFalse(failed.has("GAP_KEY_FLAG_BIT_0"));
        assertFalse(failed.has("GAP_KEY_COMPLETE_LIST_OF_16_BIT_SERVICE_CLASS_UUIDS"));
        assertTrue(failed.has("GAP_KEY_TX_POWER_LEVEL"));
    }
}
