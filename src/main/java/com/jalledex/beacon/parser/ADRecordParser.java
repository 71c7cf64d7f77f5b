/*
 * Decodes a Bluetooth LE advertising record, a run of length-prefixed structures each tagged with
 * a one-byte type, into keys of a single JSONObject, and renders that object as a labelled text
 * report. structParser walks the structures and picks a handler for each type. Most types go
 * straight in as hex or text. Flags go to ADFlagParser, manufacturer data to IBeaconDataParser,
 * 16-bit service data to parseServiceData and the complete 16-bit UUID list to putUuid16.
 * mResultObject is the only state that every step writes and toString reads, so the report
 * reflects whatever structParser calls came before it.
 */
package com.jalledex.beacon.parser;

import com.jalledex.beacon.util.Logger;
import com.jalledex.beacon.util.Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONObject;

/**
 * Use a fresh instance per record to keep results apart: each structParser call writes into the
 * same mResultObject, and keys from an earlier call survive into the next one.
 */
public class ADRecordParser {
    
    /**
     * Public so callers can read the parsed keys directly. Values are hex strings, text, booleans
     * or numbers depending on the structure type. A repeated structure type replaces its earlier
     * value, except UNKNOWN_VALUE, which grows by appending.
     */
    public JSONObject      mResultObject;
    
    /**
     * Holds the parser built for the most recent flags structure. It is null until one is seen and
     * is replaced by each further flags structure.
     */
    private ADFlagParser      flagParser;
    /**
     * Holds the parser built for the most recent manufacturer-specific structure. It is null until
     * one is seen and is replaced by each further one.
     */
    private IBeaconDataParser beaconParser;
    
    
    public ADRecordParser() {
        
        mResultObject = new JSONObject();
        
        flagParser    = null;
        beaconParser  = null;
    }

