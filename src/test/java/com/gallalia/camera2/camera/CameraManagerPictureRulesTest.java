/*
 * Robolectric tests that drive the app through NativeLib messages and then read back the camera
 * parameters it chose. offer writes picture and preview size lists into the parameters the camera
 * reports and restarts the preview, so the app picks again from those lists. setting sends a
 * setting change the same way, and sizes reads both chosen sizes as one string. A message is
 * handled only once the main looper is idled, so each helper idles right after sending. The second
 * test rebuilds the camera list with a single front-facing camera before the activity starts.
 */
package com.gallalia.camera2.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;

import com.gallalia.camera2.Camera2Host;
import com.gallalia.camera2.Constants;
import com.gallalia.camera2.GL2Renderer;
import com.gallalia.camera2.MainActivity;
import com.gallalia.camera2.NativeLib;
import com.gallalia.camera2.ShadowNativeLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

/** CameraManager's picture and preview size choice and its first-camera fallback. */
@RunWith(RobolectricTestRunner.class)
public class CameraManagerPictureRulesTest {
    /**
     * Action code passed to NativeLib.messageAction to start the preview; sending it again while
     * the preview runs makes the app choose its sizes anew.
     */
    private static final int ACTION_START_PREVIEW = 7;

    /** The camera offers these sizes; the preview is started again so they are chosen from. */
    private static void offer(String pictureSizes, String previewSizes) {
        // The lists are set before the restart, so the choice made on restart reads them.
        Camera.Parameters params = Camera2Host.camera().getParameters();
        params.set("picture-size-values", pictureSizes);
        params.set("preview-size-values", previewSizes);
        NativeLib.messageAction(ACTION_START_PREVIEW, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setting(String key, String value) {
        NativeLib.messageOnSettingChanged(key, value);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Picture size first, then preview size, e.g. "4000x3000 400x300", so one assertEquals checks
     * both choices.
     */
    private static String sizes() {
        Camera.Parameters params = Camera2Host.camera().getParameters();
        return params.getPictureSize().width + "x" + params.getPictureSize().height + " "
                + params.getPreviewSize().width + "x" + params.getPreviewSize().height;
    }

    @Test
    public void aspectSwitchEffectLimitAndScreenBoundPickTheSizes() {
        MainActivity activity = Camera2Host.start(false);
        ShadowNativeLib.Engine engine = ShadowNativeLib.engine(activity.getAppInstanceId());
        // The screen here is 320x470: previews up to 470 on either side.
        offer("4000x3000,3840x2160,2560x1920,2048x1536,2048x1152,1600x1200", "640x480,400x300,432x240,320x240,176x144");
        // The toggle is offered because 16:9 pictures such as 3840x2160 and 2048x1152 are in the
        // list.
        assertTrue(engine.aspectToggleAvailable);
        // With the default 4:3 aspect, 4000x3000 is the largest 4:3 picture; 640x480 is over the
        // 470 bound, so 400x300 is the largest 4:3 preview left.
        assertEquals("4000x3000 400x300", sizes());
        setting(MainActivity.PICTURE_ASPECT_KEY, "2");
        // Aspect "2" picks the 16:9 pictures, the largest being 3840x2160, and 432x240 is the only
        // listed preview near that shape (1.8) within 470.
        assertEquals("3840x2160 432x240", sizes());
        ShadowNativeLib.setCurrentEffectNeedsProcessing(true);
        // With an effect that needs processing, the picture must stay under the effect's limit, so
        // after a preview restart the 16:9 choice drops from 3840x2160 to 2048x1152 while the
        // preview stays at 432x240.
        NativeLib.messageAction(ACTION_START_PREVIEW, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2048x1152 432x240", sizes());
        setting(MainActivity.PICTURE_ASPECT_KEY, "1");
        // Back at 4:3 under the same limit, 2048x1536 is taken over 2560x1920 and 4000x3000, and
        // the preview returns to 400x300.
        assertEquals("2048x1536 400x300", sizes());

        // No 16:9 size: the aspect is not switched, the largest size is taken; the effect and
        // the preview fall back to the largest within their limits when none has its aspect.
        ShadowNativeLib.setCurrentEffectNeedsProcessing(false);
        // 3600x2400 (8,640,000 pixels) beats 3264x2448 (7,990,272), so the 3:2 picture wins and
        // 420x280, the one 3:2 preview, follows it.
        offer("3264x2448,3600x2400,1600x1200", "640x480,420x280,400x300");
        assertFalse(engine.aspectToggleAvailable);
        assertEquals("3600x2400 420x280", sizes());
        ShadowNativeLib.setCurrentEffectNeedsProcessing(true);
        // Under the effect limit 1600x1200 is the picture left, and 400x300 is the largest preview
        // within 470, since 640x480 is too large.
        offer("3264x2448,3600x2400,1600x1200", "640x480,400x300,352x288");
        assertEquals("1600x1200 400x300", sizes());
    }

    @Test
    public void aDeviceWithOnlyAFrontCameraStartsOnIt() {
        // The camera list is rebuilt before the activity is built, so the app sees one camera, id
        // 0, facing front.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GL2Renderer renderer = Camera2Host.renderer(activity);
        Camera2Host.createSurface(renderer);
        // The camera is opened while frames are drawn; after six, the asserts below expect no
        // error dialog, camera 0 opened and its preview running.
        Camera2Host.drawFrames(renderer, 6);

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(((ShadowCamera) Shadow.extract(Camera2Host.camera())).isPreviewing());
        // One fed preview frame plus one drawn frame must reach the engine exactly once, with the
        // flag for mirroring the display on X set for this front camera.
        Camera2Host.feedPreviewFrame(30);
        Camera2Host.drawFrames(renderer, 1);
        ShadowNativeLib.Engine engine = ShadowNativeLib.engine(activity.getAppInstanceId());
        assertEquals(1, engine.previewFrames);
        assertTrue((engine.previewFlags & Constants.IMAGE_FLAG_DISPLAY_MIRROR_X) != 0);
    }
}
