/*
 * Sends an autofocus animation position and state to the native instance when processed.
 */
package com.gallalia.camera2.message;

import com.gallalia.camera2.NativeLib;

public class MessageSetAutofocusAnimation extends Message {
    float mX;
    float mY;
    int mState;

    public MessageSetAutofocusAnimation(float x, float y, int state) {
        mX = x;
        mY = y;
        mState = state;
    }

    @Override
    public void process(int instanceId) {
        NativeLib.setAutofocusAnimation(instanceId, mX, mY, mState);
    }
}
