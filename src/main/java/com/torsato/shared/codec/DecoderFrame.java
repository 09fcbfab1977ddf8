package com.torsato.shared.codec;

/**
 * One decoded frame from HardwareDecoder: the raw output bytes, their presentation time in
 * microseconds and whether they are video or audio.
 */
public class DecoderFrame {
    /**
     * MainActivity.sendNextFrame treats any frame that is not video as audio.
     */
    public static final int MEDIA_TYPE_VIDEO = 0;
    public static final int MEDIA_TYPE_AUDIO = 1;

    /**
     * The array is kept as given, and getData returns that same array.
     */
    private final byte[] mData;
    private final long mTimestampUs;
    private final int mMediaType;

    public DecoderFrame(byte[] data, long timestampUs, int mediaType) {
        mData = data;
        mTimestampUs = timestampUs;
        mMediaType = mediaType;
    }

    public byte[] getData() {
        return mData;
    }

    public long getTimestampUs() {
        return mTimestampUs;
    }

    public int getMediaType() {
        return mMediaType;
    }
}
