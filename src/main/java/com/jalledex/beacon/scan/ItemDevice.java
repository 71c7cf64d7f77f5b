/*
 * Holds one BLE advertisement sighting (device, RSSI, raw scan record and a timestamp taken when
 * it is built) and turns it into ContentValues rows. getInfoContentValues parses the scan record
 * into descriptive fields, while getScanContentValues gives the per-sighting signal row with a
 * distance estimate. Both rows carry the same MAC_ADDRESS, which ties them together. The object
 * can also go through a Parcel, and the Parcel constructor reads fields back in the order
 * writeToParcel writes them.
 */
package com.jalledex.beacon.scan;

import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.jalledex.beacon.parser.ADRecordParser;
import com.jalledex.beacon.util.Logger;
import com.jalledex.beacon.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ItemDevice implements Parcelable 
{
	private BluetoothDevice device = null;
	private int rssi = 0;
	private byte[] scanRecord = null;
	/**
	 * Formatted as "yyyy-MM-dd HH:mm:ss.SSS" when the sighting is built, and later stored as
	 * REFRESH_TIME.
	 */
	private String time = null;
	
	
	/**
	 * Leaves device null, so getScanContentValues on such an object hits an exception in
	 * getAddress, catches it and returns null.
	 */
	public ItemDevice()
	{
		
	}
	
	
	public ItemDevice( BluetoothDevice device, int rssi, byte[] scanRecord )
	{
		this.device = device;
		this.rssi = rssi;
		this.scanRecord = scanRecord;
		this.time = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.SSS", Locale.KOREA ).format( new Date() );
	}
	
	
	/**
	 * Reads device, rssi, scan record bytes and time in exactly the order writeToParcel writes
	 * them; changing one order without the other misreads every field after the change.
	 */
	public ItemDevice( Parcel parcel )
	{
		this.device = parcel.readParcelable( BluetoothDevice.class.getClassLoader() );
		this.rssi = parcel.readInt();
		this.scanRecord = parcel.createByteArray();
		this.time = parcel.readString();
	}

	
	@Override
	public int describeContents() 
	{
		return 0;
	}

	
	@Override
	public void writeToParcel( Parcel dest, int flags ) 
	{
		dest.writeParcelable( this.device, flags );
		
		dest.writeInt( this.rssi );
		
		dest.writeByteArray( this.scanRecord );
		
		dest.writeString( this.time );
	}
	
	
	public ContentValues getInfoContentValues()
	{
		try
		{
			ADRecordParser parser = new ADRecordParser();
			// If parsing fails, the whole sighting gets no info row, because null is returned
			// before any value is built.
			if( !parser.structParser( this.scanRecord ) )
			{
				return null;
			}
			
			ContentValues values = new ContentValues();
			values.put( "MAC_ADDRESS", this.device.getAddress() );
			
			//COMPANY_ID
			if( parser.mResultObject.has( "COMPANY_ID" ) )
			{
				values.put( "COMPANY_ID", parser.mResultObject.getInt( "COMPANY_ID" ) );
			
			}else{
			
				// Company id, major and minor are always present, with -1 when the record lacks
				// them, whereas UUID, RSSIAt1M and the other optional fields are simply left out.
				values.put( "COMPANY_ID", -1 );
			}
			
			//UUID
			if( parser.mResultObject.has( "UUID" ) )
			{
				values.put( "UUID", parser.mResultObject.getString( "UUID" ) );
			}
			
			//MAJOR
			if( parser.mResultObject.has( "MAJOR" ) )
			{
				values.put( "MAJOR", parser.mResultObject.getInt( "MAJOR" ) );
			
			}else{
			
				values.put( "MAJOR", -1 );
			}
			
			//MINOR
			if( parser.mResultObject.has( "MINOR" ) )
			{
				values.put( "MINOR", parser.mResultObject.getInt( "MINOR" ) );
			
			}else{
			
				values.put( "MINOR", -1 );
			}
			
			//RSSIAt1M
			if( parser.mResultObject.has( "RSSIAt1M" ) )
			{
				values.put( "RSSIAt1M", parser.mResultObject.getInt( "RSSIAt1M" ) );
			}
			
			//RF_TX_POWER
			if( parser.mResultObject.has( "RF_TX_POWER" ) )
			{
				values.put( "RF_TX_POWER", parser.mResultObject.getInt( "RF_TX_POWER" ) );
			}
			
			//NAME
			String name = this.device.getName();
			// The name the system reports wins; the parsed complete local name is used only when
			// that is null, and NAME can still end up null.
			if( name == null 
				&& parser.mResultObject.has( "GAP_KEY_COMPLETE_LOCAL_NAME" ) )
			{
				name = parser.mResultObject.getString( "GAP_KEY_COMPLETE_LOCAL_NAME" );
			}
			values.put( "NAME", name );
			
			//SERVICE_DATA_MODEL
			if( parser.mResultObject.has( "SERVICE_DATA_MODEL" ) )
			{
				values.put( "SERVICE_DATA_MODEL", parser.mResultObject.getString( "SERVICE_DATA_MODEL" ) );
			}
			
			//SERVICE_DATA_PRODUCT
			if( parser.mResultObject.has( "SERVICE_DATA_PRODUCT" ) )
			{
				values.put( "SERVICE_DATA_PRODUCT", parser.mResultObject.getString( "SERVICE_DATA_PRODUCT" ) );
			}
			
			//ADVERTISING_PERIOD
			if( parser.mResultObject.has( "ADVERTISING_PERIOD" ) )
			{
				values.put( "ADVERTISING_PERIOD", parser.mResultObject.getInt( "ADVERTISING_PERIOD" ) );
			}
			
			//SERVICE_DATA_BATTERY
			if( parser.mResultObject.has( "SERVICE_DATA_BATTERY" ) )
			{
				values.put( "SERVICE_DATA_BATTERY", parser.mResultObject.getInt( "SERVICE_DATA_BATTERY" ) );
			}
			
			//DEVICE_STATUS
			if( parser.mResultObject.has( "DEVICE_STATUS" ) )
			{
				values.put( "DEVICE_STATUS", parser.mResultObject.getInt( "DEVICE_STATUS" ) );
			}
			
			//SCAN_RECORD
			values.put( "SCAN_RECORD", this.scanRecord );
			
			return values;
			
		}catch( Exception e ){
			// Any exception while parsing or reading fields also yields null, the same result as a
			// failed parse.
			Logger.print( e );
			return null;
		}
	}
	
	
	/**
	 * @param rssiAt1M reference RSSI at 1m; 0 stores a DISTANCE of -1
	 * @return values with MAC_ADDRESS, RSSI_POWER, DISTANCE and REFRESH_TIME,
	 * or null on error
	 */
	public ContentValues getScanContentValues( int rssiAt1M )
	{
		try
		{
			ContentValues values = new ContentValues();
			values.put( "MAC_ADDRESS", this.device.getAddress() );
			values.put( "RSSI_POWER", this.rssi );
			
			// A reference of 0 skips Util.getDistance and stores -1, so callers can tell there was
			// no reference power.
			if( rssiAt1M == 0 )
			{
				values.put( "DISTANCE", -1 );
			
			}else{
				values.put( "DISTANCE", Util.getDistance( this.rssi, rssiAt1M ) );
			}
			
			// The time from construction, not from this call, so rebuilding the row later keeps
			// the original sighting time.
			values.put( "REFRESH_TIME", this.time );
			
			return values;
			
		}catch( Exception e ){
			Logger.print( e );
			return null;
		}
	}
    
    /**
     * Android looks up this public static CREATOR field to rebuild ItemDevice objects from a
     * Parcel.
     */
    public static final Parcelable.Creator<ItemDevice> CREATOR = new ItemDeviceCreator();
}
