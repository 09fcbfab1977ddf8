/*
 * Passes the pixels of a recorded frame and its width and height to the native instance; the array
 * is kept by reference until process runs.
 */
package com.gallalia.camera2.message;

import com.gallalia.camera2.NativeLib;

public class MessageOnPlainVideoRecorded extends Message {
    int[] mPixels;
    int mWidth;
    int mHeight;

    public MessageOnPlainVideoRecorded(int[] pixels, int width, int height) {
        mPixels = pixels;
        mWidth = width;
        mHeight = height;
    }

    public void process(int instanceId) {
        NativeLib.onPlainVideoRecorded(instanceId, mPixels, mWidth, mHeight);
    }
}
