/*
 * Runs the picture path under Robolectric with shadowed cameras, sensors, location and sound: the
 * engine's shutter action starts autofocus, the test completes it, and the resulting JPEG goes to
 * the fake engine, which saves it through the app. The tests check the saved file, its EXIF tags
 * and media-store row, the originals copy, front-camera flags and rotation, when the app's shutter
 * sound plays, error toasts, the timer beep and switching cameras. Each test starts its own
 * activity through start(), then uses shoot() as the shared capture sequence.
 */
package com.gallalia.camera2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;

import com.gallalia.camera2.camera.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Take a picture (originals, geotag, front camera, shutter sound), errors, photo timer, switch camera. */
@RunWith(RobolectricTestRunner.class)
public class PictureTest {
    /**
     * Action ids in the engine's numbering, sent through NativeLib.messageAction.
     */
    private static final int ACTION_SHUTTER = 0;
    private static final int ACTION_SWITCH_CAMERA = 1;
    private static final int ACTION_START_PREVIEW = 7;
    private static final int ACTION_PHOTO_TIMER_EXPIRING = 16;

    private MainActivity activity;
    private GL2Renderer renderer;
    private ShadowNativeLib.Engine engine;

    /**
     * Writes into the "MainActivity" preferences before start() so the activity sees the value
     * when created; only String and Integer are handled, and anything else fails the cast to
     * Integer.
     */
    private static void prefs(String key, Object value) {
        android.content.SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit();
        if (value instanceof String) editor.putString(key, (String) value); else editor.putInt(key, (Integer) value);
        editor.commit();
    }

    private void start(boolean withFront) {
        activity = Camera2Host.start(withFront);
        renderer = Camera2Host.renderer(activity);
        Camera2Host.createSurface(renderer);
        Camera2Host.drawFrames(renderer, 6);
        engine = ShadowNativeLib.engine(activity.getAppInstanceId());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The engine's button, the focus run (the cameras here offer only AUTO), the JPEG to the engine, the capture, the reports back. */
    private void shoot() {
        NativeLib.messageAction(ACTION_SHUTTER, 0);
        idle();
        // The camera is fetched after the idle; autofocus must already have been requested or the
        // test fails here.
        ShadowCamera camera = Shadow.extract(Camera2Host.camera());
        assertTrue(camera.hasRequestedAutoFocus());
        // A successful focus result leads to the capture; two frames then carry the JPEG into the
        // engine, and the last idle runs the posted save and reports.
        camera.invokeAutoFocusCallback(true, Camera2Host.camera());
        Camera2Host.drawFrames(renderer, 2);
        idle();
    }

    private String pictureFolder() {
        // The folder setting as stored; callers append a file name to it, so it is expected to end
        // with a slash, as the failed-save test sets it.
        return activity.getPreferences(Context.MODE_PRIVATE).getString(SettingsManager.PICTURE_FOLDER, null);
    }

    private SoundPool soundPool() {
        // The app's private sound pool, read by reflection so its played resources can be checked.
        return ReflectionHelpers.getField(activity, "mSoundPool");
    }

    /** The media scanner, connected at once: keeps the paths it is asked to scan. */
    @Implements(MediaScannerConnection.class)
    public static class ShadowScanner extends ShadowMediaScannerConnection {
        /**
         * Static so a test can read it after the shadow instance is gone; the test that uses it
         * clears it first.
         */
        static final List<String> scanned = new ArrayList<>();
        @RealObject private MediaScannerConnection connection;

        /**
         * Calls the client's onMediaScannerConnected at once, so a scan request runs during the
         * save itself.
         */
        @Implementation protected void connect() {
            ((MediaScannerConnection.MediaScannerConnectionClient) ReflectionHelpers.getField(connection, "mClient")).onMediaScannerConnected();
        }

        @Implementation protected void scanFile(String path, String mimeType) { scanned.add(path); }
    }

    @Test
    @Config(shadows = ShadowScanner.class)
    public void shutterSavesPictureWithExifGeotagAndMediaStoreRowThenPreviewAgain() throws Exception {
        ShadowScanner.scanned.clear();
        // Geotagging is turned on through the stored integer before the activity starts.
        prefs(SettingsManager.GEOTAGGING_KEY, 1);
        start(false);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8584);
        fix.setLongitude(-2.2945);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();

        shoot();

        // The expected name comes from MediaUtil.getPictureName, so the path is checked against
        // the app's own naming.
        String path = pictureFolder() + MediaUtil.getPictureName(activity);
        assertEquals(path, engine.capturePath);
        assertTrue(engine.captureSaved);
        assertTrue(new File(path).isFile());
        ExifInterface exif = new ExifInterface(path);
        assertEquals(Build.MANUFACTURER, exif.getAttribute(ExifInterface.TAG_MAKE));
        assertEquals(Build.MODEL, exif.getAttribute(ExifInterface.TAG_MODEL));
        assertEquals("Camera 2", exif.getAttribute(ExifInterface.TAG_SOFTWARE));
        assertNotNull(exif.getAttribute(ExifInterface.TAG_DATETIME));
        float[] latLong = new float[2];
        assertTrue(exif.getLatLong(latLong));
        // The coordinates are expected back within 0.001 of the fix.
        assertEquals(48.858, latLong[0], 0.001);
        assertEquals(-2.294, latLong[1], 0.001);
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        assertEquals(1, inserts.size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        assertEquals(path, inserts.get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));
        // The one saved path is scanned once, through the shadow's immediate connection.
        assertEquals(List.of(path), ShadowScanner.scanned);
        assertTrue(((ShadowCamera) Shadow.extract(Camera2Host.camera())).isPreviewing());

        // The looper clock moves one second before the second shot; the test then expects a new
        // path while the first file remains.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shoot();
        assertEquals(2, engine.captures);
        assertNotEquals(path, engine.capturePath);
        assertTrue(new File(engine.capturePath).isFile());
        assertTrue(new File(path).isFile());
    }

