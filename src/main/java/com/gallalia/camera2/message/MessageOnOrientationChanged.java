/*
 * Forwards an orientation value, unchanged, to the native instance.
 */
package com.gallalia.camera2.message;

import com.gallalia.camera2.NativeLib;

public class MessageOnOrientationChanged extends Message {
    private int mOrientation = 0;

    public MessageOnOrientationChanged(int orientation) {
        mOrientation = orientation;
    }

    public void process(final int instanceId) {
        NativeLib.onOrientationChanged(instanceId, mOrientation);
    }
}
