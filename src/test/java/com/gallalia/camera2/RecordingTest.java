package com.gallalia.camera2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.provider.MediaStore;

import com.gallalia.camera2.message.MessageOnBeginRecording;
import com.gallalia.camera2.message.MessageOnEndRecording;
import com.torsato.shared.codec.HardwareEncoder;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    private static final int ACTION_BEGIN_RECORDING = 2;
    private static final int ACTION_END_RECORDING = 3;
    private static final int ACTION_PLAIN_VIDEO_MODE = 9;
    private static final short SAMPLE = 0x1234;

    // Robolectric's stand-in media provider refuses the _data column that Android lets an app
    // targeting SDK 18 write; without it ShadowContentResolver records the inserts.

    @Before
    @After
    public void resetEncoder() {
        ReflectionHelpers.setStaticField(HardwareEncoder.class, "mInstance", null);
        endsOfStream = 0;
    }

    /** Empty inputs, the end of stream, that the encoders were given. */
    private static int endsOfStream;

    @Test
    public void recordsMp4WithMicrophoneThroughHardwareEncoder() throws Exception {
        addEncoders();
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, SAMPLE);
                return size;
            }
        });
        MainActivity activity = Camera2Host.start(false);
        GL2Renderer renderer = startRenderer(activity);
        ShadowNativeLib.Engine engine = ShadowNativeLib.engine(activity.getAppInstanceId());
        Camera.Parameters params = Camera2Host.camera().getParameters();
        shadowOf(params).setSupportedFocusModes("auto", "continuous-picture", "continuous-video");

        NativeLib.messageAction(ACTION_BEGIN_RECORDING, 0);
        shadowOf(Looper.getMainLooper()).idle();
        SoundPool pool = ReflectionHelpers.getField(activity, "mSoundPool");
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.recordbip));
        Camera2Host.drawFrames(renderer, 1);
        assertFalse(engine.recording);
        beginDelayed(renderer);
        assertTrue(engine.recording);
        assertEquals("continuous-video", params.getFocusMode());
        assertTrue(engine.recordingPath.startsWith(MediaUtil.getVideoFolder()) && engine.recordingPath.endsWith(".mp4"));
        assertEquals(Arrays.asList(6000000, 44100, 128000, 1), Arrays.asList(engine.recordingVideoBitrate,
                engine.recordingSamplerate, engine.recordingAudioBitrate, engine.recordingAudioChannels));

        assertEquals(2048, nextAudioChunk(engine, renderer));
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            Camera2Host.feedPreviewFrame(200);
            Camera2Host.drawFrames(renderer, 1);
        }
        Camera.Size size = params.getPreviewSize();
        assertEquals(Arrays.asList(size.width, size.height, 3), Arrays.asList(engine.encoderWidth, engine.encoderHeight, engine.encodedVideoFrames));

        String path = engine.recordingPath;
        endRecording(renderer);
        assertFalse(engine.recording);
        assertEquals("continuous-picture", params.getFocusMode());
        byte[] file = Files.readAllBytes(new File(path).toPath());
        assertTrue(engine.encodedAudioBytes > 0);
        assertEquals(3 * size.width * size.height * 3 / 2 + engine.encodedAudioBytes, file.length);
        int sampleBytes = 0;
        for (byte b : file) {
            sampleBytes += (b == (byte) SAMPLE) ? 1 : 0;
        }
        assertEquals(engine.encodedAudioBytes / 2, sampleBytes);
        assertEquals(2, endsOfStream);
        assertVideoInserted(activity, path);
    }

    @Test
    public void pausingWhileRecordingEndsTheRecording() throws Exception {
        addEncoders();
        MainActivity activity = Camera2Host.start(false);
        GL2Renderer renderer = startRenderer(activity);
        ShadowNativeLib.Engine engine = ShadowNativeLib.engine(activity.getAppInstanceId());
        NativeLib.messageAction(ACTION_BEGIN_RECORDING, 0);
        shadowOf(Looper.getMainLooper()).idle();
        beginDelayed(renderer);
        String path = engine.recordingPath;
        nextAudioChunk(engine, renderer);
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            Camera2Host.feedPreviewFrame(100);
            Camera2Host.drawFrames(renderer, 1);
        }
        AudioRenderer audio = ReflectionHelpers.getField(renderer, "mAudioRenderer");
        Thread microphone = audio.mThread;

        // No frame is drawn after the pause: the GL thread ends the recording before it pauses.
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(activity);
        CountDownLatch ran = new CountDownLatch(1);
        ((GLSurfaceView) ReflectionHelpers.getField(activity, "mGLView")).queueEvent(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertFalse(engine.recording);
        microphone.join(5000);
        assertFalse(microphone.isAlive());
        assertEquals(engine.encodedVideoFrames * engine.encoderWidth * engine.encoderHeight * 3 / 2 + engine.encodedAudioBytes,
                new File(path).length());
        assertVideoInserted(activity, path);
        instrumentation.callActivityOnResume(activity);

        // Ended during the record beep: nothing begins and nothing is inserted.
        int inserts = shadowOf(activity.getContentResolver()).getInsertStatements().size();
        NativeLib.messageAction(ACTION_BEGIN_RECORDING, 0);
        endRecording(renderer);
        beginDelayed(renderer);
        assertFalse(engine.recording);
        assertEquals(1, engine.recordings);
        assertEquals(inserts, shadowOf(activity.getContentResolver()).getInsertStatements().size());
    }

    @Test
    public void plainVideoModeRecordsWithMediaRecorder() {
        MainActivity activity = Camera2Host.start(false);
        GL2Renderer renderer = startRenderer(activity);
        ShadowNativeLib.Engine engine = ShadowNativeLib.engine(activity.getAppInstanceId());
        Bitmap frame = Bitmap.createBitmap(new int[] {0xFF102030, 0xFF405060, 0xFF708090, 0xFFA0B0C0}, 2, 2, Bitmap.Config.ARGB_8888);

        for (boolean readable : new boolean[] {false, true}) {
            NativeLib.messageAction(ACTION_PLAIN_VIDEO_MODE, 0);
            NativeLib.messageAction(ACTION_BEGIN_RECORDING, 0);
            shadowOf(Looper.getMainLooper()).idle();
            Camera camera = Camera2Host.camera();
            beginDelayed(renderer);
            assertTrue(shadowOf(camera).isReleased());
            MediaRecorder recorder = ReflectionHelpers.getField(activity, "mMediaRecorder");
            ShadowMediaRecorder shadow = shadowOf(recorder);
            assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
            assertEquals(MediaRecorder.VideoSource.CAMERA, shadow.getVideoSource());
            String path = shadow.getOutputPath();
            assertTrue(path.startsWith(MediaUtil.getVideoFolder()) && path.endsWith(".mp4"));
            if (readable) {
                // MediaMetadataRetriever.getFrameAtTime() reads the frame at 1 us here
                ShadowMediaMetadataRetriever.addFrame(path, 1, frame);
            }

            endRecording(renderer);
            assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
            assertTrue(shadowOf(Camera2Host.camera()).isPreviewing());
            assertVideoInserted(activity, path);
            assertEquals(0, engine.recordings);
            if (readable) {
                assertEquals(Arrays.asList(2, 2), Arrays.asList(engine.plainVideoWidth, engine.plainVideoHeight));
                assertEquals(0xFF405060, engine.plainVideoFrame[1]);
            } else {
                assertNull(engine.plainVideoFrame);
            }
        }
    }

    @Test
    public void beginRecordingRatesAndChunksFollowExtensionAndSampleRate() throws Exception {
        MainActivity activity = Camera2Host.start(false);
        GL2Renderer renderer = startRenderer(activity);
        ShadowNativeLib.Engine engine = ShadowNativeLib.engine(activity.getAppInstanceId());

        // No hardware encoder: a webm for the engine's own encoder, at webm rates
        NativeLib.messageAction(ACTION_BEGIN_RECORDING, 0);
        shadowOf(Looper.getMainLooper()).idle();
        beginDelayed(renderer);
        assertTrue(engine.recordingPath.endsWith(".webm"));
        assertFalse(engine.recordingWithHardwareEncoder);
        assertEquals(Arrays.asList(4000000, 22050, 64000), Arrays.asList(engine.recordingVideoBitrate,
                engine.recordingSamplerate, engine.recordingAudioBitrate));
        assertEquals(4096, nextAudioChunk(engine, renderer));
        endRecording(renderer);

        // A forced sample rate wins over the extension's, and sizes the microphone's chunks
        activity.addMessage(new MessageOnBeginRecording(renderer, MediaUtil.getVideoFolder() + "v.mp4", true, 48000, 2, 90));
        Camera2Host.drawFrames(renderer, 1);
        assertEquals(Arrays.asList(6000000, 48000, 128000, 2, 90), Arrays.asList(engine.recordingVideoBitrate,
                engine.recordingSamplerate, engine.recordingAudioBitrate, engine.recordingAudioChannels, engine.recordingRotation));
        assertEquals(1881, nextAudioChunk(engine, renderer));
        activity.addMessage(new MessageOnEndRecording(renderer));
        Camera2Host.drawFrames(renderer, 1);
        assertFalse(engine.recording);
    }

    private static GL2Renderer startRenderer(MainActivity activity) {
        GL2Renderer renderer = Camera2Host.renderer(activity);
        Camera2Host.createSurface(renderer);
        Camera2Host.drawFrames(renderer, 6);
        return renderer;
    }

    private static void beginDelayed(GL2Renderer renderer) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Camera2Host.drawFrames(renderer, 1);
    }

    private static void endRecording(GL2Renderer renderer) {
        NativeLib.messageAction(ACTION_END_RECORDING, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Camera2Host.drawFrames(renderer, 1);
    }

    /** The microphone thread reads in real time; the next GL frame after a read hands the chunk on. */
    private static long nextAudioChunk(ShadowNativeLib.Engine engine, GL2Renderer renderer) throws InterruptedException {
        long before = engine.audioSamplesReceived;
        for (int i = 0; i < 200 && engine.audioSamplesReceived == before; i++) {
            Thread.sleep(10);
            Camera2Host.drawFrames(renderer, 1);
        }
        return engine.audioSamplesReceived - before;
    }

    private static void assertVideoInserted(MainActivity activity, String path) {
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        ShadowContentResolver.InsertStatement insert = inserts.get(inserts.size() - 1);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        ContentValues values = insert.getContentValues();
        assertEquals(path, values.getAsString(MediaStore.Video.Media.DATA));
    }

    private static void addEncoders() {
        addEncoder("test.avc.encoder", "video/avc", new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar});
        addEncoder("test.aac.encoder", "audio/mp4a-latm", null);
    }

    private static void addEncoder(String name, String mime, int[] colorFormats) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(true).setColorFormats(colorFormats).build()).build());
        ShadowMediaCodec.addEncoder(name, new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> {
            endsOfStream += in.hasRemaining() ? 0 : 1;
            out.put(in);
        }));
    }
}
