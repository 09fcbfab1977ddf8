/*
 * Caches the device's most recent location so captures can be tagged with it. enable registers
 * this object for fine-accuracy updates and seeds the cache from the GPS provider's last fix.
 * onLocationChanged then replaces the cache, and disable unregisters. mEnabled makes repeated
 * enable or disable calls act only once, and the activity's onResume and onPause drive the cycle.
 */
package com.gallalia.camera2;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.torsato.shared.util.Log;

public class GPSManager implements LocationListener
{
	private MainActivity mActivity;
	private LocationManager mLocationManager;
	private Location mLastKnownLocation;
	
	private boolean mEnabled = false;
	
	public GPSManager(MainActivity activity, boolean useGPS)
	{
		mActivity = activity;
		mLocationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
		mLastKnownLocation = null;
		if (useGPS) enable();
	}

	public void onResume(boolean enabled) 
	{
		if (enabled)
			enable();
	}

	public void onPause() 
	{
		disable();
	}

	public void enable()
	{
		if (!mEnabled) 
		{
			Log.logr("Enabling location updates");
			
			try
			{
				Criteria criteria = new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_FINE);
		        // Updates arrive at most every 60000 ms and only after 30 m of movement. A null
		        // Looper delivers callbacks on the calling thread's looper.
		        mLocationManager.requestLocationUpdates(60000/* minTime */, 30/*minDistance*/, criteria, this, null /*Looper*/);
		        
		        mLastKnownLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		        
		        // Set only after both calls succeed, so a failure such as a missing permission
		        // leaves it false and the next enable tries again.
		        mEnabled = true;
			}
			catch(Exception e)
	        {
				Log.exceptionMessage(e);
	        }
		}
	}
	
	public void disable()
	{
		if (mEnabled)
		{
			Log.logr("Disabling location manager updates");
			mLocationManager.removeUpdates(this);
			mEnabled = false;
		}
	}
	
	@Override
	public void onLocationChanged(Location location) 
	{
		mLastKnownLocation = location;
	}

	@Override
	public void onProviderDisabled(String provider) 
	{
		
	}

	@Override
	public void onProviderEnabled(String provider) 
	{
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) 
	{
	}

	/**
	 * The cache stays null until a fix is known, so check getLocation() for null before calling
	 * this or getLongitude.
	 */
	public double getLatitude()
	{
		return mLastKnownLocation.getLatitude();
	}
	
	public double getLongitude()
	{
		return mLastKnownLocation.getLongitude();
	}
	
	public Location getLocation()
	{
		return mLastKnownLocation;
	}
}
