/*
 * Keeps the flash mode passed to the constructor and, when processed, converts it through
 * CameraManager.getAndroidFlashMode before setting it on the given activity.
 */
package com.gallalia.camera2.message;

import com.gallalia.camera2.MainActivity;
import com.gallalia.camera2.camera.CameraManager;

public class NativeMessageOnFlashModeChanged extends NativeMessage {

    private int mFlashMode = 0;

    public NativeMessageOnFlashModeChanged(int flashMode)
    {
        mFlashMode = flashMode;
    }

    @Override
    public void process(MainActivity mainActivity)
    {
        mainActivity.setFlashMode(CameraManager.getAndroidFlashMode(mFlashMode));
    }
}
