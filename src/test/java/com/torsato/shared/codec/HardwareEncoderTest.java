/*
 * Robolectric tests for HardwareEncoder's codec checks and its size rule. addCodec registers a
 * codec's info in the codec list, plus an encoder config under the same name that copies input to
 * output, so begin and end can run in the test; each case builds the list it needs and resets it
 * before the next.
 */
package com.torsato.shared.codec;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

@RunWith(RobolectricTestRunner.class)
public class HardwareEncoderTest {
    private static final String AVC = "video/avc";
    private static final String AAC = "audio/mp4a-latm";

    @Test
    public void availableOnlyWithAvcAndAacEncodersInAListedColourFormat() {
        // An H264 encoder alone is not enough; the next case has an AAC encoder but an H264 entry
        // that is a decoder, and the one after lists only the surface format, which is refused.
        addCodec("avc", AVC, true, CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        assertFalse(new HardwareEncoder().isAvailable());

        ShadowMediaCodecList.reset();
        addCodec("avc", AVC, false, CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        addCodec("aac", AAC, true);
        assertFalse(new HardwareEncoder().isAvailable());

        ShadowMediaCodecList.reset();
        addCodec("avc", AVC, true, CodecCapabilities.COLOR_FormatSurface);
        addCodec("aac", AAC, true);
        assertFalse(new HardwareEncoder().isAvailable());

        // The listed formats are tried in their own order: semi-planar before planar
        ShadowMediaCodecList.reset();
        // Planar is listed first here, yet the semi-planar format is the one chosen.
        addCodec("avc", AVC, true, CodecCapabilities.COLOR_FormatYUV420Planar, CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        addCodec("aac", AAC, true);
        HardwareEncoder encoder = new HardwareEncoder();
        assertTrue(encoder.isAvailable());
        assertTrue(encoder.isSemiPlanarColorFormat());
    }

    @Test
    public void beginRefusesSizesNotMultiplesOf16And8() {
        addCodec("avc", AVC, true, CodecCapabilities.COLOR_FormatYUV420Planar);
        addCodec("aac", AAC, true);
        HardwareEncoder encoder = new HardwareEncoder();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "v.mp4");

        // 328 is not a multiple of 16 and 244 not a multiple of 8, so begin throws before any file
        // is made; 320x248 passes, 248 being 31 times 8, and end leaves the file written.
        assertThrows(RuntimeException.class, () -> encoder.begin(file.getPath(), 328, 240, 6000000, 44100, 128000, 1));
        assertThrows(RuntimeException.class, () -> encoder.begin(file.getPath(), 320, 244, 6000000, 44100, 128000, 1));
        assertFalse(file.exists());

        encoder.begin(file.getPath(), 320, 248, 6000000, 44100, 128000, 1);
        encoder.end();
        assertTrue(file.exists());
    }

    private static void addCodec(String name, String mime, boolean isEncoder, int... colorFormats) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        // Colour formats are set only for video MIME types; audio gets null.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(isEncoder)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setIsEncoder(isEncoder).setColorFormats(mime.startsWith("video/") ? colorFormats : null).build()).build());
        // Buffers of 1 MiB hold any frame these tests make, and data passes through unchanged.
        ShadowMediaCodec.addEncoder(name, new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(in)));
    }
}