    /**
     * Returns false when a flags, complete 16-bit UUID list, 16-bit service data or manufacturer
     * data structure fails its own parsing. Structures after such a failure are still parsed.
     */
    public boolean structParser(byte[] record) {
        
        // Starts true and is only ever set to false. An exception caught below leaves it at
        // whatever value it had reached.
        boolean result = true;
        
        try {
            
            ByteBuffer byteBuffer = ByteBuffer.wrap(record);
            
            // parse each AD structure: length, type code, data
            while(byteBuffer.remaining() > 0) {
                
                // get() returns a signed byte, so a length byte of 0x80 or more becomes a negative
                // int. The array allocation below then throws, and the loop ends in the outer
                // catch.
                int totalLengthToEndOfAD = byteBuffer.get();
                
                // A zero length byte ends the scan. Any bytes after it, such as zero padding at
                // the end of a fixed-size record, are never read.
                if (totalLengthToEndOfAD == 0) {
                    break;
                }
                
                byte ADTypeCode = byteBuffer.get();
                
                // The length byte counts the type byte as well as the payload. For example, a
                // length of 3 means one type byte plus a 2-byte payload. A length of 1 gives an
                // empty payload.
                byte[] adData = new byte[totalLengthToEndOfAD - 1];
                // If fewer bytes remain than the length claims, this throws
                // BufferUnderflowException. The loop then stops, and the keys written by earlier
                // structures stay in mResultObject.
                byteBuffer.get(adData);
                
                // Type codes are compared as signed bytes, so a type of 0x80 or above only matches
                // a byte constant such as GAP_MANUFACTURER_SPECIFIC_DATA, (byte) 0xFF.
                switch (ADTypeCode) {
                
                case ParserConstant.GAP_FLAGS:
                    
                    // A new parser per flags structure means no state carries over between two
                    // flags structures in the same record.
                    flagParser = new ADFlagParser();
                    
                    if (flagParser.structParser(adData)) {
                        
                        // The five ADFlagParser fields are stored under BIT_4 down to BIT_0, and
                        // toString turns them back into readable labels. All five are written
                        // together or, on failure, none at all.
                        mResultObject.put("GAP_KEY_FLAG_BIT_4", flagParser.bSameHost);
                        mResultObject.put("GAP_KEY_FLAG_BIT_3", flagParser.bSameController);
                        mResultObject.put("GAP_KEY_FLAG_BIT_2", flagParser.bSupported);
                        mResultObject.put("GAP_KEY_FLAG_BIT_1", flagParser.bGeneralMode);
                        mResultObject.put("GAP_KEY_FLAG_BIT_0", flagParser.bLimitedMode);
                        
                    } else {
                        result = false;
                    }
                    break;
                    
                case ParserConstant.GAP_INCOMPLETE_LIST_OF_16_BIT_SERVICE_CLASS_UUIDS:
                    // The incomplete lists, and every other type stored with toHexString, keep the
                    // payload bytes in wire order. Only the complete 16-bit list is reordered, by
                    // putUuid16.
                    mResultObject.put("GAP_KEY_INCOMPLETE_LIST_OF_16_BIT_SERVICE_CLASS_UUIDS", Util.toHexString(adData));
                    break;
                    
                case ParserConstant.GAP_COMPLETE_LIST_OF_16_BIT_SERVICE_CLASS_UUIDS:
                    // putUuid16 keeps only the first UUID of the list. A payload shorter than two
                    // bytes makes it return false.
                    if (!putUuid16("GAP_KEY_COMPLETE_LIST_OF_16_BIT_SERVICE_CLASS_UUIDS", adData)) {
                        result = false;
                    }
                    break;
                    
                case ParserConstant.GAP_INCOMPLETE_LIST_OF_32_BIT_SERVICE_CLASS_UUIDS:
                    mResultObject.put("GAP_KEY_INCOMPLETE_LIST_OF_32_BIT_SERVICE_CLASS_UUIDS", Util.toHexString(adData));
                    break;
                    
                case ParserConstant.GAP_COMPLETE_LIST_OF_32_BIT_SERVICE_CLASS_UUIDS:
                    mResultObject.put("GAP_KEY_COMPLETE_LIST_OF_32_BIT_SERVICE_CLASS_UUIDS", Util.toHexString(adData));
                    break;
                    
                case ParserConstant.GAP_INCOMPLETE_LIST_OF_128_BIT_SERVICE_CLASS_UUIDS:
                    mResultObject.put("GAP_KEY_INCOMPLETE_LIST_OF_128_BIT_SERVICE_CLASS_UUIDS", Util.toHexString(adData));
                    break;
                    
                case ParserConstant.GAP_COMPLETE_LIST_OF_128_BIT_SERVICE_CLASS_UUIDS:
                    mResultObject.put("GAP_KEY_COMPLETE_LIST_OF_128_BIT_SERVICE_CLASS_UUIDS", Util.toHexString(adData));
                    break;
                    
                case ParserConstant.GAP_SHORTENED_LOCAL_NAME:
                    // new String(byte[]) decodes with the platform default charset.
                    mResultObject.put("GAP_KEY_SHORTENED_LOCAL_NAME", new String(adData));
                    break;
                    
                case ParserConstant.GAP_COMPLETE_LOCAL_NAME:
                    mResultObject.put("GAP_KEY_COMPLETE_LOCAL_NAME", new String(adData));
                    break;
                    
                case ParserConstant.GAP_TX_POWER_LEVEL:
                    // Only the first payload byte is kept, and it is widened as a signed value, so
                    // 0xF4 is stored as -12. An empty payload throws here, which ends the whole
                    // loop in the outer catch.
                    mResultObject.put("GAP_KEY_TX_POWER_LEVEL", adData[0]);
                    break;
                    
                case ParserConstant.GAP_CLASS_OF_DEVICE:
                    mResultObject.put("GAP_KEY_CLASS_OF_DEVICE", Util.toHexString(adData));
                    break;
                    
                case ParserConstant.GAP_SIMPLE_PAIRING_HASH_C:
                    mResultObject.put("GAP_KEY_SIMPLE_PAIRING_HASH_C_192", Util.toHexString(adData));
                    break;
                    
                case ParserConstant.GAP_SIMPLE_PAIRING_RANDOMIZER_R:
                    mResultObject.put("GAP_KEY_SIMPLE_PAIRING_RANDOMIZER_R_192", Util.toHexString(adData));
                    break;
                    
                case ParserConstant.GAP_DEVICE_ID:
                    
                    mResultObject.put("GAP_KEY_SECURITY_MANAGER_TK_VALUE", Util.toHexString(adData));
                    
                    break;
                    
                case ParserConstant.GAP_SECURITY_MANAGER_OUT_OF_BAND_FLAGS:
                    
                    mResultObject.put("GAP_KEY_SECURITY_MANAGER_OUT_OF_BAND_FLAGS", Util.toHexString(adData));
                    
                    break;
                    
                case ParserConstant.GAP_SLAVE_CONNECTION_INTERVAL_RANGE:
                    mResultObject.put("GAP_KEY_SLAVE_CONNECTION_INTERVAL_RANGE", Util.toHexString(adData));
                    break;
                    
                case ParserConstant.GAP_LIST_OF_16_BIT_SERVICE_SOLICITATION_UUIDS:
                    mResultObject.put("GAP_KEY_LIST_OF_16_BIT_SERVICE_SOLICITATION_UUIDS", Util.toHexString(adData));
                    break;
                    
                case ParserConstant.GAP_LIST_OF_128_BIT_SERVICE_SOLICITATION_UUIDS:
                    mResultObject.put("GAP_KEY_LIST_OF_128_BIT_SERVICE_SOLICITATION_UUIDS", Util.toHexString(adData));
                    break;
                    
                case ParserConstant.GAP_LIST_OF_32_BIT_SERVICE_SOLICITATION_UUIDS:
                    mResultObject.put("GAP_KEY_LIST_OF_32_BIT_SERVICE_SOLICITATION_UUIDS", Util.toHexString(adData));
                    break;
                    
                case ParserConstant.GAP_SERVICE_DATA:
                    // parseServiceData writes its own keys, SERVICE_DATA_UUID and the optional
                    // fields after it, rather than a single GAP_KEY_ entry.
                    if (!parseServiceData(adData)) {
                        result = false;
                    }
                    break;
                    
                case ParserConstant.GAP_SERVICE_DATA_32_BIT_UUID:
                    mResultObject.put("GAP_KEY_SERVICE_DATA_32_BIT_UUID", Util.toHexString(adData));
                    break;
                    
                case ParserConstant.GAP_SERVICE_DATA_128_BIT_UUID:
                    mResultObject.put("GAP_KEY_SERVICE_DATA_128_BIT_UUID", Util.toHexString(adData));
                    break;
                    
                case ParserConstant.GAP_PUBLIC_TARGET_ADDRESS:
                    mResultObject.put("GAP_KEY_PUBLIC_TARGET_ADDRESS", Util.toHexString(adData));
                    break;
                    
                case ParserConstant.GAP_RANDOM_TARGET_ADDRESS:
                    mResultObject.put("GAP_KEY_RANDOM_TARGET_ADDRESS", Util.toHexString(adData));
                    break;
                    
                case ParserConstant.GAP_APPEARANCE:
                    mResultObject.put("GAP_KEY_APPEARANCE", Util.toHexString(adData));
                    break;
                    
                case ParserConstant.GAP_ADVERTISING_INTERVAL:
                    mResultObject.put("GAP_KEY_ADVERTISING_INTERVAL", Util.toHexString(adData));
                    break;
                    
                case ParserConstant.GAP_LE_BLUETOOTH_DEVICE_ADDRESS:
                    mResultObject.put("GAP_KEY_LE_BLUETOOTH_DEVICE_ADDRESS", Util.toHexString(adData));
                    break;
                    
                case ParserConstant.GAP_LE_ROLE:
                    mResultObject.put("GAP_KEY_LE_ROLE", Util.toHexString(adData));
                    break;
                    
                case ParserConstant.GAP_SIMPLE_PAIRING_HASH_C_256:
                    mResultObject.put("GAP_KEY_SIMPLE_PAIRING_HASH_C_256", Util.toHexString(adData));
                    break;
                    
                case ParserConstant.GAP_SIMPLE_PAIRING_RANDOMIZER_R_256:
                    mResultObject.put("GAP_KEY_SIMPLE_PAIRING_RANDOMIZER_R_256", Util.toHexString(adData));
                    break;
                    
                case ParserConstant.GAP_3D_INFORMATION_DATA:
                    mResultObject.put("GAP_KEY_3D_INFORMATION_DATA", Util.toHexString(adData));
                    break;
                    
                case ParserConstant.GAP_MANUFACTURER_SPECIFIC_DATA:
                    // A new parser per manufacturer structure, so fields left from an earlier
                    // structure cannot leak into this one.
                    beaconParser = new IBeaconDataParser();
                    
                    if (beaconParser.structParser(adData)) {
                        
                        if (beaconParser.Company_ID >= 0){
                            mResultObject.put("COMPANY_ID", beaconParser.Company_ID);
                        }

                        if (beaconParser.BLE_Type != null){
                            mResultObject.put("BLE_TYPE", beaconParser.BLE_Type);
                        }
                        
                        if (beaconParser.strUUID != null){
                            mResultObject.put("UUID", beaconParser.strUUID);
                        }

                        // Major, Minor and RSSIAt1M are stored whenever the beacon parse succeeds,
                        // while the other four fields depend on the checks around them. A report
                        // can therefore show Major without a UUID.
                        mResultObject.put("MAJOR", beaconParser.Major);
                        mResultObject.put("MINOR", beaconParser.Minor);
                        mResultObject.put("RSSIAt1M", beaconParser.RSSIAt1M);

                        if (beaconParser.ManufacturerData != null){
                            mResultObject.put("GAP_MANUFACTURER_SPECIFIC_DATA", beaconParser.ManufacturerData);
                        }
                    } else {
                        // On failure nothing from this structure is stored, and the loop goes on
                        // to the next structure.
                        result = false;
                    }
                    
                    break;
                    
                default:
                    // Unrecognised types are kept rather than dropped. Every such structure is
                    // appended to one UNKNOWN_VALUE string across the record.
                    StringBuffer unknownBuffer = new StringBuffer();
                    if (mResultObject.has("UNKNOWN_VALUE")) {
                        unknownBuffer.append(mResultObject.getString("UNKNOWN_VALUE"));
                    }
                    
                    // Each entry is the hex of the type byte followed by the hex of its payload,
                    // and nothing is inserted between entries. Two unknown structures therefore
                    // form one continuous hex run.
                    unknownBuffer.append(Util.toHexString(ADTypeCode) + Util.toHexString(adData));
                    
                    mResultObject.put("UNKNOWN_VALUE", unknownBuffer.toString());
                    
                    break;
                }
            }

        } catch(Exception e) {
            
            // Every exception raised in the loop lands here: a negative or overlong length, or an
            // empty TX power payload. Parsing stops at that structure, the keys already written
            // stay, and the method returns result as it stood.
            Logger.print(e);
        }
        
        return result;
    }
    