    @Test
    public void saveOriginalsWritesTheOriginalBesideTheEffectPicture() {
        start(false);
        // Marks the current effect as needing processing, so once the setting is on the engine
        // receives the JPEG with the save-original flag.
        ShadowNativeLib.setCurrentEffectNeedsProcessing(true);
        NativeLib.messageOnSettingChanged(MainActivity.SAVE_ORIGINALS_KEY, "1");
        idle();

        shoot();

        assertTrue((engine.jpegFlags & Constants.IMAGE_FLAG_SAVE_ORIGINAL) != 0);
        String name = new File(engine.capturePath).getName();
        assertEquals(MediaUtil.getOriginalPictureFolder(pictureFolder()) + name, engine.captureOriginalsPath);
        // The originals copy holds exactly the JPEG bytes the engine got, under the same name in
        // the originals folder derived from the picture folder.
        assertArrayEquals(engine.jpeg, readFile(engine.captureOriginalsPath));
        assertTrue(new File(engine.capturePath).isFile());
    }

    @Test
    public void frontCameraPictureIsFlaggedAndTurnedHalfWayAtPortrait() {
        start(true);
        NativeLib.messageAction(ACTION_SWITCH_CAMERA, 0);
        idle();
        OrientationManager orientation = ReflectionHelpers.getField(activity, "mOrientationManager");
        // Gravity along y with the field along -z puts the device at portrait, read as 90.
        orientation.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), new float[] {0f, 9.8f, 0f}).build());
        orientation.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD), new float[] {0f, 0f, -40f}).build());
        assertEquals(90, activity.getOrientation());

        shoot();

        assertEquals(1, engine.jpegsAccepted);
        assertEquals(Constants.IMAGE_FLAG_DISPLAY_MIRROR_X, engine.jpegFlags);
        // The front picture is flagged to mirror in x, and device orientation 90 becomes capture
        // rotation 270, a 180-degree difference.
        assertEquals(270, engine.jpegCaptureRotation);
        assertTrue(engine.captureSaved);
    }

    @Test
    public void shutterSoundPlaysOnlyWhereTheSystemOneCanBeDisabled() {
        start(false);
        shoot();
        // On the default camera the system shutter sound is disabled and the app plays its own
        // click.
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.fastcameraclick));
        assertFalse(((ShadowCamera) Shadow.extract(Camera2Host.camera())).isShutterSoundEnabled());

        Camera.CameraInfo info = new Camera.CameraInfo();
        info.canDisableShutterSound = false;
        // Camera 0 now reports that its shutter sound cannot be disabled; after the preview
        // restart the capture still happens, but the app's click is not played.
        ShadowCamera.addCameraInfo(0, info);
        NativeLib.messageAction(ACTION_START_PREVIEW, 0);
        idle();
        // Cleared so only the second shot's sounds are checked.
        shadowOf(soundPool()).clearPlayed();
        shoot();
        assertEquals(2, engine.captures);
        assertFalse(shadowOf(soundPool()).wasResourcePlayed(R.raw.fastcameraclick));
    }

    @Test
    public void refusedImageAndFailedSaveAreShownByTheEngine() throws Exception {
        // A plain file used as the picture folder, so saving beneath it fails and the engine shows
        // the could-not-save toast with no media-store insert.
        File blocker = new File(RuntimeEnvironment.getApplication().getFilesDir(), "blocker");
        assertTrue(blocker.createNewFile());
        prefs(SettingsManager.PICTURE_FOLDER, blocker.getPath() + "/");
        start(false);

        shoot();
        Camera2Host.drawFrames(renderer, 1);
        assertFalse(engine.captureSaved);
        assertEquals(List.of("text_could_not_save_file"), engine.toasts);
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());

        CameraManager cameraManager = ReflectionHelpers.getField(activity, "mCameraManager");
        // GIF bytes handed straight to the camera callback are not a JPEG; after the frames and
        // idle the engine counts one rejection and shows the unsupported-format toast.
        cameraManager.onPictureTaken("GIF89a".getBytes(), Camera2Host.camera());
        Camera2Host.drawFrames(renderer, 1);
        idle();
        Camera2Host.drawFrames(renderer, 1);
        assertEquals(1, engine.jpegsRejected);
        assertTrue(engine.toasts.contains("text_unsupported_format"));

        // A capture the camera refuses (its preview stopped) leaves the shutter working.
        idle();
        int captures = engine.captures;
        Camera2Host.camera().stopPreview();
        shoot();
        // With the preview stopped the capture count stays put; after restarting it, one more shot
        // adds exactly one capture.
        assertEquals(captures, engine.captures);
        Camera2Host.camera().startPreview();
        shoot();
        assertEquals(captures + 1, engine.captures);
    }

    @Test
    public void photoTimerBeeps() {
        start(false);
        NativeLib.messageAction(ACTION_PHOTO_TIMER_EXPIRING, 0);
        idle();
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.timerbip));
    }

    @Test
    public void switchCameraOpensTheFrontOneWithItsListsAndFrontFrames() {
        start(true);
        Camera back = Camera2Host.camera();
        // Camera 1's parameters are edited before the switch, and the engine is expected to
        // receive exactly these lists once the app opens it.
        Camera.Parameters front = Camera.open(1).getParameters();
        front.set("flash-mode-values", "off,torch");
        front.set("flash-mode", "off");
        front.set("whitebalance-values", "auto,daylight");
        front.set("whitebalance", "auto");
        front.set("iso-values", "auto,ISO100,ISO800");
        int whiteBalanceAndIso = Constants.APP_FLAG_ENABLE_WHITEBALANCE | Constants.APP_FLAG_ENABLE_ISO;
        // Before the switch neither white balance nor ISO is enabled.
        assertEquals(0, engine.appFlags & whiteBalanceAndIso);

        NativeLib.messageAction(ACTION_SWITCH_CAMERA, 0);
        idle();

        assertTrue(((ShadowCamera) Shadow.extract(back)).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(((ShadowCamera) Shadow.extract(Camera2Host.camera())).isPreviewing());
        assertArrayEquals(new int[] {Constants.FLASH_MODE_OFF, Constants.FLASH_MODE_TORCH}, engine.flashModes);
        // White balance modes are sorted before comparing, so their order is not checked; flash
        // and ISO orders are.
        int[] whiteBalance = engine.whiteBalanceModes.clone();
        Arrays.sort(whiteBalance);
        assertArrayEquals(new int[] {Constants.WHITEBALANCE_MODE_AUTO, Constants.WHITEBALANCE_MODE_DAYLIGHT}, whiteBalance);
        assertArrayEquals(new int[] {Constants.ISO_AUTO, Constants.ISO_100, Constants.ISO_800}, engine.isoValues);
        assertEquals(whiteBalanceAndIso, engine.appFlags & whiteBalanceAndIso);
        Camera2Host.feedPreviewFrame(60);
        Camera2Host.drawFrames(renderer, 1);
        // A preview frame from the front camera reaches the engine marked for x mirroring.
        assertTrue((engine.previewFlags & Constants.IMAGE_FLAG_DISPLAY_MIRROR_X) != 0);
    }

    /**
     * Turns an IOException into an AssertionError so the calling test needs no throws clause.
     */
    private static byte[] readFile(String path) {
        try {
            return java.nio.file.Files.readAllBytes(new File(path).toPath());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
