/*
 * Worker thread that inspects the first eight bytes of a URI to decide whether it holds a JPEG or
 * an "ftyp"-style video, then reports to the main activity. A JPEG is read in full into a buffer.
 * A video only sets the type, with a null buffer. Anything else passes a null buffer with
 * MEDIA_TYPE_UNKNOWN. The report is made from the thread that executes run().
 */
package com.gallalia.camera2.media;

import android.net.Uri;

import com.gallalia.camera2.MainActivity;
import com.torsato.shared.util.Log;
import com.torsato.shared.util.Util;

public class MediaDecodeThread extends Thread {

    public static final int MEDIA_TYPE_UNKNOWN = 0;
    public static final int MEDIA_TYPE_IMAGE = 0;
    public static final int MEDIA_TYPE_VIDEO = 2;

    private Uri mUri = null;
    private MainActivity mActivity;

    public MediaDecodeThread(final MainActivity activity, final Uri uri) {
        mActivity = activity;
        mUri = uri;
    }

    @Override
    public void run() {
        Log.logi("Starting decode thread: " + mUri);
        
        int type = MEDIA_TYPE_UNKNOWN;
        byte[] buffer = null;
        // A new array starts zeroed, so any bytes left unfilled stay 0 and match neither
        // signature.
        byte[] header = new byte[8];
        Util.getUriHeader(mActivity, mUri, header);

        Log.logi("File header first 4 bytes: " + String.format("0x%x, 0x%x, 0x%x, 0x%x", header[0], header[1], header[2], header[3]));
        Log.logi("File header second 4 bytes: " + String.format("0x%x, 0x%x, 0x%x, 0x%x", header[4], header[5], header[6], header[7]));

        // Bytes 0-1: 0xff 0xd8
        // This is a jpeg file, we'll load it.
        if ((header[0] == (byte)0xff) && (header[1] == (byte)0xd8)) {
            Log.logi("Media decode thread, JPEG Detected");

            type = MEDIA_TYPE_IMAGE;
            buffer = Util.readUri(mActivity, mUri);
        }
        // Bytes 4-7: 0x66 0x74 0x79 0x70 ("ftyp")
        // This is a video file, we're set.
        else if (
            (header[4] == (byte) 0x66) && (header[5] == (byte) 0x74) &&
                (header[6] == (byte) 0x79) && (header[7] == (byte) 0x70)) {

            Log.logi("Media decode thread, MP4 Detected");
            type = MEDIA_TYPE_VIDEO;
        } else {
            Log.logi("Unknown format");
        }

        Log.logi("Decode thread done, data: " + buffer + ", type: " + type);
        // When the thread is started, this callback runs on the worker thread and not on the UI
        // thread.
        mActivity.onDecodeThreadDone(buffer, type);
    }
}
