/*
 * Drives the import feature end to end under Robolectric: the engine's import action opens a
 * chooser, the test answers it with a content or file URI, waits for the media decode thread, and
 * inspects what the fake native engine received. Pictures reach the engine as JPEG bytes with the
 * media store's rotation; videos play frame by frame from a shadowed extractor and codec, seek,
 * and are re-recorded on save. Each test gets a fresh activity, renderer and engine from setup,
 * with MediaProvider registered both under the import authority and under the media store
 * authority.
 */
package com.gallalia.camera2;

import static android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import com.gallalia.camera2.media.MediaDecodeThread;
import com.torsato.shared.codec.HardwareDecoder;
import com.torsato.shared.codec.HardwareDecoderTest;
import com.torsato.shared.codec.HardwareEncoder;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HardwareDecoderTest.ShadowDeviceExtractor.class)
public class ImportTest {
    /**
     * Action ids in the engine's numbering, sent through NativeLib.messageAction; a wrong value
     * would trigger a different action.
     */
    private static final int ACTION_END_RECORDING = 3, ACTION_IMPORT = 5, ACTION_SAVE = 8, ACTION_SEEK = 18, ACTION_NEXT_FRAME = 19;
    /**
     * A minimal MP4 start: a 4-byte box size of 0x18, then the ftyp type at byte 4 and a brand.
     * The failure test builds its bad headers by moving or cutting this shape.
     */
    private static final byte[] MP4 = {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};

