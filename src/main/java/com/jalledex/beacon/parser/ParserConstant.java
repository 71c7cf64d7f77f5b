package com.jalledex.beacon.parser;

/**
 * <h1>ParserConstant</h1>
 * BLE デバイス データ解析定数クラス<br>
 */
public class ParserConstant {
  /**
   * Flags
   */
  public final static byte GAP_FLAGS = 0x01;
  /**
   * On-the-air data service data Incomplete 16 bit
   */
  public final static byte GAP_INCOMPLETE_LIST_OF_16_BIT_SERVICE_CLASS_UUIDS = 0x02;
  /**
   * On-the-air data service data Complete16 bit
   */
  public final static byte GAP_COMPLETE_LIST_OF_16_BIT_SERVICE_CLASS_UUIDS = 0x03;
  /**
   * Incomplete list of 32 bit service class UUIDs
   */
  public final static byte GAP_INCOMPLETE_LIST_OF_32_BIT_SERVICE_CLASS_UUIDS = 0x04;
  /**
   * Complete list of 32 bit service class UUIDs
   */
  public final static byte GAP_COMPLETE_LIST_OF_32_BIT_SERVICE_CLASS_UUIDS = 0x05;
  /**
   * Incomplete list of 128 bit service class UUIDs
   */
  public final static byte GAP_INCOMPLETE_LIST_OF_128_BIT_SERVICE_CLASS_UUIDS = 0x06;
  /**
   * Complete list of 128 bit service class UUIDs
   */
  public final static byte GAP_COMPLETE_LIST_OF_128_BIT_SERVICE_CLASS_UUIDS = 0x07;
  /**
   * Shortened local name
   */
  public final static byte GAP_SHORTENED_LOCAL_NAME = 0x08;
  /**
   * Complete localname
   */
  public final static byte GAP_COMPLETE_LOCAL_NAME = 0x09;
  /**
   * Tx Power data
   */
  public final static byte GAP_TX_POWER_LEVEL = 0x0A;
  /**
   * Class of Device
   */
  public final static byte GAP_CLASS_OF_DEVICE = 0x0D;
  /**
   * Simple Pairing Hash C
   */
  public final static byte GAP_SIMPLE_PAIRING_HASH_C = 0x0E;
  /**
   * Simple Pairing Randomizer R
   */
  public final static byte GAP_SIMPLE_PAIRING_RANDOMIZER_R = 0x0F;
  /**
   * Device ID
   */
  public final static byte GAP_DEVICE_ID = 0x10;
  /**
   * Security Manager out-of-band Flags
   */
  public final static byte GAP_SECURITY_MANAGER_OUT_OF_BAND_FLAGS = 0x11;
  /**
   * Slave Connection interval range
   */
  public final static byte GAP_SLAVE_CONNECTION_INTERVAL_RANGE = 0x12;
  /**
   * List of 16-bit Service Solicitation UUIDs
   */
  public final static byte GAP_LIST_OF_16_BIT_SERVICE_SOLICITATION_UUIDS = 0x14;
  /**
   * List of 32-bit Service Solicitation UUIDs
   */
  public final static byte GAP_LIST_OF_32_BIT_SERVICE_SOLICITATION_UUIDS = 0x1F;
  /**
   * List of 128-bit Service Solicitation UUIDs
   */
  public final static byte GAP_LIST_OF_128_BIT_SERVICE_SOLICITATION_UUIDS = 0x15;
  /**
   * Service Data
   */
  public final static byte GAP_SERVICE_DATA = 0x16;
  /**
   * Service Data - 32-bit UUID
   */
  public final static byte GAP_SERVICE_DATA_32_BIT_UUID = 0x20;
  /**
   * Service Data - 128-bit UUID
   */
  public final static byte GAP_SERVICE_DATA_128_BIT_UUID = 0x21;
  /**
   * Public Target Address
   */
  public final static byte GAP_PUBLIC_TARGET_ADDRESS = 0x17;
  /**
   * Random Target Address
   */
  public final static byte GAP_RANDOM_TARGET_ADDRESS = 0x18;
  /**
   * Appearance
   */
  public final static byte GAP_APPEARANCE = 0x19;
  /**
   * Advertising Interval
   */
  public final static byte GAP_ADVERTISING_INTERVAL = 0x1A;
  /**
   * LE Bluetooth Device Address
   */
  public final static byte GAP_LE_BLUETOOTH_DEVICE_ADDRESS = 0x1B;
  /**
   * LE Role
   */
  public final static byte GAP_LE_ROLE = 0x1C;
  /**
   * Simple Pairing Hash C-256
   */
  public final static byte GAP_SIMPLE_PAIRING_HASH_C_256 = 0x1D;
  /**
   * Simple Pairing Randomizer R-256
   */
  public final static byte GAP_SIMPLE_PAIRING_RANDOMIZER_R_256 = 0x1E;

