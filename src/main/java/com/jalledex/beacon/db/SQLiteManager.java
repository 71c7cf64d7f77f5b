/*
 * Runs the reads and writes the beacon code makes against the encrypted database, through the
 * handle taken from the DBManager it creates. Scan results come in through InsertScanData, which
 * keeps one BEACON_INFO row per MAC and appends a BEACON_SCAN reading on each call; DeleteOldData
 * trims old readings, and getAverageList and getLatestList join the two tables back into one
 * ContentValues per beacon. Registered beacons are written to DATA by InsertBeaconData and read by
 * getBeaconPWD. Each method first checks the running flag, which Stop clears for good, and most
 * work inside a transaction that rolls back and reports false or null on any exception.
 */
package com.jalledex.beacon.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jalledex.beacon.scan.ItemDevice;
import com.jalledex.beacon.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;

/*--------------------------------------------------------------------------------------------------*/

/**
 * Controls SQLite Database
 */
public class SQLiteManager {

    /**
     * database below is the same handle this DBManager holds, cached for direct use; Release
     * clears both references.
     */
    private DBManager dbManager = null;
    private SQLiteDatabase database = null;

    /**
     * Only Stop changes it and nothing sets it back. Each method checks it on entry and the batch
     * loops check it per element, so a Stop during a batch aborts it and rolls the whole batch
     * back.
     */
    private boolean running = true;

    /**
     * Constructing opens or creates the database and its tables at once, through DBManager.
     */
    public SQLiteManager(Context context, String strKey){
        dbManager = new DBManager(context, strKey);
        database = dbManager.getDatabase();
    }

    /**
     * Setting the status of the SQLite feature is stopped.
     */
    public void Stop() { running = false; }

    /**
     * Release all the resources used by this object.
     */
    public void Release() {
        Logger.printLog(null, "[SQLiteManager][Release]");

        // Closing here leaves dbManager's own reference set, but its close checks isOpen, so the
        // handle is not closed twice, and it then frees SQLCipher memory. After this every method
        // returns false or null because database is null.
        if (database != null) {
            if (database.isOpen()) {
                database.close();
            }
            database = null;
        }

        if (dbManager != null) {
            dbManager.close();
            dbManager = null;
        }
    }

    /**
     * Drop and recreate the Data table.
     * This table contains registered beacon information.
     */
    public boolean InitializeBeaconDataTable(){
        boolean isSuccess = false;
        if(!running){ return isSuccess; }
        if(database != null){
            try{
                database.beginTransaction();
                // DROP TABLE has no IF EXISTS, so if DATA is missing the exception rolls the
                // transaction back and false is returned; the constructor's CreateTables normally
                // makes sure it exists.
                String strQuery = "DROP TABLE " + DBManager.DATA_TBL_NAME;
                database.execSQL(strQuery);
                // CreateTables runs as a nested transaction inside this one, so the empty DATA
                // table is committed together with the drop, while the BEACON tables are left as
                // they are.
                dbManager.CreateTables();
                database.setTransactionSuccessful();
                isSuccess = true;

            } catch (Exception e){
                Logger.print(e);
            } finally {
                database.endTransaction();
            }
        }
        return isSuccess;
    }

    /**
     * Drop and recreate all tables whose name starts with BEACON.
     * These tables contain nearby beacon information.
     */
    public boolean InitializeScanTable(){
        boolean isSuccess = false;
        if(!running){ return isSuccess; }
        if(database != null){
            try{
                database.beginTransaction();
                // LIKE is case-insensitive for ASCII, so this matches BEACON_INFO and BEACON_SCAN
                // but not DATA, and registered beacons survive a scan reset.
                String strQuery = "select name from sqlite_master where name LIKE \"BEACON%\"";
                Cursor c = database.rawQuery(strQuery, null);
                while (c.moveToNext()) {
                    strQuery = "DROP TABLE " + c.getString(0);
                    database.execSQL(strQuery);
                }
                c.close();
                // Recreates the dropped tables empty, inside the same transaction as the drops, so
                // a failure leaves the old tables in place.
                dbManager.CreateTables();
                database.setTransactionSuccessful();
                isSuccess = true;
            } catch (Exception e){
                Logger.print(e);
            } finally {
                database.endTransaction();
            }
        }

        return isSuccess;
    }

