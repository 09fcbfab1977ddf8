/*
 * Robolectric tests for HardwareDecoder over fake media. addDecoders registers an H264 decoder
 * listing given colour formats plus an AAC decoder; addVideo registers a file's tracks and
 * rotation; ShadowDeviceExtractor serves their samples one per second and interleaves the selected
 * tracks by time. The tests check which files setDataSource accepts, which audio frames
 * getNextFrame returns while decoding to the end, and how dimensions round up to an alignment.
 * Each opens call uses a new file uri, because tracks added for a uri stay with it.
 */
package com.torsato.shared.codec;

import static android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;
import static android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
import static android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
import static org.junit.Assert.*;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HardwareDecoderTest.ShadowDeviceExtractor.class)
public class HardwareDecoderTest {
    /**
     * Samples per track; each track's byte array is split into this many equal slices.
     */
    static final int SAMPLES = 3;
    /**
     * Colour format that the decoder lists on its own in the last cases; it is accepted only at
     * 1280x720 and 1920x1080.
     */
    private static final int VENDOR_FORMAT = 2141391876;

    /**
     * The device's extractor over ShadowMediaExtractor's tracks (which selects one track only and
     * has no sample times or seeking): each track holds SAMPLES samples, one a second, and the
     * selected tracks' samples come in time order.
     */
    @Implements(MediaExtractor.class)
    public static class ShadowDeviceExtractor extends ShadowMediaExtractor {
        /**
         * Track indices in the order selectTrack was called.
         */
        private final List<Integer> selected = new ArrayList<>();
        /**
         * Next unread sample for each track index; the array has 4 slots, so only track indices 0
         * to 3 fit.
         */
        private final int[] next = new int[4];

        @Implementation protected void selectTrack(int index) { selected.add(index); }

        /**
         * Picks the selected track with the fewest samples read that still has one left; with
         * one-second samples that is the earliest sample time, and ties go to the track selected
         * first because the comparison is strict. Example: selected [0, 1] with next {1, 0}
         * returns 1. Once every selected track has read SAMPLES samples it returns -1, which ends
         * reading.
         */
        @Implementation protected int getSampleTrackIndex() {
            int track = -1;
            for (int t : selected) {
                if (next[t] < SAMPLES && (track < 0 || next[t] < next[track])) track = t;
            }
            return track;
        }

        @Implementation protected long getSampleTime() {
            int t = getSampleTrackIndex();
            // Sample k sits at k seconds, e.g. the third sample at 2,000,000 us.
            return t < 0 ? -1 : next[t] * 1000000L;
        }

        @Implementation protected int readSampleData(ByteBuffer buffer, int offset) {
            int t = getSampleTrackIndex();
            if (t < 0) return -1;
            // The shadow's private track list is reached by reflection; index t follows the order
            // the tracks were added.
            byte[] data = ReflectionHelpers.getField(((List<?>) ReflectionHelpers.getField(this, "tracks")).get(t), "sampleData");
            buffer.position(offset);
            // Copies slice next[t] of the track's bytes: with 768 bytes of audio each sample is
            // 256 bytes, the second starting at 256. An empty array gives 0-byte samples, not -1.
            // Reading does not move on; advance does.
            buffer.put(data, next[t] * data.length / SAMPLES, data.length / SAMPLES);
            return data.length / SAMPLES;
        }

        @Implementation protected boolean advance() {
            int t = getSampleTrackIndex();
            // Only the track just read moves on; false once no selected track has samples left.
            if (t >= 0) next[t]++;
            return t >= 0;
        }

        @Implementation protected void seekTo(long timeUs, int mode) {
            // Rounds to the nearest second and clamps to the last sample for every selected track,
            // ignoring the mode: 1,600,000 us becomes sample 2, and so does 5,000,000 us.
            for (int t : selected) next[t] = (int) Math.min(SAMPLES - 1, (timeUs + 500000) / 1000000);
        }
    }

