/*
 * Robolectric tests that drive the camera app through NativeLib messages, let the main looper run,
 * then check the shadow camera's parameters, the saved preferences and the engine state that
 * ShadowNativeLib records per app instance. Each test starts an activity and, when it needs the
 * renderer, warms it up with ready. Tests that need other camera capabilities edit the current
 * parameters and then call reopen, so the app reads the new lists. The setting and action helpers
 * post a message and idle the main looper, so the very next assertion sees the handled result.
 */
package com.gallalia.camera2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CameraControlsTest {
    /**
     * Action ids sent through NativeLib.messageAction. Each must equal the id the app dispatches
     * on for that action, or the tests send the wrong action.
     */
    private static final int ACTION_START_PREVIEW = 7;
    private static final int ACTION_ON_EFFECT_CHANGED = 11;
    private static final int ACTION_STOP_PREVIEW = 15;
    private static final int ACTION_ON_ZOOM_CHANGED = 24;
    private static final int ACTION_ON_EXPOSURE_COMPENSATION_CHANGED = 25;

    /**
     * Gets the activity's renderer, creates its surface and draws six frames, the same warm-up
     * GalleryTest.start uses before it reads engine state.
     */
    private static GL2Renderer ready(MainActivity activity) {
        GL2Renderer renderer = Camera2Host.renderer(activity);
        Camera2Host.createSurface(renderer);
        Camera2Host.drawFrames(renderer, 6);
        return renderer;
    }

    private static void setting(String key, int value) {
        NativeLib.messageOnSettingChanged(key, String.valueOf(value));
        // The change is handled only once the main looper runs, so idling here lets the caller
        // assert straight after.
        ShadowLooper.idleMainLooper();
    }

    private static void action(int id, float value) {
        NativeLib.messageAction(id, value);
        ShadowLooper.idleMainLooper();
    }

    private static Camera.Parameters params() {
        // Reads the parameters of whichever camera is open now, so the result follows a new camera
        // after reopen or a picture aspect change.
        return Camera2Host.camera().getParameters();
    }

    /** Reopens the camera, so the app reads the capabilities the test gave it. */
    private static void reopen() {
        // Order matters: stop releases the current camera and start opens a new one, as
        // stopPreviewReleasesCameraAndStartPreviewOpensIt checks.
        action(ACTION_STOP_PREVIEW, 0);
        action(ACTION_START_PREVIEW, 0);
    }

    private static boolean gpsOn(MainActivity activity) {
        LocationManager lm = activity.getSystemService(LocationManager.class);
        // GPS counts as on when the activity's mGPSManager field is among the location manager's
        // registered update listeners.
        return shadowOf(lm).getLocationUpdateListeners().contains(ReflectionHelpers.getField(activity, "mGPSManager"));
    }

    private static String state() {
        Camera.Parameters p = params();
        // Four space-separated values: flash mode, white balance, the raw iso parameter and focus
        // mode, for example "on daylight ISO400 infinity".
        return p.getFlashMode() + " " + p.getWhiteBalance() + " " + p.get("iso") + " " + p.getFocusMode();
    }

    /**
     * Engine settings reach the camera only where it supports them, every one is stored in
     * preferences, and a second activity restores them and hands some back to the engine.
     */
    @Test
    public void settingsFromEngineAreAppliedSavedAndLoadedAtNextStart() {
        MainActivity activity = Camera2Host.start(false);
        ready(activity);
        Camera.Parameters p = params();
        // Narrows the capability lists so that shade and ISO1600 fall outside them, while
        // daylight, ISO400 and infinity fall inside.
        p.set("whitebalance-values", "auto,daylight");
        p.setWhiteBalance("auto");
        p.set("iso-values", "auto,ISO100,ISO400");
        p.set("focus-mode-values", "auto,infinity");
        p.set("picture-size-values", "4000x3000,3840x2160");
        reopen();

        // Values the camera lacks leave its parameters as they were
        setting(SettingsManager.FLASH_MODE_KEY, Constants.FLASH_MODE_TORCH);
        setting(MainActivity.WHITE_BALANCE_KEY, Constants.WHITEBALANCE_MODE_SHADE);
        setting(MainActivity.ISO_KEY, Constants.ISO_1600);
        assertEquals("off auto auto auto", state());
        setting(SettingsManager.FLASH_MODE_KEY, Constants.FLASH_MODE_ON);
        setting(MainActivity.WHITE_BALANCE_KEY, Constants.WHITEBALANCE_MODE_DAYLIGHT);
        setting(MainActivity.ISO_KEY, Constants.ISO_400);
        setting(SettingsManager.FOCUS_MODE_KEY, Constants.FOCUS_MODE_INFINITY);
        assertEquals("on daylight ISO400 infinity", state());
        setting(SettingsManager.GEOTAGGING_KEY, 1);
        assertTrue(gpsOn(activity));
        setting(SettingsManager.FORCE_ZOOM_KEY, 1);
        // Changing the picture aspect gives a different Camera object, and its picture size is
        // 3840x2160, taken from the list set above.
        Camera before = Camera2Host.camera();
        setting(MainActivity.PICTURE_ASPECT_KEY, 2);
        assertNotSame(before, Camera2Host.camera());
        assertEquals("3840x2160", params().get("picture-size"));
        setting(MainActivity.SAVE_ORIGINALS_KEY, 1);
        // Every value is stored (the folder paths, stored at start, are left out)
        String saved = new TreeMap<String, Object>(activity.getPreferences(MainActivity.MODE_PRIVATE).getAll()).toString();
        // The TreeMap sorts the keys so the string is stable. The regex blanks each value after a
        // Folder= key, so the assertion does not depend on the storage directory.
        assertEquals("{FlashMode=1, FocusMode=0, ForceZoom=1, Geotagging=1, Iso=4, PictureAspect=2, PictureFolder=, "
                + "SaveOriginals=1, VideoFolder=, WhiteBalance=2}", saved.replaceAll("Folder=[^,]*", "Folder="));

        // A fresh activity reads the stored values back. The engine map also holds PreviewQuality
        // and VideoQuality, which this test never sets.
        MainActivity next = Camera2Host.start(false);
        ready(next);
        assertEquals("{FlashMode=1, FocusMode=0, ForceZoom=1, Geotagging=1, PreviewQuality=4, VideoQuality=2}",
                ShadowNativeLib.engine(next.getAppInstanceId()).settings.toString());
        assertEquals("on", params().getFlashMode());
        assertTrue(gpsOn(next));
        // Switching geotagging off now unregisters the new activity's GPS listener, so the
        // restored setting works the same as one set directly.
        setting(SettingsManager.GEOTAGGING_KEY, 0);
        assertFalse(gpsOn(next));
    }

    /** The engine's autofocus ring after the next GL frame: "x y status". */
    private static String ring(MainActivity activity) {
        Camera2Host.drawFrames(Camera2Host.renderer(activity), 1);
        // Reads the engine that ShadowNativeLib keeps for this activity's instance id. The frame
        // drawn above must come first, as the helper's own comment says.
        ShadowNativeLib.Engine e = ShadowNativeLib.engine(activity.getAppInstanceId());
        return e.autofocusX + " " + e.autofocusY + " " + e.autofocusStatus;
    }

    /**
     * Tap focus sets one focus area and auto focus mode, then moves the ring through its statuses.
     * It is 1 while focusing, 2 after a successful callback and 3 after a failed one, and after
     * 500 ms it is back at 0.5 0.5 with status 0.
     */
    @Test
    public void tapToFocusRunsAutofocusAndDrivesTheRing() {
        MainActivity activity = Camera2Host.start(false);
        ready(activity);
        setting(SettingsManager.FOCUS_MODE_KEY, Constants.FOCUS_MODE_TAP);
        Camera camera = Camera2Host.camera();
        ShadowCamera shadow = Shadow.extract(camera);

        NativeLib.messageOnTapTopFocus(0.2f, 0.3f, 0.75f, 0.25f);
        ShadowLooper.idleMainLooper();
        // The expected area is in the Camera.Parameters focus-areas form
        // left,top,right,bottom,weight.
        assertEquals("(490,490,500,500,1000)", params().get("focus-areas"));
        assertEquals("auto", params().getFocusMode());
        assertEquals("0.2 0.3 1", ring(activity));
        shadow.invokeAutoFocusCallback(true, camera);
        assertTrue(ring(activity).endsWith(" 2"));
        // Letting 500 ms pass on the looper runs the delayed reset, which puts the ring back in
        // the centre with status 0.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("0.5 0.5 0", ring(activity));

        // A second tap followed by a failed callback must leave status 3.
        NativeLib.messageOnTapTopFocus(0.6f, 0.6f, 0.5f, 0.5f);
        ShadowLooper.idleMainLooper();
        shadow.invokeAutoFocusCallback(false, camera);
        assertTrue(ring(activity).endsWith(" 3"));
    }

    /**
     * Without continuous-picture among the focus modes, no move callback is registered. Once the
     * mode is offered and the camera reopened, the app selects it, and its move events drive the
     * ring at the centre, 1 while moving and 2 when stopped.
     */
    @Test
    public void continuousAutofocusMovesDriveTheRing() {
        MainActivity activity = Camera2Host.start(false);
        ready(activity);
        assertNull(ReflectionHelpers.getField(Camera2Host.camera(), "mAutoFocusMoveCallback"));
        params().set("focus-mode-values", "auto,continuous-picture");
        reopen();
        Camera camera = Camera2Host.camera();
        assertEquals("continuous-picture", params().getFocusMode());
        Camera.AutoFocusMoveCallback callback = ReflectionHelpers.getField(camera, "mAutoFocusMoveCallback");

        callback.onAutoFocusMoving(true, camera);
        assertEquals("0.5 0.5 1", ring(activity));
        callback.onAutoFocusMoving(false, camera);
        assertTrue(ring(activity).endsWith(" 2"));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("0.5 0.5 0", ring(activity));
    }

    @Test
    public void zoomWithForceZoomCropsPreviewAndExposureSetsIndex() {
        MainActivity activity = Camera2Host.start(false);
        GL2Renderer renderer = ready(activity);
        params().set("zoom-supported", "true");
        params().set("max-zoom", "4");
        params().set("zoom-ratios", "100,150,200,300,400");
        setting(SettingsManager.FORCE_ZOOM_KEY, 1);

        action(ACTION_ON_ZOOM_CHANGED, 0.5f);
        assertEquals(2, params().getZoom());
        // A preview frame is fed and one GL frame drawn before the crop factor is read from the
        // engine.
        Camera2Host.feedPreviewFrame(100);
        Camera2Host.drawFrames(renderer, 1);
        assertEquals(50, ShadowNativeLib.engine(activity.getAppInstanceId()).previewCropFactor);

        action(ACTION_ON_EXPOSURE_COMPENSATION_CHANGED, 0.75f);
        assertEquals(3, params().getExposureCompensation());
    }

    @Test
    public void effectChangeSwitchesPictureSize() {
        Camera2Host.start(false);
        params().set("picture-size-values", "4000x3000,1600x1200,1280x720");
        reopen();
        assertEquals("4000x3000", params().get("picture-size"));

        // This flag decides what the app sees for the current effect when the effect-changed
        // action arrives.
        ShadowNativeLib.setCurrentEffectNeedsProcessing(true);
        action(ACTION_ON_EFFECT_CHANGED, 0);
        assertEquals("1600x1200", params().get("picture-size"));

        ShadowNativeLib.setCurrentEffectNeedsProcessing(false);
        action(ACTION_ON_EFFECT_CHANGED, 0);
        assertEquals("4000x3000", params().get("picture-size"));
    }

    @Test
    public void stopPreviewReleasesCameraAndStartPreviewOpensIt() {
        Camera2Host.start(false);
        Camera camera = Camera2Host.camera();
        action(ACTION_STOP_PREVIEW, 0);
        assertTrue(((ShadowCamera) Shadow.extract(camera)).isReleased());

        action(ACTION_START_PREVIEW, 0);
        assertNotSame(camera, Camera2Host.camera());
        assertTrue(((ShadowCamera) Shadow.extract(Camera2Host.camera())).isPreviewing());
    }
}
