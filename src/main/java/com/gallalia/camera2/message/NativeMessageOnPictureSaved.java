/*
 * Reports a picture save result to the activity when processed: the saved path on success, or a
 * failure call that carries no path.
 */
package com.gallalia.camera2.message;

import com.gallalia.camera2.MainActivity;

public class NativeMessageOnPictureSaved extends NativeMessage {

    private String mPath;
    private boolean  mSucsess;

    public NativeMessageOnPictureSaved(String path, boolean success) {
        mPath = path;
        mSucsess = success;
    }

    @Override
    public void process(MainActivity activity) {
    	if (mSucsess) {
    	    activity.onPictureSaved(mPath);
    	}
    	else {
    		activity.onPictureSavedFailed();
    	}
    }
}