    /** The device's decoders, named by their MIME types: H264 listing colorFormats, and AAC. */
    public static void addDecoders(int... colorFormats) {
        // Resetting first drops any codecs from an earlier call; only the video codec gets the
        // colour formats, the audio one an empty list.
        ShadowMediaCodecList.reset();
        for (String mime : new String[] {MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_AUDIO_AAC}) {
            MediaFormat format = new MediaFormat();
            format.setString(MediaFormat.KEY_MIME, mime);
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(mime)
                    .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                            .setColorFormats(mime.startsWith("video") ? colorFormats : new int[0]).build()).build());
        }
    }

    /**
     * A file at uri: an H264 track (planar, rotation 90) whose frame i is w x h YUV 4:2:0 of bytes
     * i + 1, and, when asked, a 22050 Hz stereo AAC track of 256-byte samples.
     */
    public static void addVideo(Context context, Uri uri, int w, int h, long durationUs, boolean withAudio) {
        DataSource source = DataSource.toDataSource(context, uri, null);
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, w, h);
        video.setLong(MediaFormat.KEY_DURATION, durationUs);
        video.setInteger(MediaFormat.KEY_COLOR_FORMAT, COLOR_FormatYUV420Planar);
        // SAMPLES frames of w*h*3/2 bytes each; byte i gets 1 plus its frame index, so a 240x240
        // file has 86,400 bytes of 1, then of 2, then of 3. The long keeps i * SAMPLES from
        // overflowing int for large frames.
        byte[] frames = new byte[SAMPLES * w * h * 3 / 2];
        for (int i = 0; i < frames.length; i++) frames[i] = (byte) (1 + (long) i * SAMPLES / frames.length);
        ShadowMediaExtractor.addTrack(source, video, frames);
        if (withAudio) {
            // Three zero-filled audio samples of 256 bytes each.
            ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 22050, 2), new byte[SAMPLES * 256]);
        }
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, uri), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
    }

    /**
     * Counts opened files, so each gets its own uri and tracks from one call never join another's.
     */
    private int files = 0;

    private boolean opens(int w, int h, int... colorFormats) {
        // By default a 3,000,000 us file with audio.
        return opens(w, h, 3000000, true, colorFormats);
    }

    private boolean opens(int w, int h, long durationUs, boolean withAudio, int... colorFormats) {
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("file:///video" + files++ + ".mp4");
        addDecoders(colorFormats);
        addVideo(context, uri, w, h, durationUs, withAudio);
        return new HardwareDecoder().setDataSource(context, uri);
    }

    @Test
    public void onlyVideosWithinTheLimitsWithAudioAndAFittingDecoderAreOpened() {
        int planar = COLOR_FormatYUV420Planar;
        // 2,000,001 us is accepted while 2,000,000 below is refused, so the duration must be over
        // two seconds.
        assertTrue(opens(240, 240, 2000001, true, planar));
        assertTrue(opens(1920, 1920, COLOR_FormatYUV420Flexible));
        // These sizes are refused even with a planar decoder, and so is a file without audio
        // further down.
        assertFalse(opens(224, 240, planar));
        assertFalse(opens(1936, 1080, planar));
        assertFalse(opens(1080, 1920, planar));
        assertFalse(opens(1280, 724, planar));
        assertFalse(opens(240, 240, 2000000, true, planar));
        assertFalse(opens(240, 240, 3000000, false, planar));
        // Every colour format the decoder lists must be one the app reads; the vendor one only at
        // 720p and 1080p.
        assertFalse(opens(1280, 720, planar, COLOR_FormatYUV420SemiPlanar));
        assertTrue(opens(1280, 720, VENDOR_FORMAT));
        assertTrue(opens(1920, 1080, VENDOR_FORMAT));
        assertFalse(opens(640, 480, VENDOR_FORMAT));
    }

    /** Plays the file to its end; the lengths of its audio frames, with the first byte of each. */
    private static List<String> audioFrames(HardwareDecoder decoder) {
        List<String> frames = new ArrayList<>();
        for (DecoderFrame frame = decoder.getNextFrame(); frame != null; frame = decoder.getNextFrame()) {
            byte[] data = frame.getData();
            // Video frames are passed over; an empty audio frame is recorded as "0", with no first
            // byte.
            if (frame.getMediaType() == DecoderFrame.MEDIA_TYPE_AUDIO) frames.add(data.length + (data.length > 0 ? ":" + data[0] : ""));
        }
        return frames;
    }

    @Test
    public void audioFramesHoldJustTheBytesDecodedAndEmptySamplesAreSkipped() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        addDecoders(COLOR_FormatYUV420Planar);
        // 86,400 bytes is one 240x240 planar frame, so each video sample fits one buffer and is
        // copied through unchanged.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(86400, 86400, (in, out) -> out.put(in)));
        // The AAC decoder makes 256, 512 then 512 bytes of value 1, 2, 3 of its samples, none of an empty one.
        int[] sizes = {256, 512, 512};
        int[] decoded = {0};
        // A non-empty sample writes sizes[n] bytes of value n + 1 into a 1024-byte output buffer,
        // counts itself and is consumed; for an empty sample the loop stops at its first check, so
        // nothing is written and the counter stays. The expected lengths are the bytes written,
        // not the buffer size.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(256, 1024, (in, out) -> {
            for (int i = 0; in.hasRemaining() && i < sizes[decoded[0]]; i++) out.put((byte) (decoded[0] + 1));
            decoded[0] += in.hasRemaining() ? 1 : 0;
            in.position(in.limit());
        }));
        Uri uri = Uri.parse("file:///sizes.mp4");
        addVideo(context, uri, 240, 240, 3000000, true);
        HardwareDecoder decoder = new HardwareDecoder();
        assertTrue(decoder.setDataSource(context, uri));
        assertEquals(List.of("256:1", "512:2", "512:3"), audioFrames(decoder));

        // A track whose samples hold nothing: each is skipped and the file still plays to its end.
        uri = Uri.parse("file:///silent.mp4");
        // The same decoder is given a new source; this file's audio track has an empty byte array,
        // so each of its three samples is zero bytes.
        addVideo(context, uri, 240, 240, 3000000, false);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(context, uri, null), MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 22050, 2), new byte[0]);
        assertTrue(decoder.setDataSource(context, uri));
        // Playback runs on a daemon thread with a 20-second limit, so a decoder that never reaches
        // the end fails the test instead of hanging it.
        FutureTask<List<String>> playing = new FutureTask<>(() -> audioFrames(decoder));
        Thread player = new Thread(playing);
        player.setDaemon(true);
        player.start();
        assertEquals(List.of("0", "0", "0"), playing.get(20, TimeUnit.SECONDS));
    }

    @Test
    public void dimensionsAreRoundedUpToTheAlignment() {
        HardwareDecoder decoder = new HardwareDecoder();
        // 1080 rounds up to 1088, the next multiple of 16; a value that is already a multiple
        // stays, and 1 becomes 16.
        assertEquals(1088, decoder.roundDimensionUp(1080, 16));
        assertEquals(1088, decoder.roundDimensionUp(1088, 16));
        assertEquals(16, decoder.roundDimensionUp(1, 16));
    }
}