    /**
     * Other apps' media: content://camera2.import/ORIENTATION/NAME has a row with that orientation
     * (none for "empty") and the file NAME in the cache folder. As "media", the device's media
     * store, which takes _data from this app (target SDK 18) where Robolectric's fake refuses it.
     */
    public static class MediaProvider extends ContentProvider {
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return uri; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        /**
         * One ORIENTATION column; the first path segment goes through Integer.valueOf, so any
         * segment that is neither a number nor "empty" makes the query throw
         * NumberFormatException, and "empty" yields a cursor with no rows.
         */
        public Cursor query(Uri uri, String[] projection, String s, String[] a, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.ImageColumns.ORIENTATION});
            String orientation = uri.getPathSegments().get(0);
            if (!orientation.equals("empty")) cursor.addRow(new Object[] {Integer.valueOf(orientation)});
            return cursor;
        }

        /**
         * Opens NAME read-only from this provider's cache folder, the same folder file() writes
         * to; a missing file throws FileNotFoundException.
         */
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    /**
     * Set fresh by start() before each test; engine is the fake native state looked up by the
     * activity's app instance id.
     */
    private MainActivity activity;
    private GL2Renderer renderer;
    private ShadowNativeLib.Engine engine;

    @Before
    public void start() {
        // A new process: no decoder or encoder singleton left by an earlier test.
        ReflectionHelpers.setStaticField(HardwareDecoder.class, "mInstance", null);
        ReflectionHelpers.setStaticField(HardwareEncoder.class, "mInstance", null);
        // Registering the same provider under MediaStore.AUTHORITY routes the app's media-store
        // queries and inserts through MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, "camera2.import");
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        activity = Camera2Host.start(false);
        renderer = Camera2Host.renderer(activity);
        Camera2Host.createSurface(renderer);
        Camera2Host.drawFrames(renderer, 6);
        // The engine is looked up only after the surface exists and frames have been drawn, using
        // the id the started activity reports.
        engine = ShadowNativeLib.engine(activity.getAppInstanceId());
    }

    private Uri file(String name, byte[] data) throws Exception {
        return Uri.fromFile(java.nio.file.Files.write(new File(activity.getCacheDir(), name).toPath(), data).toFile());
    }

    /** The engine's import button, the chooser answering with uri, and the decode thread. */
    private Intent importUri(Uri uri) throws Exception {
        NativeLib.messageAction(ACTION_IMPORT, 0);
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A null uri answers the chooser with RESULT_CANCELED, so the cancelled case goes through
        // the same steps as a real pick.
        shadowOf(activity).receiveResult(chooser, uri == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, new Intent().setData(uri));
        // Joins every live MediaDecodeThread, so decoding has finished before the main looper is
        // idled and a frame drawn; without the join the assertions would race that thread.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof MediaDecodeThread) thread.join();
        }
        ShadowLooper.idleMainLooper();
        Camera2Host.drawFrames(renderer, 1);
        // The chooser is returned so a caller can inspect the GET_CONTENT request wrapped in its
        // EXTRA_INTENT.
        return chooser;
    }

    private void action(int id, int param) {
        NativeLib.messageAction(id, param);
        ShadowLooper.idleMainLooper();
        Camera2Host.drawFrames(renderer, 1);
    }

    /**
     * Checks only the newest insert on the activity's resolver, its table and DATA path; with no
     * insert at all, get(-1) throws IndexOutOfBoundsException.
     */
    private void assertInserted(Uri table, String path) {
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        ShadowContentResolver.InsertStatement last = inserts.get(inserts.size() - 1);
        assertEquals(table, last.getUri());
        assertEquals(path, last.getContentValues().getAsString(MediaStore.MediaColumns.DATA));
    }

    @Test
    public void importedPictureReachesTheEngineRotatedAndIsSavedAsATakenPicture() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 64x48 JPEG whose exact bytes are later compared with what the engine received,
        // so the import must pass the file through unchanged.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        file("picture.jpg", jpeg.toByteArray());

        // The segment 90 makes MediaProvider report orientation 90, which is expected back as the
        // engine's capture rotation, with only the imported flag set.
        Intent chooser = importUri(Uri.parse("content://camera2.import/90/picture.jpg"));
        Intent request = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertArrayEquals(new String[] {"image/*", "video/*"}, request.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        assertArrayEquals(jpeg.toByteArray(), engine.jpeg);
        assertEquals(Constants.IMAGE_FLAG_IMPORTED, engine.jpegFlags);
        assertEquals(90, engine.jpegCaptureRotation);

        action(ACTION_SAVE, 0);
        // The looper is idled once more after action() so work posted by the save has run before
        // the file is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(engine.captureSaved);
        // An imported picture is saved into the normal picture folder, gets the app's EXIF
        // software tag and an images-table row, just like a taken picture.
        assertEquals(MediaUtil.getPictureFolder(), new File(engine.capturePath).getParent() + "/");
        assertEquals("Camera 2", new ExifInterface(engine.capturePath).getAttribute(ExifInterface.TAG_SOFTWARE));
        assertInserted(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, engine.capturePath);
    }

    /** The engine's next-frame button; the first byte of the frame it then holds. */
    private int nextFrame(int withAudio) {
        action(ACTION_NEXT_FRAME, withAudio);
        return engine.previewData == null ? 0 : engine.previewData[0];
    }

    @Test
    public void importedVideoPlaysFrameByFrameSeeksAndIsSavedFromItsStart() throws Exception {
        // One 320x240 YUV 4:2:0 frame: 76800 luma bytes plus two quarter-size chroma planes,
        // 320*240*3/2 = 115200 bytes, used for both codec buffer sizes.
        int frameSize = 320 * 240 * 3 / 2;
        // A one-element array so the codec lambda can count into it; it counts inputs with no
        // remaining bytes, that is end-of-stream buffers.
        int[] endsOfStream = {0};
        HardwareDecoderTest.addDecoders(COLOR_FormatYUV420Planar);
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(frameSize, frameSize, (in, out) -> {
            endsOfStream[0] += in.hasRemaining() ? 0 : 1;
            out.put(in);
        }));
        Uri uri = file("clip.mp4", MP4);
        // Registers this URI as a 320x240 clip lasting 3,000,000 us, three seconds.
        HardwareDecoderTest.addVideo(activity, uri, 320, 240, 3000000, true);

        importUri(uri);
        assertEquals(3000000, engine.videoDurationUs);
        assertEquals(1, nextFrame(0));
        assertEquals(Constants.IMAGE_FLAG_PLANAR, engine.previewFlags);
        assertEquals(90, engine.previewCaptureRotation);
        assertEquals(2, nextFrame(0));
        // The second frame carries 1,000,000 us, so the samples are one second apart.
        assertEquals(1000000, engine.previewTimestampUs);
        // Audio when asked for; else skipped.
        nextFrame(1);
        assertEquals(2, engine.previewFrames);
        assertEquals(128, engine.audioSamplesReceived);
        assertEquals(3, nextFrame(0));
        // Stepping past the third frame ends the video; without the audio flag no more samples
        // arrive, and the codec saw exactly one empty end-of-stream input.
        nextFrame(0);
        assertTrue(engine.endOfVideo);
        assertEquals(128, engine.audioSamplesReceived);
        assertEquals(1, endsOfStream[0]);

        // The seek param is a fraction of the duration: 0.4 of 3,000,000 us is 1,200,000 us, and
        // the next frame read is the second one, stamped 1,000,000 us.
        NativeLib.messageAction(ACTION_SEEK, 0.4f);
        assertEquals(2, nextFrame(0));

        // Saving an imported video starts a recording at 22050 Hz stereo with the clip's rotation,
        // and playback then restarts from the first frame.
        action(ACTION_SAVE, 0);
        assertTrue(engine.recording);
        assertEquals(MediaUtil.getVideoFolder(), new File(engine.recordingPath).getParent() + "/");
        assertEquals(22050, engine.recordingSamplerate);
        assertEquals(2, engine.recordingAudioChannels);
        assertEquals(90, engine.recordingRotation);
        assertTrue(engine.audioRecorderInitialized);
        assertEquals(1, nextFrame(0));

        action(ACTION_END_RECORDING, 0);
        assertFalse(engine.recording);
        assertInserted(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, engine.recordingPath);
    }

    @Test
    public void failedImportsNameTheFileAndACancelledChooserChangesNothing() throws Exception {
        // Every case has a planar decoder available except the last, where the codec list is
        // reset.
        HardwareDecoderTest.addDecoders(COLOR_FormatYUV420Planar);
        // Each is a video the extractor plays, but for its header (box not at byte 4, cut short,
        // no file), its length, or no decoder on the device.
        String[] names = {"box.mp4", "cut.mp4", "gone.mp4", "short.mp4", "clip.mp4"};
        byte[][] headers = {{'f', 't', 'y', 'p', 0, 0, 0, 0}, {0, 0, 0, 0x18, 'f', 't', 'y'}, null, MP4, MP4};
        for (int i = 0; i < names.length; i++) {
            Uri uri = headers[i] == null ? Uri.fromFile(new File(activity.getCacheDir(), names[i])) : file(names[i], headers[i]);
            // Only index 3 is registered with 2,000,000 us instead of 3,000,000 us.
            HardwareDecoderTest.addVideo(activity, uri, 320, 240, i == 3 ? 2000000 : 3000000, true);
            // Reset after addVideo and before the import, so the extractor knows the clip but no
            // decoder is listed for it.
            if (i == 4) ShadowMediaCodecList.reset();
            importUri(uri);
        }
        // Each failed import reports its own file name, once and in order.
        assertEquals(Arrays.asList(names), engine.importErrors);

        // A cancelled chooser followed by save must add no error, leave no video loaded (duration
        // -1), produce no JPEG, capture or recording, and keep camera mode.
        importUri(null);
        action(ACTION_SAVE, 0);
        assertEquals(names.length, engine.importErrors.size());
        assertEquals(-1, engine.videoDurationUs);
        assertEquals(0, engine.jpegsAccepted + engine.captures + engine.recordings);
        assertTrue(engine.cameraMode);
    }
}
