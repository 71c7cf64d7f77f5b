/*
 * Reads a manufacturer-specific payload whose first two bytes, taken little-endian, choose how the
 * rest is decoded. The result is either an iBeacon record with UUID, Major, Minor and 1 m RSSI, or
 * a raw hex dump kept in ManufacturerData. The constructor's sentinel values stay in place for any
 * field a branch does not fill.
 */
package com.jalledex.beacon.parser;

import com.jalledex.beacon.util.Logger;
import com.jalledex.beacon.util.Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * <pre>
 * ブロードキャストデータ より、Manufacturer Specific Dataを解析し
 * iBeaconの属性データを取り出す
 * </pre>
 */
public class IBeaconDataParser {

  public int Company_ID; /* 2byte */
  public String BLE_Type; /* 1byte */
  public String strUUID; /* 16byte */
  public int Major; /* 2byte */
  public int Minor; /* 2byte */
  public int RSSIAt1M; /* 1byte */

  public String ManufacturerData;
  
  /**
   * コンストラクタ
   */
  public IBeaconDataParser() {
    this.Company_ID = 0xFFFF;
    this.BLE_Type = null;
    this.strUUID = null;
    this.Major = -1;
    this.Minor = -1;
    this.RSSIAt1M = 0;
    this.ManufacturerData = null;
  }

  /**
   * データの解析処理を行う
   * 
   * @param data
   *          解析対象データ
   * @return boolean true：成功、false：失敗
   */
  public boolean structParser(byte[] data) {
    boolean bRet = false;

    try {
      ByteBuffer buff = ByteBuffer.wrap(data);

      /* Little Endian */
      buff.order(ByteOrder.LITTLE_ENDIAN);

      /* 2byte */
      this.Company_ID = buff.getShort();

      // Bytes 4C 00 give 0x4C, while bytes 00 4C give 0x4C00 and 00 75 give 0x7500; the last two
      // are normalised to a single byte in their branches. A second byte of 0x80 or more makes
      // getShort negative, so it reaches default, which still returns true.
      switch (this.Company_ID) {
      case 0x4C:
        /* 1byte */
        this.BLE_Type = Util.toHexString(buff.get());
        /* 1byte Length */
        byte bLength = buff.get();
        // The length byte is signed, so a negative value throws here. A length under 21 leaves too
        // few bytes for the UUID, Major, Minor and RSSI reads below. Either case ends in the catch
        // with false, while fields already set stay set.
        byte bBeaconData[] = new byte[bLength];
        buff.get(bBeaconData);
        ByteBuffer beaconBuff = ByteBuffer.wrap(bBeaconData);
        /* 16byte */
        byte bMfgData[] = new byte[16];
        beaconBuff.get(bMfgData);
        this.strUUID = Util.getUUID(bMfgData);
        /* 2byte Major(Hexadecimal) */
        byte bMajor[] = new byte[2];
        beaconBuff.get(bMajor);
        this.Major = Integer.valueOf(Util.toHexString(bMajor), 16);
        /* 2byte Minor(Hexadecimal) */
        byte bMinor[] = new byte[2];
        beaconBuff.get(bMinor);
        this.Minor = Integer.valueOf(Util.toHexString(bMinor), 16);
        /* 1byte RSSI 1m */
        this.RSSIAt1M = beaconBuff.get();
        break;
      case 0x4C00:
        /* change to 0x4C */
        this.Company_ID = 0x4C;
        /* get Manufacturer Raw Data */
        byte bRestMfgData[] = new byte[buff.remaining()];
        buff.get(bRestMfgData);
        this.ManufacturerData = Util.toHexString(bRestMfgData);
        break;
      case 0x7500:
        Logger.printLog(null,
                        "[IBeaconParserData][structParser] Company_ID[" + this.Company_ID + "]");
        /* change to 0x75 */
        this.Company_ID = 0x75;
        /* 1byte */
        this.BLE_Type = Util.toHexString(buff.get());
        /* get Manufacturer Raw Data */
        byte bSensorData[] = new byte[buff.remaining()];
        buff.get(bSensorData);
        this.ManufacturerData = Util.toHexString(bSensorData);
        break;
      default:
        break;
      }

      bRet = true;
    } catch (Exception e) {
      Logger.print(e);
    }

    return bRet;
  }
}
