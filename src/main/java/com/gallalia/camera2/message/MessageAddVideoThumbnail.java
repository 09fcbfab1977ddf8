/*
 * Pairs a video file path with its thumbnail path and registers the pair with the native library
 * for the given instance when processed.
 */
package com.gallalia.camera2.message;

import com.gallalia.camera2.NativeLib;

public class MessageAddVideoThumbnail extends Message {
    private String mVideoPath;
    private String mThumbnailPath;

    public MessageAddVideoThumbnail(final String videoPath, final String thumbnailPath) {
        mVideoPath = videoPath;
        mThumbnailPath = thumbnailPath;
    }

    public void process(final int instanceId) {
        NativeLib.addVideoThumbnail(instanceId, mVideoPath, mThumbnailPath);
    }
}