    /**
     * The payload is a 2-byte UUID followed by up to 11 optional bytes. It returns false when the
     * data has fewer than two bytes, because the UUID reads then underflow. The later reads are
     * each guarded by a length check and cannot underflow.
     */
    private boolean parseServiceData(byte[] data) {
        
        try {
            
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            
            // Little-endian order only affects the getShort call for the advertising period. Every
            // other read here takes a single byte.
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            
            byte[] uuid = new byte[2];
            // The two UUID bytes are swapped so the hex shows the high byte first. Wire bytes 0x0A
            // 0x18 give uuid = {0x18, 0x0A}.
            uuid[1] = byteBuffer.get();
            uuid[0] = byteBuffer.get();
            
            mResultObject.put("SERVICE_DATA_UUID", Util.toHexString(uuid));
            
            // A snapshot taken after the UUID, equal to data.length - 2. The checks below compare
            // against this fixed count, not the shrinking buffer.
            int remaining = byteBuffer.remaining();
            
            if (remaining > 0) {
                
                byte modelNum = byteBuffer.get();
                
                String modelStr = null;
                
                // The MODEL_ constants come from ParserConstant. A byte matching none of them
                // leaves modelStr null.
                switch (modelNum) {
                
                case ParserConstant.MODEL_BU200:
                    modelStr = "BU200";
                    break;
                    
                case ParserConstant.MODEL_BU300:
                    modelStr = "BU300";
                    break;
                    
                case ParserConstant.MODEL_UNKNOWN:
                    modelStr = "UNKNOWN";
                    break;
                }
                
                if (modelStr != null) {
                    mResultObject.put("SERVICE_DATA_MODEL", modelStr);
                } else {
                    // An unrecognised model byte is stored as its hex string, so
                    // SERVICE_DATA_MODEL is always a string.
                    mResultObject.put("SERVICE_DATA_MODEL", Util.toHexString(modelNum));
                }
            }
            
            // Each threshold is the running total of bytes up to that field: model 1, product +5 =
            // 6, TX power +1 = 7, period +2 = 9, battery +1 = 10, status +1 = 11. For example,
            // remaining = 8 yields model, product and TX power, but no period.
            if (remaining >= 6) {
                
                byte[] proBytes = new byte[5];
                byteBuffer.get(proBytes);
                
                // The 5 product bytes are decoded with the platform default charset.
                mResultObject.put("SERVICE_DATA_PRODUCT", new String(proBytes));
            }
            
            if (remaining >= 7) {
                
                byte rfTxPower = byteBuffer.get();
                // Stored as a signed value, so 0xF6 becomes -10.
                mResultObject.put("RF_TX_POWER", rfTxPower);
            }
            
            if (remaining >= 9) {
                
                // This read is little-endian and signed. Bytes E8 03 give 0x03E8 = 1000, and any
                // value above 0x7FFF comes out negative.
                short adPeriod = byteBuffer.getShort();
                mResultObject.put("ADVERTISING_PERIOD", adPeriod);
            }
            
            if (remaining >= 10) {
                
                // The battery byte, like the status byte below, is stored signed, so 0xC8 becomes
                // -56.
                byte batteryLevel = byteBuffer.get();
                mResultObject.put("SERVICE_DATA_BATTERY", batteryLevel);
            }
            
            if (remaining >= 11) {
                
                byte deviceStatus = byteBuffer.get();
                mResultObject.put("DEVICE_STATUS", deviceStatus);
            }
            
        } catch(Exception e) {
            
            Logger.print(e);
            return false;
        }
        
        return true;
    }
    