    /**
     * Delete beacons that are outdated.
     * Scan table contains a time history.
     *
     * @param nTime - valid time(second)
     */
    public boolean DeleteOldData(int nTime){
        boolean isSuccess = false;
        if(!running){ return isSuccess; }
        if(database != null){
            try{
                // A fixed locale keeps the digits and layout in the form SQLite's datetime()
                // parses, whatever the device language.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.KOREA);
                String strDate = dateFormat.format(new Date());
                // A row is deleted when now minus nTime seconds is later than its REFRESH_TIME,
                // with both sides passed through the same 'localtime' modifier. With nTime 30, a
                // row refreshed 31 seconds ago is removed and one refreshed 29 seconds ago stays.
                // It is one statement, so no explicit transaction is opened.
                String strQuery = "DELETE FROM " + DBManager.SCAN_TBL_NAME
                        + " Where datetime(" + "\'" + strDate + "\'" + ", \'localtime\', " +
                        "\'-" + nTime + " seconds\') > datetime(" + DBManager.REFRESH_TIME + ", \'localtime\')";
                database.execSQL(strQuery);
                isSuccess = true;
            } catch (Exception e){
                Logger.print(e);
            }
        }

        return isSuccess;
    }

    /**
     * Insert beacon data into the Data table.
     *
     * @param list - list of beacon information
     */
    public boolean InsertBeaconData(ArrayList<ContentValues> list){

        boolean isSuccess = false;
        if(!running){ return isSuccess; }
        if(database != null) {
            int nUpdate;
            try {
                database.beginTransaction();
                ContentValues content;
                Iterator<ContentValues> iter = list.iterator();
                while(iter.hasNext()){
                    // Throwing here skips setTransactionSuccessful, so every row already written
                    // in this batch is rolled back and false is returned.
                    if(!running){ throw new Exception("User Canceled"); }
                    content = iter.next();
                    // Null entries are skipped; an empty list commits nothing and still returns
                    // true.
                    if(content != null){
                        // Upsert keyed by MAC_ADDRESS: update first and insert only when no row
                        // matched, so a repeated MAC overwrites the earlier values instead of
                        // adding a second row.
                        nUpdate = database.update(DBManager.DATA_TBL_NAME,
                                content, "MAC_ADDRESS=?", new String[]{content.getAsString("MAC_ADDRESS")});
                        if (nUpdate == 0) {
                            database.insert(DBManager.DATA_TBL_NAME, null, content);
                        }
                    }
                }
                database.setTransactionSuccessful();
                isSuccess = true;
            } catch (Exception e) {
                Logger.print(e);
            } finally {
                database.endTransaction();
            }
        }

        return isSuccess;
    }

    /**
     * Insert the data received from nearby beacon into the Info table and the Scan table.
     *
     * @param list - list of beacon devices
     */
    public boolean InsertScanData(ArrayList<ItemDevice> list){
    	
        boolean isSuccess = false;
        if(!running){ return isSuccess; }
        if(database != null){
            int nUpdate;
            try{
                database.beginTransaction();

                ItemDevice device;
                Iterator<ItemDevice> iter = list.iterator();
                while(iter.hasNext()){
                    if(!running){ throw new Exception("User Canceled"); }

                    device = iter.next();
                    // A device whose info values are null is skipped entirely and gets no scan row
                    // either.
                    ContentValues content = device.getInfoContentValues();

                    Integer nRssi;
                    if(content != null){
                        // Same update-then-insert upsert as InsertBeaconData, so BEACON_INFO keeps
                        // one row per MAC while each call adds a new BEACON_SCAN reading.
                        nUpdate = database.update(DBManager.INFO_TBL_NAME,
                                content, "MAC_ADDRESS=?", new String[]{content.getAsString("MAC_ADDRESS")});
                        if (nUpdate == 0) {
                            database.insert(DBManager.INFO_TBL_NAME, null, content);
                        }
                        // The RSSIAt1M value from the info row is passed to getScanContentValues
                        // when present; otherwise 0 is passed.
                        if((nRssi = content.getAsInteger("RSSIAt1M")) != null){
                            ContentValues scan = device.getScanContentValues(nRssi);
                            if(scan != null) {
                                database.insert(DBManager.SCAN_TBL_NAME, null, scan);
                            }
                        } else {
                            ContentValues scan = device.getScanContentValues(0);
                            if(scan != null) {
                                database.insert(DBManager.SCAN_TBL_NAME, null, scan);
                            }
                        }
                    }
                }
                database.setTransactionSuccessful();
                isSuccess = true;
            } catch (Exception e){
                Logger.print(e);
            } finally {
                database.endTransaction();
            }
        }

        return isSuccess;
    }

