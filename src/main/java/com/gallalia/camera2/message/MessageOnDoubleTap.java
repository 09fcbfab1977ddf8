/*
 * Passes a double-tap position to the native library for the given instance, with no conversion.
 */
package com.gallalia.camera2.message;

import com.gallalia.camera2.NativeLib;

public class MessageOnDoubleTap extends Message {
    private float mX = 0;
    private float mY = 0;

    public MessageOnDoubleTap(float x, float y) {
        mX = x;
        mY = y;
    }

    public void process(int instanceId) {
        NativeLib.onDoubleTap(instanceId, mX, mY);
    }
}