    // stores the first two bytes swapped as a hex string
    private boolean putUuid16(final String key, byte[] uuid) {
        
        try {
            
            byte[] uuid16 = new byte[2];
            
            uuid16[1] = uuid[0];
            uuid16[0] = uuid[1];
            
            mResultObject.put(key, Util.toHexString(uuid16));
            
        } catch(Exception e) {
            Logger.print(e);
            return false;
        }
        
        return true;
    }

    /**
     * Produces one CRLF-terminated line per key present in mResultObject. The lines follow a fixed
     * order, not the order the structures arrived in.
     */
    @Override
    public String toString() {
        
        try {
        
            // Sections are appended in a fixed order: flags, UUID lists, names, TX power, pairing
            // and security data, service data, addresses, beacon fields, manufacturer data, then
            // unknown data.
            StringBuffer stringBuffer = new StringBuffer();
            
            // - - - - - - - - - - - - - - - - - - - - -
            // flags
            // - - - - - - - - - - - - - - - - - - - - -
            
            if(mResultObject.has("GAP_KEY_FLAG_BIT_4")) {
                // The flag keys are read with getBoolean, matching the boolean fields copied from
                // ADFlagParser.
                stringBuffer.append("Simultaneous LE and BR/EDR to Same Device Capable (Host) : [");
                stringBuffer.append(mResultObject.getBoolean("GAP_KEY_FLAG_BIT_4"));
                stringBuffer.append("]\r\n");
            }
            
            if(mResultObject.has("GAP_KEY_FLAG_BIT_3")) {
                stringBuffer.append("Simultaneous LE and BR/EDR to Same Device Capable (controller) : [");
                stringBuffer.append(mResultObject.getBoolean("GAP_KEY_FLAG_BIT_3"));
                stringBuffer.append("]\r\n");
            }
            
            if(mResultObject.has("GAP_KEY_FLAG_BIT_2")) {
                stringBuffer.append("BR/EDR Not Supported : [");
                stringBuffer.append(mResultObject.getBoolean("GAP_KEY_FLAG_BIT_2"));
                stringBuffer.append("]\r\n");
            }
            
            if(mResultObject.has("GAP_KEY_FLAG_BIT_1")) {
                stringBuffer.append("LE General Discoverable Mode : [");
                stringBuffer.append(mResultObject.getBoolean("GAP_KEY_FLAG_BIT_1"));
                stringBuffer.append("]\r\n");
            }
            
            if(mResultObject.has("GAP_KEY_FLAG_BIT_0")) {
                stringBuffer.append("LE Limited Discoverable Mode : [");
                stringBuffer.append(mResultObject.getBoolean("GAP_KEY_FLAG_BIT_0"));
                stringBuffer.append("]\r\n");
            }
            
            //  - - - - - - - - - - - - - - - - - - - - -
            // 16bit UUIDs
            //  - - - - - - - - - - - - - - - - - - - - -
            
            if(mResultObject.has("GAP_KEY_INCOMPLETE_LIST_OF_16_BIT_SERVICE_CLASS_UUIDS")) {
                // The "0x" prefix is added only in this report. The stored values are bare hex
                // strings.
                stringBuffer.append("Incomplete List of 16-bit Service Class UUIDs : [0x");
                stringBuffer.append(mResultObject.getString("GAP_KEY_INCOMPLETE_LIST_OF_16_BIT_SERVICE_CLASS_UUIDS"));
                stringBuffer.append("]\r\n");
            }
            
            if(mResultObject.has("GAP_KEY_COMPLETE_LIST_OF_16_BIT_SERVICE_CLASS_UUIDS")) {
                stringBuffer.append("Complete List of 16-bit Service Class UUIDs : [0x");
                stringBuffer.append(mResultObject.getString("GAP_KEY_COMPLETE_LIST_OF_16_BIT_SERVICE_CLASS_UUIDS"));
                stringBuffer.append("]\r\n");
            }
            
            //  - - - - - - - - - - - - - - - - - - - - -
            // 32bit UUIDs
            //  - - - - - - - - - - - - - - - - - - - - -
            
            if(mResultObject.has("GAP_KEY_INCOMPLETE_LIST_OF_32_BIT_SERVICE_CLASS_UUIDS")) {
                stringBuffer.append("Incomplete List of 32-bit Service Class UUIDs : [0x");
                stringBuffer.append(mResultObject.getString("GAP_KEY_INCOMPLETE_LIST_OF_32_BIT_SERVICE_CLASS_UUIDS"));
                stringBuffer.append("]\r\n");
            }
            
            if(mResultObject.has("GAP_KEY_COMPLETE_LIST_OF_32_BIT_SERVICE_CLASS_UUIDS")) {
                stringBuffer.append("Complete List of 32-bit Service Class UUIDs : [0x");
                stringBuffer.append(mResultObject.getString("GAP_KEY_COMPLETE_LIST_OF_32_BIT_SERVICE_CLASS_UUIDS"));
                stringBuffer.append("]\r\n");
            }
            
            //  - - - - - - - - - - - - - - - - - - - - -
            // 128bit UUIDs
            //  - - - - - - - - - - - - - - - - - - - - -
            
            if(mResultObject.has("GAP_KEY_INCOMPLETE_LIST_OF_128_BIT_SERVICE_CLASS_UUIDS")) {
                stringBuffer.append("Incomplete List of 128-bit Service Class UUIDs : [0x");
                stringBuffer.append(mResultObject.getString("GAP_KEY_INCOMPLETE_LIST_OF_128_BIT_SERVICE_CLASS_UUIDS"));
                stringBuffer.append("]\r\n");
            }
            
            if(mResultObject.has("GAP_KEY_COMPLETE_LIST_OF_128_BIT_SERVICE_CLASS_UUIDS")) {
                stringBuffer.append("Complete List of 128-bit Service Class UUIDs : [0x");
                stringBuffer.append(mResultObject.getString("GAP_KEY_COMPLETE_LIST_OF_128_BIT_SERVICE_CLASS_UUIDS"));
                stringBuffer.append("]\r\n");
            }
            
            //  - - - - - - - - - - - - - - - - - - - - -
            // name
            //  - - - - - - - - - - - - - - - - - - - - -
            
            if(mResultObject.has("GAP_KEY_SHORTENED_LOCAL_NAME")) {
                stringBuffer.append("Shortened Local Name : [");
                stringBuffer.append(mResultObject.getString("GAP_KEY_SHORTENED_LOCAL_NAME"));
                stringBuffer.append("]\r\n");
            }
            
            if(mResultObject.has("GAP_KEY_COMPLETE_LOCAL_NAME")) {
                stringBuffer.append("Complete Local Name : [");
                stringBuffer.append(mResultObject.getString("GAP_KEY_COMPLETE_LOCAL_NAME"));
                stringBuffer.append("]\r\n");
            }
            
            //  - - - - - - - - - - - - - - - - - - - - -
            // TX power level
            //  - - - - - - - - - - - - - - - - - - - - -
            
            if(mResultObject.has("GAP_KEY_TX_POWER_LEVEL")) {
                stringBuffer.append("TX Power Level : [");
                // The stored value is the signed byte widened to an int, so it prints as a decimal
                // such as -12.
                stringBuffer.append(mResultObject.getInt("GAP_KEY_TX_POWER_LEVEL"));
                stringBuffer.append("]\r\n");
            }
            
            //  - - - - - - - - - - - - - - - - - - - - -
            // CLASS OF DEVICE
            //  - - - - - - - - - - - - - - - - - - - - -
            
            if(mResultObject.has("GAP_KEY_CLASS_OF_DEVICE")) {
                stringBuffer.append("Class of Device : [0x");
                stringBuffer.append(mResultObject.getString("GAP_KEY_CLASS_OF_DEVICE"));
                stringBuffer.append("]\r\n");
            }
            
            //  - - - - - - - - - - - - - - - - - - - - -
            // SIMPLE PAIRING HASH RANDOMIZER
            //  - - - - - - - - - - - - - - - - - - - - -
            
            if(mResultObject.has("GAP_KEY_SIMPLE_PAIRING_HASH_C_192")) {
                stringBuffer.append("Simple Pairing Hash C-192 : [0x");
                stringBuffer.append(mResultObject.getString("GAP_KEY_SIMPLE_PAIRING_HASH_C_192"));
                stringBuffer.append("]\r\n");
            }
            
            if(mResultObject.has("GAP_KEY_SIMPLE_PAIRING_RANDOMIZER_R_192")) {
                stringBuffer.append("Simple Pairing Randomizer R-192 : [0x");
                stringBuffer.append(mResultObject.getString("GAP_KEY_SIMPLE_PAIRING_RANDOMIZER_R_192"));
                stringBuffer.append("]\r\n");
            }
            
            //  - - - - - - - - - - - - - - - - - - - - -
            // Security Manager
            //  - - - - - - - - - - - - - - - - - - - - -
            
            if(mResultObject.has("GAP_KEY_SECURITY_MANAGER_TK_VALUE")) {
                stringBuffer.append("Security Manager TK Value : [0x");
                stringBuffer.append(mResultObject.getString("GAP_KEY_SECURITY_MANAGER_TK_VALUE"));
                stringBuffer.append("]\r\n");
            }
            
            if(mResultObject.has("GAP_KEY_SECURITY_MANAGER_OUT_OF_BAND_FLAGS")) {
                stringBuffer.append("Security Manager Out of Band Flags : [0x");
                stringBuffer.append(mResultObject.getString("GAP_KEY_SECURITY_MANAGER_OUT_OF_BAND_FLAGS"));
                stringBuffer.append("]\r\n");
            }
            
            if(mResultObject.has("GAP_KEY_SLAVE_CONNECTION_INTERVAL_RANGE")) {
                stringBuffer.append("Slave Connection Interval Range : [0x");
                stringBuffer.append(mResultObject.getString("GAP_KEY_SLAVE_CONNECTION_INTERVAL_RANGE"));
                stringBuffer.append("]\r\n");
            }
            
            //  - - - - - - - - - - - - - - - - - - - - -
            // LIST OF SERVICE SOLICITATION UUIDS
            //  - - - - - - - - - - - - - - - - - - - - -
            
            if(mResultObject.has("GAP_KEY_LIST_OF_16_BIT_SERVICE_SOLICITATION_UUIDS")) {
                stringBuffer.append("List of 16-bit Service Solicitation UUIDs : [0x");
                stringBuffer.append(mResultObject.getString("GAP_KEY_LIST_OF_16_BIT_SERVICE_SOLICITATION_UUIDS"));
                stringBuffer.append("]\r\n");
            }
            
            if(mResultObject.has("GAP_KEY_LIST_OF_32_BIT_SERVICE_SOLICITATION_UUIDS")) {
                stringBuffer.append("List of 32-bit Service Solicitation UUIDs : [0x");
                stringBuffer.append(mResultObject.getString("GAP_KEY_LIST_OF_32_BIT_SERVICE_SOLICITATION_UUIDS"));
                stringBuffer.append("]\r\n");
            }
            
            if(mResultObject.has("GAP_KEY_LIST_OF_128_BIT_SERVICE_SOLICITATION_UUIDS")) {
                stringBuffer.append("List of 128-bit Service Solicitation UUIDs : [0x");
                stringBuffer.append(mResultObject.getString("GAP_KEY_LIST_OF_128_BIT_SERVICE_SOLICITATION_UUIDS"));
                stringBuffer.append("]\r\n");
            }
            
            //  - - - - - - - - - - - - - - - - - - - - -
            // SERVICE DATA UUID
            //  - - - - - - - - - - - - - - - - - - - - -
            
            if(mResultObject.has("SERVICE_DATA_UUID")) {
                // The keys in this section come from parseServiceData. Apart from the UUID, each
                // one is present only if the payload was long enough for it.
                stringBuffer.append("Service Data UUID : [0x");
                stringBuffer.append(mResultObject.getString("SERVICE_DATA_UUID"));
                stringBuffer.append("]\r\n");
            }
            
            if(mResultObject.has("SERVICE_DATA_MODEL")) {
                stringBuffer.append("Model : [");
                // get() is used for these keys because they hold a mix of strings and signed
                // numbers. Each value prints in its own string form.
                stringBuffer.append(mResultObject.get("SERVICE_DATA_MODEL"));
                stringBuffer.append("]\r\n");
            }
            
            if(mResultObject.has("SERVICE_DATA_PRODUCT")) {
                stringBuffer.append("Product : [");
                stringBuffer.append(mResultObject.get("SERVICE_DATA_PRODUCT"));
                stringBuffer.append("]\r\n");
            }
            
            if(mResultObject.has("RF_TX_POWER")) {
                stringBuffer.append("RF Tx Power : [");
                stringBuffer.append(mResultObject.get("RF_TX_POWER"));
                stringBuffer.append("]\r\n");
            }
            
            if(mResultObject.has("ADVERTISING_PERIOD")) {
                stringBuffer.append("Advertisement period : [");
                // Prints the signed little-endian short as a decimal.
                stringBuffer.append(mResultObject.get("ADVERTISING_PERIOD"));
                stringBuffer.append("]\r\n");
            }
            
            if(mResultObject.has("SERVICE_DATA_BATTERY")) {
                stringBuffer.append("Battery : [");
                stringBuffer.append(mResultObject.get("SERVICE_DATA_BATTERY"));
                stringBuffer.append("]\r\n");
            }
            
            if(mResultObject.has("DEVICE_STATUS")) {
                stringBuffer.append("Beacon status : [");
                stringBuffer.append(mResultObject.get("DEVICE_STATUS"));
                stringBuffer.append("]\r\n");
            }
            
            //  - - - - - - - - - - - - - - - - - - - - -
            // Service Data
            //  - - - - - - - - - - - - - - - - - - - - -
            
            if(mResultObject.has("GAP_KEY_SERVICE_DATA_32_BIT_UUID")) {
                stringBuffer.append("Service Data - 32-bit UUID : [0x");
                stringBuffer.append(mResultObject.getString("GAP_KEY_SERVICE_DATA_32_BIT_UUID"));
                stringBuffer.append("]\r\n");
            }
            
            if(mResultObject.has("GAP_KEY_SERVICE_DATA_128_BIT_UUID")) {
                stringBuffer.append("Service Data - 128-bit UUID : [0x");
                stringBuffer.append(mResultObject.getString("GAP_KEY_SERVICE_DATA_128_BIT_UUID"));
                stringBuffer.append("]\r\n");
            }
            
            //  - - - - - - - - - - - - - - - - - - - - -
            // PUBLIC TARGET ADDRESS
            //  - - - - - - - - - - - - - - - - - - - - -
            
            if(mResultObject.has("GAP_KEY_PUBLIC_TARGET_ADDRESS")) {
                stringBuffer.append("Public Target Address : [0x");
                stringBuffer.append(mResultObject.getString("GAP_KEY_PUBLIC_TARGET_ADDRESS"));
                stringBuffer.append("]\r\n");
            }
            
            //  - - - - - - - - - - - - - - - - - - - - -
            // RANDOM TARGET ADDRESS
            //  - - - - - - - - - - - - - - - - - - - - -
            
            if(mResultObject.has("GAP_KEY_RANDOM_TARGET_ADDRESS")) {
                stringBuffer.append("Random Target Address : [0x");
                stringBuffer.append(mResultObject.getString("GAP_KEY_RANDOM_TARGET_ADDRESS"));
                stringBuffer.append("]\r\n");
            }
            
            //  - - - - - - - - - - - - - - - - - - - - -
            // Appearance
            //  - - - - - - - - - - - - - - - - - - - - -
            
            if(mResultObject.has("GAP_KEY_APPEARANCE")) {
                stringBuffer.append("Appearance : [0x");
                stringBuffer.append(mResultObject.getString("GAP_KEY_APPEARANCE"));
                stringBuffer.append("]\r\n");
            }
            
            //  - - - - - - - - - - - - - - - - - - - - -
            // Advertising Interval
            //  - - - - - - - - - - - - - - - - - - - - -
            
            if(mResultObject.has("GAP_KEY_ADVERTISING_INTERVAL")) {
                stringBuffer.append("Advertising Interval : [0x");
                stringBuffer.append(mResultObject.getString("GAP_KEY_ADVERTISING_INTERVAL"));
                stringBuffer.append("]\r\n");
            }
            
            //  - - - - - - - - - - - - - - - - - - - - -
            // LE Bluetooth Device Address
            //  - - - - - - - - - - - - - - - - - - - - -
            
            if(mResultObject.has("GAP_KEY_LE_BLUETOOTH_DEVICE_ADDRESS")) {
                stringBuffer.append("LE Bluetooth Device Address : [0x");
                stringBuffer.append(mResultObject.getString("GAP_KEY_LE_BLUETOOTH_DEVICE_ADDRESS"));
                stringBuffer.append("]\r\n");
            }
            
            //  - - - - - - - - - - - - - - - - - - - - -
            // LE Role
            //  - - - - - - - - - - - - - - - - - - - - -
            
            if(mResultObject.has("GAP_KEY_LE_ROLE")) {
                stringBuffer.append("LE Role : [0x");
                stringBuffer.append(mResultObject.getString("GAP_KEY_LE_ROLE"));
                stringBuffer.append("]\r\n");
            }
            
            //  - - - - - - - - - - - - - - - - - - - - -
            // Simple Pairing Hash C-256
            //  - - - - - - - - - - - - - - - - - - - - -
            
            if(mResultObject.has("GAP_KEY_SIMPLE_PAIRING_HASH_C_256")) {
                stringBuffer.append("Simple Pairing Hash C-256 : [0x");
                stringBuffer.append(mResultObject.getString("GAP_KEY_SIMPLE_PAIRING_HASH_C_256"));
                stringBuffer.append("]\r\n");
            }
            
            //  - - - - - - - - - - - - - - - - - - - - -
            // Simple Pairing Randomizer R-256
            //  - - - - - - - - - - - - - - - - - - - - -
            
            if(mResultObject.has("GAP_KEY_SIMPLE_PAIRING_RANDOMIZER_R_256")) {
                stringBuffer.append("Simple Pairing Randomizer R-256 : [0x");
                stringBuffer.append(mResultObject.getString("GAP_KEY_SIMPLE_PAIRING_RANDOMIZER_R_256"));
                stringBuffer.append("]\r\n");
            }
            
            //  - - - - - - - - - - - - - - - - - - - - -
            // 3D Information data
            //  - - - - - - - - - - - - - - - - - - - - -
            
            if(mResultObject.has("GAP_KEY_3D_INFORMATION_DATA")) {
                stringBuffer.append("3D Information Data : [0x");
                stringBuffer.append(mResultObject.getString("GAP_KEY_3D_INFORMATION_DATA"));
                stringBuffer.append("]\r\n");
            }
            
            //  - - - - - - - - - - - - - - - - - - - - -
            // iBeacon data
            //  - - - - - - - - - - - - - - - - - - - - -
            
            if(mResultObject.has("COMPANY_ID")) {
                stringBuffer.append("Company identifier code : [");
                // Present only when the beacon parse succeeded with a non-negative company ID.
                stringBuffer.append(mResultObject.get("COMPANY_ID"));
                stringBuffer.append("]\r\n");
            }
            
            if(mResultObject.has("BLE_TYPE")) {
                stringBuffer.append("BLE Type : [");
                stringBuffer.append(mResultObject.get("BLE_TYPE"));
                stringBuffer.append("]\r\n");
            }

            if(mResultObject.has("UUID")) {
                stringBuffer.append("Proximitty UUID : [");
                stringBuffer.append(mResultObject.get("UUID"));
                stringBuffer.append("]\r\n");
            }

            // Present whenever the beacon parse succeeded, even if the UUID and company ID lines
            // are missing.
            if(mResultObject.has("MAJOR")) {
                stringBuffer.append("Major : [");
                stringBuffer.append(mResultObject.get("MAJOR"));
                stringBuffer.append("]\r\n");
            }

            if(mResultObject.has("MINOR")) {
                stringBuffer.append("Minor : [");
                stringBuffer.append(mResultObject.get("MINOR"));
                stringBuffer.append("]\r\n");
            }

            if(mResultObject.has("RSSIAt1M")) {
                stringBuffer.append("RSSI At 1M : [");
                stringBuffer.append(mResultObject.get("RSSIAt1M"));
                stringBuffer.append("]\r\n");
            }

            // - - - - - - - - - - - - - - - - - - - - -
            // manufacturer data
            // - - - - - - - - - - - - - - - - - - - - -
            
            if(mResultObject.has("GAP_MANUFACTURER_SPECIFIC_DATA")) {
                // Written only when the beacon parser supplied non-null ManufacturerData.
                stringBuffer.append("Manufacturer Specific Data : [0x");
                stringBuffer.append(mResultObject.getString("GAP_MANUFACTURER_SPECIFIC_DATA"));
                stringBuffer.append("]\r\n");
            }
            
            // - - - - - - - - - - - - - - - - - - - - -
            // unknown data
            // - - - - - - - - - - - - - - - - - - - - -
            
            if(mResultObject.has("UNKNOWN_VALUE")) {
                // One line holds all unrecognised structures run together, each as type hex
                // followed by payload hex.
                stringBuffer.append("Unknown value : [0x");
                stringBuffer.append(mResultObject.getString("UNKNOWN_VALUE"));
                stringBuffer.append("]\r\n");
            }
            
            // An empty string means no structures were stored, for instance when structParser has
            // not yet been called.
            return stringBuffer.toString();
            
        } catch(Exception e) {
            // Any exception while reading a key, such as a value of an unexpected type, makes the
            // whole report null rather than partial.
            Logger.print(e);
            return null;
        }
    }
}
