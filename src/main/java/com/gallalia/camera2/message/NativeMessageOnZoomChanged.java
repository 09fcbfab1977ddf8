/*
 * Message carrying a zoom value, which process passes unchanged to the activity's onZoomChanged.
 */
package com.gallalia.camera2.message;

import com.gallalia.camera2.MainActivity;

public class NativeMessageOnZoomChanged extends NativeMessage {
    private float mZoom;

    public NativeMessageOnZoomChanged(float zoom) {
        mZoom = zoom;
    }

    @Override
    public void process(MainActivity activity) {
        activity.onZoomChanged(mZoom);
    }
}
