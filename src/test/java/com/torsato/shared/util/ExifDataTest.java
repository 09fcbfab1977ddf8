/*
 * Checks that ExifData writes GPS coordinates as whole degrees, minutes and seconds with N/S and
 * E/W references. The sign of each value becomes its reference letter. The values written stay the
 * same under a locale that uses a comma as the decimal separator.
 */
package com.torsato.shared.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ExifDataTest {

    /**
     * Writes an 8 by 8 JPEG to the cache directory, saves the coordinates into it with ExifData,
     * then reads them back through ExifInterface.
     */
    private static ExifInterface saved(double latitude, double longitude) throws Exception {
        File file = File.createTempFile("exif", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifData exif = new ExifData();
        exif.setLatitude(latitude);
        exif.setLongitude(longitude);
        exif.save(file.getPath());
        return new ExifInterface(file.getPath());
    }

    @Test
    public void gpsIsWrittenAsWholeDegreesMinutesSecondsWithHemisphereReferences() throws Exception {
        ExifInterface south = saved(-33.8688, 151.2093);
        // Each part is cut to a whole number, not rounded. For 33.8688: 0.8688 × 60 = 52.128 gives
        // 52 minutes, and 0.128 × 60 = 7.68 gives 7 seconds, not 8.
        assertEquals("33/1,52/1,7/1", south.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
        assertEquals("S", south.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
        // For 151.2093: 0.2093 × 60 = 12.558 gives 12 minutes, and 0.558 × 60 = 33.48 gives 33
        // seconds.
        assertEquals("151/1,12/1,33/1", south.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
        assertEquals("E", south.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));

        ExifInterface north = saved(48.8584, -2.2945);
        assertEquals("48/1,51/1,30/1", north.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
        assertEquals("N", north.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
        // -2.2945 is written as a positive value with W: 0.2945 × 60 = 17.67 gives 17 minutes, and
        // 0.67 × 60 = 40.2 gives 40 seconds.
        assertEquals("2/1,17/1,40/1", north.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
        assertEquals("W", north.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));

        // Azerbaijani (as the app's folder names), like many locales, writes "7,68" seconds.
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("az", "AZ"));
        try {
            ExifInterface az = saved(-33.8688, 151.2093);
            assertEquals("33/1,52/1,7/1", az.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
            assertEquals("151/1,12/1,33/1", az.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
        } finally {
            // Restoring the default locale keeps later tests in the same JVM from running under
            // it.
            Locale.setDefault(locale);
        }
    }
}
