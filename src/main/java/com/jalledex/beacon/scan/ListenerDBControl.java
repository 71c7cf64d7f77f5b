/*
 * Receives the rows one database pass produces; results can be null.
 */
package com.jalledex.beacon.scan;

import android.content.ContentValues;

import java.util.ArrayList;

public interface ListenerDBControl 
{
	public void onResult( ArrayList<ContentValues> results );
}
