/*
 * Asks the media scanner to index one path. scanFile creates an instance that connects, scans the
 * path once the connection is up, and disconnects when the scan completes. Nothing is returned to
 * the caller, and an exception from the scan request is only printed.
 */
package com.torsato.shared.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class FileScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    String mPath = null;
    MediaScannerConnection mMediaScannerConnection;

    public static void scanFile(Context context, String path) {
        new FileScanner(context, path);
    }

    FileScanner(Context context, String path) {
        mMediaScannerConnection = new MediaScannerConnection(context, this);
        mPath = path;

        mMediaScannerConnection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        try {
            mMediaScannerConnection.scanFile(mPath, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        Log.logi("File Scanned: " + path);

        mMediaScannerConnection.disconnect();
    }

}
