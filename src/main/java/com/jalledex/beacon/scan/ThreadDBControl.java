/*
 * Runs one database pass for a batch of sightings: calls DeleteOldData with retentionSeconds,
 * inserts the devices, then reads getAverageList filtered by minRssi. Its finally block posts
 * message 101, and handling that message passes the results to the listener, unless StopThread has
 * already cleared the handler. Both sides lock on the instance.
 */
package com.jalledex.beacon.scan;

import android.content.ContentValues;
import android.content.Context;
import android.os.Message;

import com.jalledex.beacon.db.SQLiteManager;
import com.jalledex.beacon.util.Logger;
import com.jalledex.beacon.util.ThreadBase;

import java.util.ArrayList;

public class ThreadDBControl extends ThreadBase 
{
	private Context context = null;
	private String deviceId = null;
	
	private ArrayList<ItemDevice> devices = null;
	private SQLiteManager db = null;
	
	private ListenerDBControl listener = null;
	/**
	 * Assigned only once all database steps succeed; otherwise it stays null and the listener
	 * receives null.
	 */
	private ArrayList<ContentValues> results = null;
	
	/**
	 * Only defaults; the constructor always overwrites both.
	 */
	private int minRssi = -70;
	private int retentionSeconds = 4;
	
	
	public ThreadDBControl( Context context, String deviceId, ListenerDBControl listener, ArrayList<ItemDevice> devices, int minRssi, int retentionSeconds )
	{
		super( "ThreadDBControl" );
		
		this.setHandler();
		
		this.context = context;
		this.deviceId = deviceId;
		this.listener = listener;
		this.devices = devices;
		
		this.minRssi = minRssi;
		this.retentionSeconds = retentionSeconds;
	}
	
	
	@Override
	public void StopThread()
	{
		// Dropping message 101 and the handler means a stopped thread never calls onResult.
		// Locked so the worker can't post 101 or release db between a check and its use.
		synchronized( this )
		{
			if( this.mHandler != null )
			{
				this.mHandler.removeMessages( 101 );
				this.mHandler = null;
			}
			
			if( this.db != null )
			{
				// Only Stop here; run's finally block is what releases db and clears it.
				this.db.Stop();
			}
		}
		
		super.StopThread();
	}
	
	
	@Override
	public void run()
	{
		super.run();
		
		try
		{
			this.db = new SQLiteManager( this.context, this.deviceId );
			
			this.db.DeleteOldData( this.retentionSeconds );
			
			this.db.InsertScanData( this.devices );
			this.results = this.db.getAverageList( this.minRssi );
			
		}catch( Exception e ){
			Logger.print( e );
		
		}finally{
			Logger.printLog( null, "[ThreadDBControl][run][finally]" );
			synchronized( this )
			{
				if( this.mHandler != null )
				{
					// Posted even after a failed pass, so an unstopped thread always reports back,
					// possibly with null results.
					this.mHandler.sendEmptyMessage( 101 );
				}
				
				if( this.db != null )
				{
					this.db.Release();
					this.db = null;
				}
			}
		}
	}
	
	
	@Override
	public boolean handleMessage( Message msg )
	{
		switch( msg.what )
		{
		case 101:
			if( this.listener != null )
			{
				this.listener.onResult( this.results );
			}
			break;
		}
		
		return super.handleMessage( msg );
	}
}
