package com.jalledex.beacon.scan;

import android.content.ContentValues;

import java.util.ArrayList;

/**
 * Receives each window's results; results can be null when the database step throws.
 */
public interface ListenerBeaconScan 
{
	/**
	 * @param results scan results as ContentValues
	 * @return  If TRUE is returned, the search stops after the searched result is received.
	 * If FALSE is returned, searching will continue.
	 */
	public boolean onBeaconScanned( ArrayList<ContentValues> results );
	
	
	/**
	 * @param e the error that stopped the search
	 */
	public void onBeaconScanError( Exception e );
}
