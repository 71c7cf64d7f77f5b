/*
 * Opens or creates the app's SQLCipher-encrypted database file under the app's database directory,
 * using the key passed to the constructor, and makes sure its three tables exist. The constructor
 * loads the native libraries, opens the file and then runs CreateTables, which builds BEACON_INFO,
 * BEACON_SCAN and DATA from the static schema strings inside one transaction. The string constants
 * name the tables and some of their columns for callers that build queries. getDatabase hands out
 * the open handle, and close drops it and frees SQLCipher memory.
 */
package com.jalledex.beacon.db;

import android.content.Context;

import com.jalledex.beacon.util.Logger;

import java.io.File;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/*--------------------------------------------------------------------------------------------------*/

/**
 * Database Manager
 */
public class DBManager {

    //Database file name
	public static final String DB_FILE = "BeaconCollect.sqlite";

    /**
     * Set by the constructor and cleared only by close; getDatabase returns whatever it holds at
     * that moment, including null after close.
     */
    private SQLiteDatabase database = null;

    /**
     * Database Manager Constructor
     * @param context - Context
     * @param strDBKey - Database Key(Password)
     */
	public DBManager(Context context, String strDBKey) {

		// getDatabasePath only builds the path, so the parent directory is created here for the
		// first open to be able to create the file; mkdirs just returns false when the directory
		// already exists.
		File databaseFile = context.getDatabasePath(DB_FILE);
		File parentDirectory = new File(databaseFile.getParent());
		parentDirectory.mkdirs();

        // The native SQLCipher libraries must be loaded before any database call, so this has to
        // come before the open.
        SQLiteDatabase.loadLibs(context);

        // The key encrypts the file, so a later open of the existing file needs the same key to
        // read it; the null factory selects the default cursor factory.
        database = SQLiteDatabase.openOrCreateDatabase(databaseFile, strDBKey, null);

        // Runs on every construction; the schemas use IF NOT EXISTS, so existing tables and their
        // rows are left untouched.
        CreateTables();
	}

    /**
     * Creates any missing table and sets the page cache in one transaction. Failures are logged,
     * not thrown, and the transaction then ends without being marked successful, so nothing is
     * committed. SQLiteManager also calls this inside its own open transaction after dropping
     * tables, where it runs as a nested transaction.
     */
    public void CreateTables(){
        try {
            Cursor c = null;
            database.beginTransaction();

            String strQuery = getCreateInfoSchema();
            database.execSQL(strQuery);

            strQuery = getCreateScanSchema();
            database.execSQL(strQuery);

            strQuery = getCreateDataSchema();
            database.execSQL(strQuery);

            // cache_size counts pages and applies to this connection only, so it is set again on
            // each call.
            strQuery = "PRAGMA cache_size=5000";
            c = database.rawQuery(strQuery, null);
            c.close();

            database.setTransactionSuccessful();
        } catch(Exception e) {
            Logger.print(e);
        }
        // Placed after the catch so the transaction is ended on both paths; it commits only if
        // setTransactionSuccessful was reached.
        database.endTransaction();
    }

    /**
     * Get the database used by the manager.
     * @return the instance of the database
     */
    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Exclusively closes the database manager. The database must not be used in any way after having called this method.
     */
	public void close() {
		// The null check makes a second close harmless, and isOpen guards against a handle that
		// was already closed through another reference, as SQLiteManager.Release does.
		if (database != null) {
			if (database.isOpen()) {
				database.close();
			}
            database = null;
        }

        SQLiteDatabase.releaseMemory();
    }

    /*--------------------------------------------------------------------------------------------------*/

    public static final String INFO_TBL_NAME = "BEACON_INFO";
    /**
     * Column names of BEACON_INFO used as ContentValues keys; its other columns, such as
     * MAC_ADDRESS, UUID and NAME, are written as string literals by callers.
     */
    public static final String RF_TX_POWER = "RF_TX_POWER";
    public static final String COMPANY_ID = "COMPANY_ID";
    public static final String SERVICE_DATA_MODEL = "SERVICE_DATA_MODEL";
    public static final String SERVICE_DATA_PRODUCT = "SERVICE_DATA_PRODUCT";
    public static final String ADVERTISING_PERIOD = "ADVERTISING_PERIOD";
    public static final String SCAN_RECORD = "SCAN_RECORD";

    /*--------------------------------------------------------------------------------------------------*/

	public static final String IDX = "IDX";
    /**
     * RSSI_POWER, DISTANCE and REFRESH_TIME, like IDX, are columns of BEACON_SCAN.
     */
    public static final String RSSI_POWER = "RSSI_POWER";
    public static final String DISTANCE = "DISTANCE";
	/**
	 * Not a table column: the key under which SQLiteManager.getAverageList stores the averaged
	 * distance.
	 */
	public static final String AVG_DISTANCE = "AVG_DISTANCE";
	public static final String REFRESH_TIME = "REFRESH_TIME";

