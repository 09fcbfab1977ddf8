/*
 * Tells the native instance that a video has loaded, passing its duration in microseconds.
 */
package com.gallalia.camera2.message;

import com.gallalia.camera2.NativeLib;

public class MessageOnVideoLoaded extends Message {
    private long mDurationUs;

    public MessageOnVideoLoaded(final long durationUs) {
        mDurationUs = durationUs;
    }

    public void process(final int instanceId) {
        NativeLib.onVideoLoaded(instanceId, mDurationUs);
    }
}
