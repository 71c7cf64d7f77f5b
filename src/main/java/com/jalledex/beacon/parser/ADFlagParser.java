/*
 * Decodes the first byte of an advertising Flags field into five booleans. Each field starts false
 * in the constructor, and structParser only ever sets fields to true, so reusing one instance
 * keeps flags from earlier calls.
 */
package com.jalledex.beacon.parser;

import com.jalledex.beacon.util.Logger;

/**
 * <h1>ADFlagParser</h1>
 * ブロードキャストデータ より、フラグを解析するクラス
 */
public class ADFlagParser {
  public boolean bSameHost;

  public boolean bSameController;

  public boolean bSupported;

  public boolean bGeneralMode;

  public boolean bLimitedMode;
  
  /**
   * コンストラクタ
   */
  public ADFlagParser() {
    this.bSameHost = false;
    this.bSameController = false;
    this.bSupported = false;
    this.bGeneralMode = false;
    this.bLimitedMode = false;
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
      /*
       * 先頭１バイトに格納
       * bit 0: Limited Discoverable Mode
       * bit 1: General Discoverable Mode
       * bit 2: BR/EDRをサポートしない
       * bit 3: BR/EDR/LEコントローラ
       * bit 4: BR/EDR/LEホスト
       */

      String val = String.format("%8s", Integer.toBinaryString(data[0] & 0xFF)).replace(' ', '0');

      // The zero-padded string puts bit 7 at index 0, so index 3 is bit 4 and index 7 is bit 0;
      // for 0x06, "00000110" sets bSupported and bGeneralMode.
      if (val.charAt(3) == '1') {
        this.bSameHost = true;
      }
      if (val.charAt(4) == '1') {
        this.bSameController = true;
      }
      if (val.charAt(5) == '1') {
        this.bSupported = true;
      }
      if (val.charAt(6) == '1') {
        this.bGeneralMode = true;
      }
      if (val.charAt(7) == '1') {
        this.bLimitedMode = true;
      }

      bRet = true;
    } catch (Exception e) {
      // An empty array throws on data[0] and ends here, so the method returns false.
      Logger.print(e);
    }

    return bRet;
  }
}
