package com.gallalia.camera2;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsManagerTest {
    private static final int ACTION_ON_ZOOM_CHANGED = 24;

    /** Starts the app and draws the frames that hand the loaded settings to the engine. */
    private static MainActivity start(String device) {
        ShadowBuild.setDevice(device);
        MainActivity activity = Camera2Host.start(false);
        GL2Renderer renderer = Camera2Host.renderer(activity);
        Camera2Host.createSurface(renderer);
        Camera2Host.drawFrames(renderer, 6);
        return activity;
    }

    /** Zooms to 2x and returns the crop factor the next preview frame carries. */
    private static int cropAt2x(MainActivity activity) {
        Camera.Parameters p = Camera2Host.camera().getParameters();
        p.set("zoom-supported", "true");
        p.set("max-zoom", "1");
        p.set("zoom-ratios", "100,200");
        NativeLib.messageAction(ACTION_ON_ZOOM_CHANGED, 1f);
        ShadowLooper.idleMainLooper();
        Camera2Host.feedPreviewFrame(100);
        Camera2Host.drawFrames(Camera2Host.renderer(activity), 1);
        return ShadowNativeLib.engine(activity.getAppInstanceId()).previewCropFactor;
    }

    @Test
    public void defaultsAndForceZoomDeviceList() {
        MainActivity activity = start("generic");
        assertEquals("{FlashMode=0, FocusMode=1, ForceZoom=0, Geotagging=0, PreviewQuality=4, VideoQuality=2}",
                ShadowNativeLib.engine(activity.getAppInstanceId()).settings.toString());
        assertEquals("off", Camera2Host.camera().getParameters().getFlashMode());
        assertEquals(100, cropAt2x(activity));
        // The folders are written back at once
        assertEquals(MediaUtil.getVideoFolder(), activity.getPreferences(Context.MODE_PRIVATE).getString(SettingsManager.VIDEO_FOLDER, null));

        for (String device : new String[] { "mako", "GT-I9300" }) {
            activity = start(device);
            assertEquals(Integer.valueOf(1), ShadowNativeLib.engine(activity.getAppInstanceId()).settings.get(SettingsManager.FORCE_ZOOM_KEY));
            assertEquals(50, cropAt2x(activity));
        }
    }
}
