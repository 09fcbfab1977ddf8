/*
 * Message carrying a media action id and a file path. process calls the matching MainActivity
 * method: 0 opens the file, 1 requests a video thumbnail and 2 shares it. Any other id does
 * nothing.
 */
package com.gallalia.camera2.message;

import com.gallalia.camera2.MainActivity;

public class NativeMessageMediaAction extends NativeMessage {
    private static final int MEDIA_ACTION_OPEN = 0;
    private static final int MEDIA_ACTION_REQUEST_THUMBNAIL = 1;
    private static final int MEDIA_ACTION_SHARE = 2;

    private String mPath;
    private int mActionId;

    public NativeMessageMediaAction(int actionId, String path) {
        mActionId = actionId;
        mPath = path;
    }

    @Override
    public void process(MainActivity activity) {
        if(mActionId == MEDIA_ACTION_OPEN)
            activity.openVideo(mPath);
        else if(mActionId == MEDIA_ACTION_REQUEST_THUMBNAIL)
            activity.requestVideoThumbnail(mPath);
        else if(mActionId == MEDIA_ACTION_SHARE)
            activity.shareMedia(mPath);
    }
}