    /**
     * Query the average list of beacons.
     *
     * @param nRssi - minimum average RSSI  e.g. -25dBm
     * @return Average list of beacons
     */
    public ArrayList<ContentValues> getAverageList(int nRssi){
        // Returns null, not an empty list, when stopped, when the database is closed or on error;
        // an empty list means no beacon passed the filter.
        if(!running){ return null; }
        ArrayList<ContentValues> listValues = new ArrayList<ContentValues>();

        if(database != null){
            try {
                database.beginTransaction();
                StringBuffer sbQuery = new StringBuffer();
                sbQuery.append("Select BEACON_INFO.MAC_ADDRESS");
                sbQuery.append(", BEACON_INFO.NAME");
                sbQuery.append(", BEACON_INFO.UUID");
                sbQuery.append(", BEACON_INFO.MAJOR");
                sbQuery.append(", BEACON_INFO.MINOR");
                sbQuery.append(", BEACON_INFO.RSSIAt1M");
                sbQuery.append(", BEACON_INFO.RF_TX_POWER");
                sbQuery.append(", BEACON_INFO.COMPANY_ID");
                sbQuery.append(", BEACON_INFO.SERVICE_DATA_MODEL");
                sbQuery.append(", BEACON_INFO.SERVICE_DATA_PRODUCT");
                sbQuery.append(", BEACON_INFO.ADVERTISING_PERIOD");
                sbQuery.append(", BEACON_INFO.SERVICE_DATA_BATTERY");
                sbQuery.append(", avg(BEACON_SCAN.RSSI_POWER) AVG_RSSI");
                sbQuery.append(", avg(BEACON_SCAN.DISTANCE) AVG_DISTANCE");
                sbQuery.append(", BEACON_INFO.SCAN_RECORD");
                sbQuery.append(" From BEACON_INFO, BEACON_SCAN");
                // The inner join leaves out beacons that have no BEACON_SCAN rows, for example
                // after DeleteOldData removed all their readings.
                sbQuery.append(" Where BEACON_INFO.MAC_ADDRESS=BEACON_SCAN.MAC_ADDRESS");
                sbQuery.append(" Group by BEACON_SCAN.MAC_ADDRESS");
                // nRssi is an int, so only a number reaches the SQL text. With nRssi -70, readings
                // -60 and -80 average -70 and are kept, while -62 and -90 average -76 and are
                // dropped.
                sbQuery.append(" Having AVG_RSSI >= "+ nRssi);
                sbQuery.append(" Order by AVG_RSSI DESC");

                String strQuery = sbQuery.toString();
                Cursor c = database.rawQuery(strQuery, null);
                ContentValues contentValues;
                while (c.moveToNext()) {
                    // The cursor is closed before throwing because the catch returns without it;
                    // the finally then ends the transaction unmarked, rolling it back.
                    if(!running){ c.close(); throw new Exception("User Canceled"); }
                    contentValues = new ContentValues();
                    contentValues.put("MAC_ADDRESS", c.getString(0));
                    contentValues.put("NAME", c.getString(1));
                    contentValues.put("UUID", c.getString(2));
                    contentValues.put("MAJOR", c.getInt(3));
                    contentValues.put("MINOR", c.getInt(4));
                    contentValues.put("RSSIAt1M", c.getInt(5));
                    contentValues.put(DBManager.RF_TX_POWER, c.getInt(6));
                    contentValues.put(DBManager.COMPANY_ID, c.getInt(7));
                    contentValues.put(DBManager.SERVICE_DATA_MODEL, c.getString(8));
                    contentValues.put(DBManager.SERVICE_DATA_PRODUCT, c.getString(9));
                    contentValues.put(DBManager.ADVERTISING_PERIOD, c.getInt(10));
                    contentValues.put("SERVICE_DATA_BATTERY", c.getInt(11));
                    // avg() yields a real number and getInt keeps only its integer part, so an
                    // average of -70.5 is stored as -70; the same holds for the distance average.
                    contentValues.put("AVG_RSSI", c.getInt(12));
                    contentValues.put(DBManager.AVG_DISTANCE, c.getInt(13));
                    contentValues.put(DBManager.SCAN_RECORD, c.getBlob(14));
                    listValues.add(contentValues);
                }
                c.close();
                database.setTransactionSuccessful();
                // Returning inside try still runs the finally, which ends the transaction after it
                // was marked successful.
                return listValues;
            } catch(Exception e){
                Logger.print(e);
                return null;
            } finally {
                database.endTransaction();
            }
        }

        return null;
    }

