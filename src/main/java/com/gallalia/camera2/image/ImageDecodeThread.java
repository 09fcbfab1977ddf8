/*
 * Worker thread that reads the whole content at a URI into a byte array through MediaUtil.readFile
 * and passes it to the activity's onDecodeThreadDone. That callback runs on this worker thread,
 * not the UI thread.
 */
package com.gallalia.camera2.image;

import android.net.Uri;

import com.gallalia.camera2.MainActivity;
import com.gallalia.camera2.MediaUtil;
import com.torsato.shared.util.Log;

public class ImageDecodeThread extends Thread {
    private MainActivity mActivity;
    private Uri mUri = null;

    public ImageDecodeThread(MainActivity activity, Uri uri) {
        mActivity = activity;
        mUri = uri;
    }

    public void run() {
        Log.logi("Starting decode thread: " + mUri);

        byte[] data = MediaUtil.readFile(mActivity, mUri);
        mActivity.onDecodeThreadDone(data);

        Log.logi("Decode thread done");
    }
}
