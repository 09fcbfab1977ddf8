/*
 * Robolectric tests of how the camera code turns camera parameter strings into the engine's lists
 * and flags, and native setting values back into parameter strings. Most tests start the app,
 * change the parameters the camera reports, stop and start the preview so the app reads them
 * again, and check the lists the engine's shadow received; assertMapping then sends each native
 * value and reads the parameter it set. Exposure goes through an action carrying a fraction, focus
 * modes are asked of CameraManager directly, and taps go through the tap message; each message is
 * handled only after the main looper idles.
 */
package com.gallalia.camera2.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import com.gallalia.camera2.Camera2Host;
import com.gallalia.camera2.Constants;
import com.gallalia.camera2.NativeLib;
import com.gallalia.camera2.SettingsManager;
import com.gallalia.camera2.ShadowNativeLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CameraManagerRulesTest {
    /**
     * Action codes for NativeLib.messageAction; the helpers pass 0 or a fraction as the argument.
     */
    private static final int ACTION_START_PREVIEW = 7;
    private static final int ACTION_STOP_PREVIEW = 15;
    private static final int ACTION_ON_EXPOSURE_COMPENSATION_CHANGED = 25;

    private static ShadowNativeLib.Engine start() {
        return ShadowNativeLib.engine(Camera2Host.start(false).getAppInstanceId());
    }

    private static void setting(String key, int value) {
        NativeLib.messageOnSettingChanged(key, String.valueOf(value));
        ShadowLooper.idleMainLooper();
    }

    private static Camera.Parameters params() {
        return Camera2Host.camera().getParameters();
    }

    /** Gives the camera a capability and reopens it, so the app reads it. */
    private static void reopenWith(String key, String value) {
        params().set(key, value);
        // Both messages are queued before a single idle, so the stop is handled before the start.
        NativeLib.messageAction(ACTION_STOP_PREVIEW, 0);
        NativeLib.messageAction(ACTION_START_PREVIEW, 0);
        ShadowLooper.idleMainLooper();
    }

    /** Sends each native value of a setting, highest first, and reads the camera parameter it sets. */
    private static void assertMapping(String key, String parameter, String... expected) {
        // expected[v] is the parameter string for native value v; for ISO, value 6 must give
        // "ISO1600" and 0 "auto". Each read comes straight after its own send, so a value that
        // failed to apply shows up as the previous step's string.
        for (int value = expected.length - 1; value >= 0; value--) {
            setting(key, value);
            assertEquals(expected[value], params().get(parameter));
        }
    }

    @Test
    public void isoWhiteBalanceAndFlashListsAndMappings() {
        ShadowNativeLib.Engine engine = start();
        // Before the reopen the camera lists no ISO values, so the list is empty and the ISO flag
        // is clear.
        assertEquals(0, engine.isoValues.length);
        assertEquals(0, engine.appFlags & Constants.APP_FLAG_ENABLE_ISO);
        String[] balances = { "auto", "cloudy-daylight", "daylight", "fluorescent", "incandescent", "shade",
                "twilight", "warm-fluorescent" };
        params().setWhiteBalance("auto");
        params().set("whitebalance-values", String.join(",", balances) + ",vendor-mode");
        params().set("flash-mode-values", "red-eye,torch,auto,on,off");
        // "ISO3200" and "off" are left out of the seven values the engine gets, "800" without a
        // prefix still fills its slot, and the values follow the app's order, not the camera's.
        reopenWith("iso-values", "ISO1600,800,ISO400,ISO200,ISO100,ISO_HJR,auto,ISO3200,off");

        assertArrayEquals(new int[] { 0, 1, 2, 3, 4, 5, 6 }, engine.isoValues);
        assertTrue((engine.appFlags & Constants.APP_FLAG_ENABLE_ISO) != 0);
        assertMapping("Iso", "iso", "auto", "ISO_HJR", "ISO100", "ISO200", "ISO400", "800", "ISO1600");
        // The white balance list is compared sorted because only its contents are fixed;
        // "vendor-mode" is dropped, leaving the eight named modes as values 0 to 7.
        int[] listed = engine.whiteBalanceModes.clone();
        Arrays.sort(listed);
        assertArrayEquals(new int[] { 0, 1, 2, 3, 4, 5, 6, 7 }, listed);
        assertMapping("WhiteBalance", "whitebalance", balances);
        // Flash values follow the app's order off, on, auto, torch, red-eye, not the order the
        // camera lists them in.
        assertArrayEquals(new int[] { 0, 1, 2, 3, 4 }, engine.flashModes);
        assertMapping(SettingsManager.FLASH_MODE_KEY, "flash-mode", "off", "on", "auto", "torch", "red-eye");

        // With no flash list at all, only value 0, off, is offered.
        params().remove("flash-mode-values");
        reopenWith("flash-mode", "off");
        assertArrayEquals(new int[] { 0 }, engine.flashModes);
    }

    /**
     * Sends the compensation as a fraction of the range and returns the index the camera was
     * given.
     */
    private static int exposure(float fraction) {
        NativeLib.messageAction(ACTION_ON_EXPOSURE_COMPENSATION_CHANGED, fraction);
        ShadowLooper.idleMainLooper();
        return params().getExposureCompensation();
    }

    @Test
    public void exposureStepsAndSupport() {
        ShadowNativeLib.Engine engine = start();
        assertTrue(engine.exposureCompensationAvailable);
        params().set("min-exposure-compensation", "-3");
        params().set("max-exposure-compensation", "3");
        reopenWith("exposure-compensation-step", "0.333333");
        assertEquals(2, engine.exposureCompensation);
        // With a range of -3 to 3, compensation is available and a fraction of 0 sets the lowest
        // index, -3.
        assertEquals(-3, exposure(0f));

        params().set("min-exposure-compensation", "0");
        // A zero range turns compensation off; the later fraction of 1 is then ignored, leaving
        // the -3 set above.
        reopenWith("max-exposure-compensation", "0");
        assertFalse(engine.exposureCompensationAvailable);
        assertEquals(0, engine.exposureCompensation);
        assertEquals(-3, exposure(1f));
    }

    /** The modes picked for continuous, continuous in video, tap and infinity. */
    private static String focusModes(String... supported) {
        Camera camera = Camera2Host.camera();
        ((ShadowCamera.ShadowParameters) Shadow.extract(camera.getParameters())).setSupportedFocusModes(supported);
        // The results are joined by spaces, so one string shows all four picks, and a request with
        // no mode to fall back on prints as null.
        return CameraManager.getCurrentBestFocusMode(camera, false, Constants.FOCUS_MODE_AUTO)
                + " " + CameraManager.getCurrentBestFocusMode(camera, true, Constants.FOCUS_MODE_AUTO)
                + " " + CameraManager.getCurrentBestFocusMode(camera, false, Constants.FOCUS_MODE_TAP)
                + " " + CameraManager.getCurrentBestFocusMode(camera, false, Constants.FOCUS_MODE_INFINITY);
    }

    @Test
    public void focusModeFallsBackFromContinuousToAutoToInfinity() {
        start();
        String[] all = { "auto", "infinity", "continuous-picture", "continuous-video" };
        assertEquals("continuous-picture continuous-video auto infinity", focusModes(all));
        // Without continuous-picture the photo pick falls back to auto, while video keeps
        // continuous-video.
        assertEquals("auto continuous-video auto infinity", focusModes("auto", "infinity", "continuous-video"));
        // With neither continuous modes nor auto, every request falls to infinity; in the next
        // case, with no infinity listed, that request gives null.
        assertEquals("infinity infinity infinity infinity", focusModes("infinity", "fixed"));
        assertEquals("auto auto auto null", focusModes("auto", "fixed"));
        // Under this device name the continuous modes are passed over for auto even though they
        // are listed.
        ShadowBuild.setDevice("mako");
        assertEquals("auto auto auto infinity", focusModes(all));
    }

    private static String tap(float sensorX, float sensorY) {
        // The first two arguments stay at the centre; only the sensor position varies between
        // taps.
        NativeLib.messageOnTapTopFocus(0.5f, 0.5f, sensorX, sensorY);
        ShadowLooper.idleMainLooper();
        return params().get("focus-areas");
    }

    @Test
    public void tapAreaIsMappedAndClampedOnlyInTapMode() {
        start();
        ShadowCamera shadow = Shadow.extract(Camera2Host.camera());
        setting(SettingsManager.FOCUS_MODE_KEY, Constants.FOCUS_MODE_TAP);
        // Sensor x from 0 to 1 maps to -1000..1000 and y is inverted, 0 to 1000 and 1 to -1000;
        // each area is 10 units across, kept inside that range, with weight 1000. At (0,0) that
        // gives left -1000, top 990, right -990, bottom 1000.
        assertEquals("(-1000,990,-990,1000,1000)", tap(0f, 0f));
        assertEquals("(990,-1000,1000,-990,1000)", tap(1f, 1f));

        // Another focus mode, or a camera without focus areas: a tap changes nothing
        setting(SettingsManager.FOCUS_MODE_KEY, Constants.FOCUS_MODE_AUTO);
        // In auto mode the tap leaves the last area in place and asks for no autofocus.
        assertEquals("(990,-1000,1000,-990,1000)", tap(0.75f, 0.25f));
        assertFalse(shadow.hasRequestedAutoFocus());
        setting(SettingsManager.FOCUS_MODE_KEY, Constants.FOCUS_MODE_TAP);
        // A camera reporting zero focus areas also ignores the tap, even in tap mode.
        params().set("max-num-focus-areas", 0);
        assertEquals("(990,-1000,1000,-990,1000)", tap(0.75f, 0.25f));
        assertFalse(shadow.hasRequestedAutoFocus());
    }
}
