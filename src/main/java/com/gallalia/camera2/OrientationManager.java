/*
 * Derives a screen orientation in 90-degree steps from the accelerometer and magnetometer and
 * reports each change to MainActivity. onResume registers both sensors and onPause unregisters
 * them. Each reading updates its stored vector, after which the rotation matrix is rebuilt and the
 * world-up direction is compared with the device axes. mOrientation holds the last reported value,
 * starting at 0.
 */
package com.gallalia.camera2;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class OrientationManager implements SensorEventListener
{
	private int mOrientation = 0;
	
	private float[] mGravity = new float[3];
	private float[] mGeomagnetic = new float[3];
	private float mRMatrix[] = new float[9];
	
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	private Sensor mMagneticFieldSensor;
	private MainActivity mActivity;
	
	public OrientationManager(MainActivity activity)
	{
		mActivity = activity;
		mSensorManager = (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mMagneticFieldSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
		
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) 
		{
			mGravity[0] = event.values[0];
			mGravity[1] = event.values[1];
			mGravity[2] = event.values[2];
		} 
		else
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) 
		{
			mGeomagnetic[0] = event.values[0];
			mGeomagnetic[1] = event.values[1];
			mGeomagnetic[2] = event.values[2];
		}
		
		// getRotationMatrix returns false for degenerate input, e.g. the all-zero vectors present
		// before both sensors have reported, so nothing is computed until then.
		if (SensorManager.getRotationMatrix(mRMatrix, null, mGravity, mGeomagnetic)) 
		{
			// Row 2 of the rotation matrix is the world up axis expressed in device coordinates.
			float zX = mRMatrix[2 * 3 + 0];
			float zY = mRMatrix[2 * 3 + 1];
			float zZ = mRMatrix[2 * 3 + 2];
		  
			float angleBottom = angleVectors(zX, zY, zZ, 0, 1, 0);
			float angleTop    = angleVectors(zX, zY, zZ, 0, -1, 0);
			float angleLeft   = angleVectors(zX, zY, zZ, 1, 0, 0);
			float angleRight  = angleVectors(zX, zY, zZ, -1, 0, 0);
		  
			// The first device axis within 45 degrees of up wins, in the order +X to 0, +Y to 90,
			// -X to 180, -Y to 270. With the device lying flat none qualifies, and the orientation
			// is kept.
			float threshold = (float) Math.PI / 4;
		    
			int newOrientation = -1;
		    
			if(angleLeft < threshold) newOrientation = 0;
			else
			if(angleBottom < threshold) newOrientation = 90;
			else
			if(angleRight < threshold) newOrientation = 180;
			else
			if(angleTop < threshold) newOrientation = 270;
		   
			if (newOrientation != -1)
			{
				if (isLandscapeDevice())
				{
					// Shifts by 270 mod 360 for natural-landscape devices, e.g. 90 becomes
					// (90+270)%360 = 0 and 0 becomes 270.
					int offset = 270;
					newOrientation = (newOrientation+offset)%360;
				}
			}
			
			if (newOrientation != -1 && newOrientation != mOrientation)
			{
				mOrientation = newOrientation;			
				mActivity.onOrientationChanged(mOrientation);
			}
		}
		
	}
	
	// True when the device's natural orientation is landscape
    public boolean isLandscapeDevice()
    {
        boolean landscapeDevice = false;
        
        WindowManager windowManager =  (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        
        int rotation  = display.getRotation();
        int orientation  = mActivity.getResources().getConfiguration().orientation;
        
        // Landscape at rotation 0 or 180, or portrait at rotation 90 or 270, means the device's
        // natural orientation is landscape.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            if (  rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
                landscapeDevice = true;
            else
                landscapeDevice = false;
        else
        if (  rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
            landscapeDevice = true;
        else
            landscapeDevice = false;
        
        return landscapeDevice;
    }
	
	public float angleVectors(float a0, float a1, float a2, float b0, float b1, float b2)
	{
		float dot = a0 * b0 + a1 * b1 + a2 * b2;
		// The inputs are unit vectors, so the dot product is their cosine. Clamping keeps rounding
		// just past ±1 from turning acos into NaN.
		if (dot > 1) dot = 1;
		if (dot < -1) dot = -1;
		return (float)Math.acos(dot);
	}

	public void onResume() 
	{
		mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		mSensorManager.registerListener(this, mMagneticFieldSensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	public void onPause() 
	{
		// Unregistering without naming a sensor removes both registrations at once.
		mSensorManager.unregisterListener(this);
	}

	public int getOrientation() 
	{
		return mOrientation;
	}
}
