/*
 * Holds one image buffer with its size, display and capture rotations, crop factor, timestamp and
 * flags; there are no setters. The full constructor sets every field. The short constructor leaves
 * width and height at 0, the crop factor at 0 and the timestamp at -1, so those getters return
 * exactly these values.
 */
package com.gallalia.camera2.camera;

public class ImageData {
    private byte[] mBuffer;
    private int mWidth;
    private int mHeight;
    private int mFlags = 0;
    private int mDisplayRotation = 0;
    private int mCaptureRotation = 0;
    private int mCropFactor;
    /**
     * Stores the constructor's timestamp argument unchanged; the short constructor sets it to -1.
     */
    private long mTimestampUs;

    /**
     * The parameter order differs from the field order: flags comes last, after cropFactor and
     * timestamp.
     */
    public ImageData(
            byte[] buffer,
            int width,
            int height,
            int displayRotation,
            int captureRotation,
            int cropFactor,
            long timestamp,
            int flags) {
        mBuffer = buffer;
        mWidth = width;
        mHeight = height;
        mFlags = flags;
        mDisplayRotation = displayRotation;
        mCaptureRotation = captureRotation;
        mCropFactor = cropFactor;
        mTimestampUs = timestamp;
    }

    /**
     * mCropFactor is not assigned here, so it keeps Java's default of 0.
     */
    public ImageData(
            byte[] buffer,
            int displayRotation,
            int captureRotation,
            int flags) {
        mBuffer = buffer;
        mWidth = 0;
        mHeight = 0;
        mFlags = flags;
        mDisplayRotation = displayRotation;
        mCaptureRotation = captureRotation;
        mTimestampUs = -1;
    }

    /**
     * Returns the stored array itself, so any change made through it is seen by every holder of
     * this object.
     */
    public byte[] getBuffer() {
        return mBuffer;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getDisplayRotation() {
        return mDisplayRotation;
    }

    public int getCaptureRotation() {
        return mCaptureRotation;
    }

    public int getFlags() {
        return mFlags;
    }

    public int getCropFactor() { return mCropFactor; }

    public long getTimestamp() { return mTimestampUs; }
}
