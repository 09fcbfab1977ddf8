/*
 * Forwards a touch move to the native instance, either as one point or as arrays of points. Each
 * constructor fills only its own fields.
 */
package com.gallalia.camera2.message;

import com.gallalia.camera2.NativeLib;

public class MessageOnTouchMove extends Message {
    private float mX = 0;
    private float mY = 0;
    private float[] mXs = null;
    private float[] mYs = null;
    private double mTime;

    public MessageOnTouchMove(long time, float x, float y) {
        mX = x;
        mY = y;
        mTime = time;
    }

    public MessageOnTouchMove(long time, float[] xs, float[] ys) {
        mXs = xs;
        mYs = ys;
        mTime = time;
    }

    public void process(int instanceId) {
        // A null mXs marks the single-point form; the array form goes to onTouchMoveM with both
        // arrays as given.
        if (mXs == null) {
            NativeLib.onTouchMove(instanceId, mTime, mX, mY);
        } else {
            NativeLib.onTouchMoveM(instanceId, mTime, mXs, mYs);
        }
    }
}