    public static final String SCAN_TBL_NAME = "BEACON_SCAN";

    /*--------------------------------------------------------------------------------------------------*/

    public static final String DATA_TBL_NAME = "DATA";
    /**
     * Column names of DATA, which holds one row per registered beacon keyed by MAC_ADDRESS.
     */
    public static final String DATA_SERIAL = "SERIAL_NUMBER";
    public static final String DATA_PW = "PASSWORD";
    public static final String DATA_ACT_CODE = "ACTIVATION_CODE";
    public static final String DATA_YN = "CERT_YN";
    public static final String DATA_DATE = "REGISTER_DATE";

    /*--------------------------------------------------------------------------------------------------*/


    public  static String getCreateInfoSchema() {
        // The tab padding is only whitespace to SQLite. One row per device, keyed by MAC address
        // so writers can update it in place; SCAN_RECORD is NOT NULL, so an insert without it
        // fails.
        StringBuffer sbCreate = new StringBuffer();
        sbCreate.append("\tCREATE TABLE IF NOT EXISTS BEACON_INFO (\t\t\t\t\t\t");
        sbCreate.append("\t\tMAC_ADDRESS TEXT PRIMARY KEY,\t");
        sbCreate.append("\t\tCOMPANY_ID INTEGER,\t");
        sbCreate.append("\t\tUUID TEXT,\t\t\t\t");
        sbCreate.append("\t\tMAJOR INTEGER,\t\t\t\t");
        sbCreate.append("\t\tMINOR INTEGER,\t\t\t\t");
        sbCreate.append("\t\tRSSIAt1M INTEGER,\t\t\t\t");
        sbCreate.append("\t\tRF_TX_POWER INTEGER,\t\t\t\t");
        sbCreate.append("\t\tNAME TEXT,\t");
        sbCreate.append("\t\tSERVICE_DATA_MODEL TEXT,\t\t\t\t");
        sbCreate.append("\t\tSERVICE_DATA_PRODUCT TEXT,\t\t\t\t");
        sbCreate.append("\t\tADVERTISING_PERIOD INTEGER,\t\t\t\t");
        sbCreate.append("\t\tSERVICE_DATA_BATTERY INTEGER,\t\t\t\t");
        sbCreate.append("\t\tDEVICE_STATUS INTEGER,\t\t\t\t");
        sbCreate.append("\t\tSCAN_RECORD BLOB NOT NULL\t\t\t\t");
        sbCreate.append("\t);\t\t\t\t\t\t\t\t\t\t\t\t");

        return sbCreate.toString();
    }

    public  static String getCreateScanSchema() {

        // Append-only reading history: IDX gives each reading its own row, so one MAC has many
        // rows that the list queries group and average; REFRESH_TIME is text that DeleteOldData
        // parses with datetime().
        StringBuffer sbCreate = new StringBuffer();
        sbCreate.append("\tCREATE TABLE IF NOT EXISTS BEACON_SCAN (\t\t\t\t\t\t");
        sbCreate.append("\t\tIDX INTEGER PRIMARY KEY AUTOINCREMENT,\t");
        sbCreate.append("\t\tMAC_ADDRESS TEXT NOT NULL,\t");
        sbCreate.append("\t\tRSSI_POWER INTEGER NOT NULL,\t\t\t\t");
        sbCreate.append("\t\tDISTANCE INTEGER,\t\t\t\t");
        sbCreate.append("\t\tREFRESH_TIME TEXT NOT NULL\t\t\t");
        sbCreate.append("\t);\t\t\t\t\t\t\t\t\t\t\t\t");

        return sbCreate.toString();
    }

    public  static String getCreateDataSchema() {
        StringBuffer sbCreate = new StringBuffer();
        // PASSWORD is the column SQLiteManager.getBeaconPWD reads back by MAC_ADDRESS.
        sbCreate.append("\tCREATE TABLE IF NOT EXISTS DATA (\t\t\t\t\t\t");
        sbCreate.append("\t\tMAC_ADDRESS TEXT PRIMARY KEY,\t");
        sbCreate.append("\t\tUUID TEXT,\t");
        sbCreate.append("\t\tSERIAL_NUMBER TEXT,\t\t\t\t");
        sbCreate.append("\t\tPASSWORD TEXT,\t\t\t\t");
        sbCreate.append("\t\tACTIVATION_CODE TEXT,\t\t\t\t");
        sbCreate.append("\t\tCERT_YN TEXT,\t\t\t\t");
        sbCreate.append("\t\tREGISTER_DATE TEXT\t\t\t\t");
        sbCreate.append("\t);\t\t\t\t\t\t\t\t\t\t\t\t");

        return sbCreate.toString();
    }

}
