/*
 * Checks two import rules: how a decoder color format becomes exactly one image-layout flag, and
 * which media-store orientations the two ImageInfo loaders keep. The orientation test registers
 * ImportTest's MediaProvider, so the first path segment of each content URI becomes the
 * orientation in the single row it returns, and then loads the same URI into both loaders and
 * compares their results.
 */
package com.gallalia.camera2;

import static android.media.MediaCodecInfo.CodecCapabilities.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.net.Uri;
import com.gallalia.camera2.image.ImageInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImportRulesTest {

    @Test
    public void colorFormatsMapToOneLayoutFlagAndOthersThrow() {
        assertEquals(Constants.IMAGE_FLAG_PLANAR, Constants.colorFormatToImageFlags(COLOR_FormatYUV420Planar));
        assertEquals(Constants.IMAGE_FLAG_PLANAR, Constants.colorFormatToImageFlags(COLOR_FormatYUV420Flexible));
        assertEquals(Constants.IMAGE_FLAG_SEMIPLANAR, Constants.colorFormatToImageFlags(COLOR_FormatYUV420SemiPlanar));
        // The two raw format values have no named constant here and are checked by number, each
        // expected to map to its own flag.
        assertEquals(Constants.IMAGE_FLAG_QUALCOMM_TILED, Constants.colorFormatToImageFlags(0x7FA30C03));
        assertEquals(Constants.IMAGE_FLAG_QUALCOMM_SEMIPLANAR, Constants.colorFormatToImageFlags(0x7FA30C04));
        // A format outside the mapped ones, here packed semiplanar, is expected to throw rather
        // than fall back to some default flag.
        assertThrows(RuntimeException.class, () -> Constants.colorFormatToImageFlags(COLOR_FormatYUV420PackedSemiPlanar));
    }

    @Test
    public void bothImageInfoLoadersKeepOnlyRightAngleOrientations() {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ImportTest.MediaProvider.class, "camera2.import");
        // Stored and kept line up by index: 90 and 270 pass through unchanged, while 45 and also
        // -90 are expected to come back as 0 from both loaders.
        int[] stored = {90, 270, 45, -90};
        int[] kept = {90, 270, 0, 0};
        for (int i = 0; i < stored.length; i++) {
            // The first path segment is what MediaProvider.query puts in its row; the trailing x
            // is only the name its openFile would read.
            Uri uri = Uri.parse("content://camera2.import/" + stored[i] + "/x");
            ImageInfo image = new ImageInfo();
            com.gallalia.camera2.media.ImageInfo media = new com.gallalia.camera2.media.ImageInfo();
            image.load(context, uri);
            media.load(context, uri);
            assertEquals(kept[i], image.getOrientation());
            assertEquals(kept[i], media.getOrientation());
        }
        // No media store row, or no provider at all: both loaders keep 0.
        ImageInfo image = new ImageInfo();
        com.gallalia.camera2.media.ImageInfo media = new com.gallalia.camera2.media.ImageInfo();
        image.load(context, Uri.parse("content://camera2.import/empty/x"));
        media.load(context, Uri.parse("content://camera2.import/empty/x"));
        // Only the app-side loader is tried against an authority with no provider registered, and
        // it must still end at 0 without throwing.
        image.load(context, Uri.parse("content://nobody/90/x"));
        assertEquals(0, image.getOrientation());
        assertEquals(0, media.getOrientation());
    }
}
