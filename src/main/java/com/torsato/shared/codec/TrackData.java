/*
 * Holds one track's decoding state: MIME type, decoder, track index, color format, two
 * end-of-stream flags and a pending frame buffer. release returns every field except the MIME type
 * to its default and releases the decoder if one is held.
 */
package com.torsato.shared.codec;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

class TrackData
{
    public String mMimeType = null;
    public MediaCodec mDecoder = null;
    public int mIndex = -1;
    public int mColorFormat = -1;
    public boolean mEndOfStream = false;
    public boolean mEndOfStreamQueued = false;
    public ByteBuffer mFrame = null;

    public void release()
    {
        mIndex = -1;
        mColorFormat = -1;
        mEndOfStream = false;
        mEndOfStreamQueued = false;
        mFrame = null;

        if(mDecoder != null)
        {
            mDecoder.release();
            mDecoder = null;
        }
    }
}
