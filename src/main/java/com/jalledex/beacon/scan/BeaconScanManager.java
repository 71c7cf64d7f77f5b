package com.jalledex.beacon.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;

import com.jalledex.beacon.db.SQLiteManager;
import com.jalledex.beacon.util.BluetoothStateReceiver;
import com.jalledex.beacon.util.ListenerBluetoothState;
import com.jalledex.beacon.util.Logger;
import com.jalledex.beacon.util.Util;

import java.util.ArrayList;

/**
 * This Class is for search BLE Beacon
 */
public class BeaconScanManager 
	implements LeScanCallback, Callback, ListenerDBControl, ListenerBluetoothState
{
	private Context context = null;
	private BluetoothAdapter adapter = null;
	private int rssiLevel = -90;
	private int searchTime = 2000;
	private int checkTime = 6;
	
	private ArrayList<ItemDevice> devices = null;
	
	private Handler handler = null;
	private ThreadDBControl dbThread = null;
	
	private ListenerBeaconScan listener = null;
	
	private BluetoothStateReceiver stateReceiver = null;
	
	private String deviceId = null;
	
	
	public BeaconScanManager( Context context, ListenerBeaconScan listener ) 
	{
		this.context = context;
		this.listener = listener;
		
		initialize();
	}
	
	
	/**
	 * Each value goes through its setter, so out-of-range input is clamped, e.g. a searchTime of
	 * 300 becomes 500.
	 */
	public BeaconScanManager( Context context, ListenerBeaconScan listener, int rssiLevel, int searchTime, int checkTime ) 
	{
		this.context = context;
		this.listener = listener;
		
		this.setRSSILevel( rssiLevel );
		this.setSearchTime( searchTime );
		this.setCheckTime( checkTime );
		
		initialize();
	}
	
	
	/**
	 * initialize data and objects
	 */
	private void initialize()
	{
		Logger.DeleteFolder( null );
		
		if( this.context != null )
		{
			SQLiteManager db = new SQLiteManager( this.context, Util.getDeviceId( this.context ) );
			db.InitializeScanTable();
			db.Release();
		}
		
		// Throws when the device lacks BLE, so the constructor fails and no instance is returned.
		if ( !this.context.getPackageManager().hasSystemFeature( PackageManager.FEATURE_BLUETOOTH_LE ) ) {
            throw new IllegalStateException( "Device is not supported BLE" );
        }
	}
	
	
	/**
	 * get setting RSSI<br>
	 * @return the RSSI level, -90 unless it was set
	 */
	public int getRSSILevel()
	{
		return this.rssiLevel;
	}
	
	
	/**
	 * set filtering RSSI Level<br>
	 * @param level Values of 0 or above are set to -1, values below -120 are set to -120
	 */
	public void setRSSILevel( int level )
	{
		// Example: 5 becomes -1 and -130 becomes -120, so a zero or positive threshold is never
		// stored.
		if( level >= 0 )
		{
			this.rssiLevel = -1;
			return;
		
		}else if( level < -120 ){
		
			this.rssiLevel = -120;
			return;
		}
		
		this.rssiLevel = level;
	}
	
	
	/**
	 * get setting Search Time<br>
	 * @return the search time in milliseconds, 2000 unless it was set
	 */
	public int getSearchTime()
	{
		return this.searchTime;
	}
	
	
	/**
	 * Set the BLE search time
	 * @param time Search time in milliseconds, clamped to the range 500 ~ 10000
	 */
	public void setSearchTime( int time )
	{
		if( time < 500 )
		{
			this.searchTime = 500;
			return;
			
		}else if( time > 10000 ){
			
			this.searchTime = 10000;
			return;
		}
		
		this.searchTime = time;
	}
	
	
	/**
	 * get setting check time<br>
	 * @return the check time, 6 unless it was set
	 */
	public int getCheckTime()
	{
		return this.checkTime;
	}
	
	
	/**
	 * Set the check time.
	 * @param checkTime Clamped to the range 1 ~ 10.
	 */
	public void setCheckTime( int checkTime )
	{
		// Example: 0 becomes 1 and 15 becomes 10.
		if( checkTime <= 0 )
		{
			this.checkTime = 1;
			return;
		
		}else if( checkTime > 10 ){
			
			this.checkTime = 10;
			return;
		}
		
		this.checkTime = checkTime;
	}
	
	
	/**
	 * Get SDK Version
	 * @return SDK Version
	 */
	public final static String getSdkVersion()
	{
		return "1.3";
	}
	
	
	
	/**
	 * start searching
	 * @return returns start status
	 */
	public boolean start()
	{
		// One cycle: scan for searchTime ms, then message 100 stops the scan and hands the
		// sightings to ThreadDBControl; onResult then either stops or opens the next window.
		// A scan already running is stopped first, so its receiver and window message don't stay.
		this.stop();
		
		if( BeaconScanManager.isEnabled( this.context ) ) 
		{
			BluetoothManager manager = ( BluetoothManager ) this.context.getSystemService( Context.BLUETOOTH_SERVICE );
			this.adapter = manager.getAdapter();
			
			if( this.adapter.isEnabled() )
			{
				// If the scan cannot start, the fields are reset below and false is returned.
				if( this.adapter.startLeScan( this ) )
				{
					// Created only after the scan starts; onLeScan ignores callbacks while this
					// list is null.
					this.devices = new ArrayList<ItemDevice>();
					
					this.stateReceiver = new BluetoothStateReceiver( this.context, this );
					
					this.deviceId = Util.getDeviceId( this.context );
					// Handler binds to the calling thread's Looper, so start() must run on a
					// thread that has one; a non-null handler is the scanning flag.
					this.handler = new Handler( this );
					this.handler.sendEmptyMessageDelayed( 100, this.searchTime );
					
					return true;
				}
			}
		}
		
		this.devices = null;
		this.adapter = null;
		
		return false;
	}
	
	
	/**
	 * get usable status of BLE device
	 */
	public static boolean isEnabled( Context context )
	{
		// Any failure, including a missing Bluetooth service or adapter, is logged and reported as
		// false.
		try
		{
			BluetoothManager manager = ( BluetoothManager ) context.getSystemService( Context.BLUETOOTH_SERVICE );
			BluetoothAdapter adapter = manager.getAdapter();
			if( !adapter.isEnabled() )
			{
				return false;
			}
		
		}catch( Exception e ){
			Logger.print( e );
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * get searching state
	 */
	public boolean isScanning()
	{
		// Stays true between windows while the DB thread runs, until stop() clears the handler.
		if( this.handler == null )
		{
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * Stop searching
	 */
	public void stop()
	{
		// The pending message 100 is removed first so no window ends after stop; every step is
		// null-checked, so repeated calls are harmless.
		if( this.handler != null )
		{
			this.handler.removeMessages( 100 );
			this.handler = null;
		}
		
		// Stopping the DB thread drops its pending result message, so onResult is not reached
		// afterwards.
		this.stopDbThread();
		
		if( this.adapter != null )
		{
			this.adapter.stopLeScan( this );
			this.adapter = null;
		}
		
		if( this.devices != null )
		{
			this.devices.clear();
			this.devices = null;
		}
		
		if( this.stateReceiver != null )
		{
			this.stateReceiver.unregister();
			this.stateReceiver = null;
		}
		
		this.deviceId = null;
	}

	@Override
	public void onLeScan( BluetoothDevice device, int rssiData, byte[] scanRecord ) {
		if( this.devices == null )
		{
			return;
		}
		
		// Only negative readings are kept; every callback is appended, so one device may appear
		// many times per window.
		if( rssiData < 0 )
		{
			this.devices.add( new ItemDevice( device, rssiData, scanRecord ) );
		}
	}

	@Override
	public boolean handleMessage( Message msg )
	{
		try
		{
			switch( msg.what )
			{
			case 100:
				// The scan is stopped before the thread starts, and the list is handed over by
				// reference, not copied.
				this.handler.removeMessages( 100 );
				
				this.adapter.stopLeScan( this );
				
				this.stopDbThread();
				// rssiLevel becomes the thread's minRssi and checkTime becomes its retentionSeconds.
				this.dbThread = new ThreadDBControl( this.context, this.deviceId, this, this.devices, this.rssiLevel, this.checkTime );
				this.dbThread.StartThread();
				
				break;
			}
		
		}catch( Exception e ){
			Logger.print( e );
			// Without a listener the exception is only logged and scanning is not stopped.
			if( this.listener != null )
			{
				this.listener.onBeaconScanError( e );
				this.stop();
			}
		}
		
		return false;
	}

	@Override
	public void onResult( ArrayList<ContentValues> results )
	{
		Logger.printLog( null, "[onResult]" );
		
		try
		{
			this.stopDbThread();
			
			// results is null when the DB step threw. Returning true ends scanning here.
			if( this.listener != null 
				&& this.listener.onBeaconScanned( results ) )
			{
				this.stop();
				return;
			}
			
			// Otherwise the list is emptied and a new window is scheduled; after stop() the
			// handler and adapter are null, so nothing restarts.
			if( this.devices != null )
			{
				this.devices.clear();
			}
			
			if( this.adapter != null )
			{
				this.adapter.startLeScan( this );
			}
			
			if( this.handler != null )
			{
				this.handler.sendEmptyMessageDelayed( 100, this.searchTime );
			}
			
		}catch( Exception e ){
			Logger.print( e );
			if( this.listener != null )
			{
				this.listener.onBeaconScanError( e );
				this.stop();
			}
		}
	}
	
	
	/**
	 * stop and release the running DB thread
	 */
	private void stopDbThread()
	{
		if( this.dbThread != null )
		{
			this.dbThread.StopThread();
			this.dbThread = null;
		}
	}


	@Override
	public void onBluetoothDisconnected() 
	{
		// Reports an IllegalAccessException; with no listener nothing is stopped.
		if( this.listener != null )
		{
			this.listener.onBeaconScanError( new IllegalAccessException( "Bluetooth is disabled" ) );
			this.stop();
		}
	}
}
