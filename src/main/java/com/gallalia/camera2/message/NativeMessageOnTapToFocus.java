/*
 * When processed, forwards a tap-to-focus request to the activity with two coordinate pairs, x and
 * y then sensor x and sensor y, passed unchanged in that order.
 */
package com.gallalia.camera2.message;

import com.gallalia.camera2.MainActivity;

public class NativeMessageOnTapToFocus extends NativeMessage {

	float mX;
	float mY;
	float mSensorX;
	float mSensorY;

	public NativeMessageOnTapToFocus(float x, float y, float sensorX, float sensorY) { 
		mX = x;
		mY = y;
		mSensorX = sensorX;
		mSensorY = sensorY;
	}

	@Override
	public void process(MainActivity activity) {
		activity.onTapToFocus(mX, mY, mSensorX, mSensorY);
	}
}