    /**
     * Query the latest list of beacons.
     *
     * @param nRssi - minimum RSSI  e.g. -25dBm
     * @return Latest list of beacons
     */
    public ArrayList<ContentValues> getLatestList(int nRssi){
        if(!running){ return null; }
        ArrayList<ContentValues> listValues = new ArrayList<ContentValues>();

        if(database != null){
            try {
                database.beginTransaction();
                StringBuffer sbQuery = new StringBuffer();
                sbQuery.append("Select BEACON_INFO.MAC_ADDRESS");
                sbQuery.append(", BEACON_INFO.NAME");
                sbQuery.append(", BEACON_INFO.UUID");
                sbQuery.append(", BEACON_INFO.MAJOR");
                sbQuery.append(", BEACON_INFO.MINOR");
                sbQuery.append(", BEACON_INFO.RSSIAt1M");
                sbQuery.append(", BEACON_INFO.RF_TX_POWER");
                sbQuery.append(", BEACON_INFO.COMPANY_ID");
                sbQuery.append(", BEACON_INFO.SERVICE_DATA_MODEL");
                sbQuery.append(", BEACON_INFO.SERVICE_DATA_PRODUCT");
                sbQuery.append(", BEACON_INFO.ADVERTISING_PERIOD");
                sbQuery.append(", BEACON_INFO.SERVICE_DATA_BATTERY");
                sbQuery.append(", BEACON_SCAN.RSSI_POWER");
                sbQuery.append(", BEACON_SCAN.DISTANCE");
                sbQuery.append(", BEACON_INFO.SCAN_RECORD");
                sbQuery.append(" From BEACON_INFO, BEACON_SCAN");
                sbQuery.append(" Where BEACON_INFO.MAC_ADDRESS=BEACON_SCAN.MAC_ADDRESS");
                sbQuery.append(" Group by BEACON_SCAN.MAC_ADDRESS");
                // With no aggregate in the select list, SQLite takes RSSI_POWER, DISTANCE and the
                // other scan columns from one row of each MAC's group, and both the HAVING filter
                // and the ordering use that row's RSSI.
                sbQuery.append(" Having BEACON_SCAN.RSSI_POWER >= "+ nRssi);
                sbQuery.append(" Order by BEACON_SCAN.RSSI_POWER DESC");

                String strQuery = sbQuery.toString();
                Cursor c = database.rawQuery(strQuery, null);
                ContentValues contentValues;
                while (c.moveToNext()) {
                    if(!running){ c.close(); throw new Exception("User Canceled"); }
                    contentValues = new ContentValues();
                    contentValues.put("MAC_ADDRESS", c.getString(0));
                    contentValues.put("NAME", c.getString(1));
                    contentValues.put("UUID", c.getString(2));
                    contentValues.put("MAJOR", c.getInt(3));
                    contentValues.put("MINOR", c.getInt(4));
                    contentValues.put("RSSIAt1M", c.getInt(5));
                    contentValues.put(DBManager.RF_TX_POWER, c.getInt(6));
                    contentValues.put(DBManager.COMPANY_ID, c.getInt(7));
                    contentValues.put(DBManager.SERVICE_DATA_MODEL, c.getString(8));
                    contentValues.put(DBManager.SERVICE_DATA_PRODUCT, c.getString(9));
                    contentValues.put(DBManager.ADVERTISING_PERIOD, c.getInt(10));
                    contentValues.put("SERVICE_DATA_BATTERY", c.getInt(11));
                    // These keys differ from getAverageList's AVG_RSSI and AVG_DISTANCE, so code
                    // reading both lists must use the key that matches the list it got.
                    contentValues.put(DBManager.RSSI_POWER, c.getInt(12));
                    contentValues.put(DBManager.DISTANCE, c.getInt(13));
                    contentValues.put(DBManager.SCAN_RECORD, c.getBlob(14));
                    listValues.add(contentValues);
                }
                c.close();
                database.setTransactionSuccessful();
                return listValues;
            } catch(Exception e){
                Logger.print(e);
                return null;
            } finally {
                database.endTransaction();
            }
        }

        return null;
    }

    /**
     * Returns the stored password of a beacon.
     *
     * @param strMac - MAC address of beacon
     * @return stored password, or null
     */
    public String getBeaconPWD(String strMac){
        String strPWD = null;
        Logger.printLog(null, "[SQLiteManager][getBeaconPWD] strMac["+ strMac  + "]");
        if(!running){ return strPWD; }
        if(database != null){
            try{
                database.beginTransaction();
                String[] columns = new String[]{DBManager.DATA_PW};
                // The MAC is bound as a parameter rather than concatenated; MAC_ADDRESS is DATA's
                // primary key, so at most one row matches and only the first row is read.
                Cursor cursor = database.query(DBManager.DATA_TBL_NAME, columns, "MAC_ADDRESS=?", new String[]{strMac},
                        null, null, null);
                // No matching row leaves strPWD null, the same result a caller gets from a stopped
                // manager, a closed database or an error.
                if(cursor.moveToFirst()) {
                    strPWD = cursor.getString(0);
                }
                cursor.close();
                database.setTransactionSuccessful();
            } catch(Exception e) {
                Logger.print(e);
                return null;
            } finally {
                database.endTransaction();
            }
        }
        return strPWD;
    }

}
