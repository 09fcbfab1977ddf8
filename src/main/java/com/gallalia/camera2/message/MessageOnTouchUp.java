/*
 * Forwards a touch-up time and position to the native instance.
 */
package com.gallalia.camera2.message;

import com.gallalia.camera2.NativeLib;

public class MessageOnTouchUp extends Message {
    private float mX;
    private float mY;
    private double mTime;

    public MessageOnTouchUp(long time, float x, float y) {
        super();
        mX = x;
        mY = y;
        mTime = time;
    }

    public void process(int instanceId) {
        NativeLib.onTouchUp(instanceId, mTime, mX, mY);
    }
}