  /**
   * 3D Information Data
   */
  public final static byte GAP_3D_INFORMATION_DATA = 0x3D;
  /**
   * Manufacturer Specific data
   */
  public final static byte GAP_MANUFACTURER_SPECIFIC_DATA = (byte) 0xFF;

  // Key Flag
  /**
   * GAP Key Flag Bit 4
   */
  public final static String GAP_KEY_FLAG_BIT_4 = "GAP_KEY_FLAG_BIT_4";
  /**
   * GAP Key Flag Bit 3
   */
  public final static String GAP_KEY_FLAG_BIT_3 = "GAP_KEY_FLAG_BIT_3";
  /**
   * GAP Key Flag Bit 2
   */
  public final static String GAP_KEY_FLAG_BIT_2 = "GAP_KEY_FLAG_BIT_2";
  /**
   * GAP Key Flag Bit 1
   */
  public final static String GAP_KEY_FLAG_BIT_1 = "GAP_KEY_FLAG_BIT_1";
  /**
   * GAP Key Flag Bit 0
   */
  public final static String GAP_KEY_FLAG_BIT_0 = "GAP_KEY_FLAG_BIT_0";
  /**
   * GAP Key 16 bit UUID (16 bit) Incomplete list
   */
  public final static String GAP_KEY_INCOMPLETE_LIST_OF_16_BIT_SERVICE_CLASS_UUIDS = "GAP_KEY_INCOMPLETE_LIST_OF_16_BIT_SERVICE_CLASS_UUIDS";
  /**
   * GAP Key 16 bit UUID (16 bit) Complete list
   */
  public final static String GAP_KEY_COMPLETE_LIST_OF_16_BIT_SERVICE_CLASS_UUIDS = "GAP_KEY_COMPLETE_LIST_OF_16_BIT_SERVICE_CLASS_UUIDS";
  /**
   * GAP Key 32 bit UUID (32 bit) Incomplete list
   */
  public final static String GAP_KEY_INCOMPLETE_LIST_OF_32_BIT_SERVICE_CLASS_UUIDS = "GAP_KEY_INCOMPLETE_LIST_OF_32_BIT_SERVICE_CLASS_UUIDS";
  /**
   * GAP Key 32 bit UUID (32 bit) Complete list
   */
  public final static String GAP_KEY_COMPLETE_LIST_OF_32_BIT_SERVICE_CLASS_UUIDS = "GAP_KEY_COMPLETE_LIST_OF_32_BIT_SERVICE_CLASS_UUIDS";
  /**
   * GAP Key 128 bit service class UUIDs (128 bit) Incomplete list
   */
  public final static String GAP_KEY_INCOMPLETE_LIST_OF_128_BIT_SERVICE_CLASS_UUIDS = "GAP_KEY_INCOMPLETE_LIST_OF_128_BIT_SERVICE_CLASS_UUIDS";
  /**
   * GAP Key 128 bit service class UUIDs (128 bit) Complete list
   */
  public final static String GAP_KEY_COMPLETE_LIST_OF_128_BIT_SERVICE_CLASS_UUIDS = "GAP_KEY_COMPLETE_LIST_OF_128_BIT_SERVICE_CLASS_UUIDS";
  /**
   * GAP Key Shortened local name
   */
  public final static String GAP_KEY_SHORTENED_LOCAL_NAME = "GAP_KEY_SHORTENED_LOCAL_NAME";
  /**
   * GAP Key Complete localname
   */
  public final static String GAP_KEY_COMPLETE_LOCAL_NAME = "GAP_KEY_COMPLETE_LOCAL_NAME";
  /**
   * GAP Key Tx Power data
   */
  public final static String GAP_KEY_TX_POWER_LEVEL = "GAP_KEY_TX_POWER_LEVEL";
  /**
   * GAP Key Class of Device
   */
  public final static String GAP_KEY_CLASS_OF_DEVICE = "GAP_KEY_CLASS_OF_DEVICE";
  /**
   * GAP Key Simple Pairing Hash C
   */
  public final static String GAP_KEY_SIMPLE_PAIRING_HASH_C = "GAP_KEY_SIMPLE_PAIRING_HASH_C";
  /**
   * GAP Key Simple Pairing Hash C-192
   */
  public final static String GAP_KEY_SIMPLE_PAIRING_HASH_C_192 = "GAP_KEY_SIMPLE_PAIRING_HASH_C_192";
  /**
   * GAP Key Simple Pairing Randomizer R
   */
  public final static String GAP_KEY_SIMPLE_PAIRING_RANDOMIZER_R = "GAP_KEY_SIMPLE_PAIRING_RANDOMIZER_R";
  /**
   * GAP Key Randomizer R-192
   */
  public final static String GAP_KEY_SIMPLE_PAIRING_RANDOMIZER_R_192 = "GAP_KEY_SIMPLE_PAIRING_RANDOMIZER_R_192";
  /**
   * GAP Key Device ID
   */
  public final static String GAP_KEY_DEVICE_ID = "GAP_KEY_DEVICE_ID";
  /**
   * GAP Key Security TK Value
   */
  public final static String GAP_KEY_SECURITY_MANAGER_TK_VALUE = "GAP_KEY_SECURITY_MANAGER_TK_VALUE";
  /**
   * GAP Key Out-of-band flags
   */
  public final static String GAP_KEY_SECURITY_MANAGER_OUT_OF_BAND_FLAGS = "GAP_KEY_SECURITY_MANAGER_OUT_OF_BAND_FLAGS";
  /**
   * GAP Key Slave Connection interval range
   */
  public final static String GAP_KEY_SLAVE_CONNECTION_INTERVAL_RANGE = "GAP_KEY_SLAVE_CONNECTION_INTERVAL_RANGE";
  /**
   * GAP Key List of 16-bit Service Solicitation UUIDs
   */
  public final static String GAP_KEY_LIST_OF_16_BIT_SERVICE_SOLICITATION_UUIDS = "GAP_KEY_LIST_OF_16_BIT_SERVICE_SOLICITATION_UUIDS";
  /**
   * GAP Key List of 32-bit Service Solicitation UUIDs
   */
  public final static String GAP_KEY_LIST_OF_32_BIT_SERVICE_SOLICITATION_UUIDS = "GAP_KEY_LIST_OF_32_BIT_SERVICE_SOLICITATION_UUIDS";
  /**
   * GAP Key List of 128-bit Service Solicitation UUIDs
   */
  public final static String GAP_KEY_LIST_OF_128_BIT_SERVICE_SOLICITATION_UUIDS = "GAP_KEY_LIST_OF_128_BIT_SERVICE_SOLICITATION_UUIDS";
  /**
   * GAP Key Service Data
   */
  public final static String GAP_KEY_Service_Data_16_bit_UUID = "GAP_KEY_Service_Data_16_bit_UUID";
  /**
   * GAP Key Service Data - 32-bit UUID
   */
  public final static String GAP_KEY_SERVICE_DATA_32_BIT_UUID = "GAP_KEY_SERVICE_DATA_32_BIT_UUID";
  /**
   * GAP Key Service Data - 128-bit UUID
   */
  public final static String GAP_KEY_SERVICE_DATA_128_BIT_UUID = "GAP_KEY_SERVICE_DATA_128_BIT_UUID";
  /**
   * Public Target Address
   */
  public final static String GAP_KEY_PUBLIC_TARGET_ADDRESS = "GAP_KEY_PUBLIC_TARGET_ADDRESS";
  /**
   * Random Target Address
   */
  public final static String GAP_KEY_RANDOM_TARGET_ADDRESS = "GAP_KEY_RANDOM_TARGET_ADDRESS";
  /**
   * Appearance
   */
  public final static String GAP_KEY_APPEARANCE = "GAP_KEY_APPEARANCE";
  /**
   * Advertising Interval
   */
  public final static String GAP_KEY_ADVERTISING_INTERVAL = "GAP_KEY_ADVERTISING_INTERVAL";
  /**
   * LE Bluetooth Device Address
   */
  public final static String GAP_KEY_LE_BLUETOOTH_DEVICE_ADDRESS = "GAP_KEY_LE_BLUETOOTH_DEVICE_ADDRESS";
  /**
   * LE Role
   */
  public final static String GAP_KEY_LE_ROLE = "GAP_KEY_LE_ROLE";
  /**
   * Simple Pairing Hash C-256
   */
  public final static String GAP_KEY_SIMPLE_PAIRING_HASH_C_256 = "GAP_KEY_SIMPLE_PAIRING_HASH_C_256";
  /**
   * Simple Pairing Randomizer R-256
   */
  public final static String GAP_KEY_SIMPLE_PAIRING_RANDOMIZER_R_256 = "GAP_KEY_SIMPLE_PAIRING_RANDOMIZER_R_256";

