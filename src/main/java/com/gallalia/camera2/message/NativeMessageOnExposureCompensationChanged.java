/*
 * Message carrying an exposure compensation value, which process passes unchanged to the
 * activity's onExposureCompensationChanged.
 */
package com.gallalia.camera2.message;

import com.gallalia.camera2.MainActivity;

public class NativeMessageOnExposureCompensationChanged extends NativeMessage {
    private float mExposure;

    public NativeMessageOnExposureCompensationChanged(float exposure) {
        mExposure = exposure;
    }

    @Override
    public void process(MainActivity activity) {
        activity.onExposureCompensationChanged(mExposure);
    }
}
