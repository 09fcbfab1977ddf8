/*
 * Forwards a touch-down with its time, position and tap count to the native instance.
 */
package com.gallalia.camera2.message;

import com.gallalia.camera2.NativeLib;

public class MessageOnTouchDown extends Message {
    private float mX;
    private float mY;
    private int mNumTaps;
    private double mTime;

    public MessageOnTouchDown(long time, float x, float y, int numTaps) {
        super();

        mX = x;
        mY = y;
        mNumTaps = numTaps;
        // The long time is widened to double, so values above 2^53 lose precision.
        mTime = time;
    }

    public void process(int instanceId) {
            NativeLib.onTouchDown(instanceId, mTime, mX, mY, mNumTaps);
    }
}