  /**
   * 3D Information Data
   */
  public final static String GAP_KEY_3D_INFORMATION_DATA = "GAP_KEY_3D_INFORMATION_DATA";

  /**
   * GAP Key Manufacturer specific data
   */
  public final static String GAP_KEY_MANUFACTURER_SPECIFIC_DATA = "GAP_MANUFACTURER_SPECIFIC_DATA";

  /**
   * GAP Key Unknown value
   */
  public final static String GAP_KEY_UNKNOWN_VALUE = "UNKNOWN_VALUE";


  /**
   * BLE Type
   */
  public final static String BLE_TYPE = "BLE_TYPE";

  /**
   * Service Data UUID
   */
  public final static String SERVICE_DATA_UUID = "SERVICE_DATA_UUID";

  /**
   * Device Status
   */
  public final static String DEVICE_STATUS = "DEVICE_STATUS";

  /**
   * Device Model byte
   */
  public final static byte MODEL_UNKNOWN = (byte) 0xFF;
  /**
   * MODEL_UNKNOWN above is (byte) 0xFF, which is -1 as a byte. Compare model bytes with these
   * constants, not with the int literal 0xFF, which never equals a byte.
   */
  public final static byte MODEL_BU200 = (byte) 0x01;
  public final static byte MODEL_BU300 = (byte) 0x02;


  /**
   * Device Model String
   */
  public final static String MODEL_UNKNOWN_NAME = "UNKNOWN";
  /**
   * Each name matches the model byte constant of the same suffix, and MODEL_UNKNOWN_NAME goes with
   * MODEL_UNKNOWN.
   */
  public final static String MODEL_BU200_NAME = "BU200";
  public final static String MODEL_BU300_NAME = "BU300";


}
