/*
 * Collects optional EXIF values and writes them into an existing image file in one save() call.
 * The setters only store values. save skips every field that is still null, converts decimal GPS
 * coordinates into "D/1,M/1,S/1" rational strings with a hemisphere letter, and commits all
 * attributes with saveAttributes. Errors, such as an unreadable file, are logged rather than
 * thrown.
 */
package com.torsato.shared.util;

import android.location.Location;
import android.media.ExifInterface;
import android.text.format.Time;

public class ExifData {
    private String mTime;
    private String mMake;
    private String mModel;
    private String mSoftware;
    private Double mLongitude;
    private Double mLatitude;

    /**
     * The path must name a file ExifInterface can open and rewrite. Attributes are staged in
     * memory and written to disk together at the end.
     */
    public void save(String path) {

        ExifInterface exifInterface;

        try {
            exifInterface = new ExifInterface(path);

            // Location.convert works on the absolute value; the sign survives only in the
            // reference tag set below.
            if (mLongitude != null) {
                double longitude = mLongitude;
                double absLongitude = Math.abs(longitude);
                String longitudeStr;
                // FORMAT_SECONDS produces "DDD:MM:SS.SSSSS", with a comma for the dot in locales
                // that use one. Splitting on either truncates the seconds to whole values. For
                // example, 8.544 becomes "8:32:38.4" and is written as "8/1,32/1,38/1".
                String longitudeTemp = Location.convert(absLongitude, Location.FORMAT_SECONDS);
                String[] longitudeOriginal = longitudeTemp.split(":");
                // Splitting on the separators cannot yield an empty array for a non-empty input, so
                // the first branch acts only as a guard.
                String[] longitudeSplit = longitudeOriginal[2].split("[.,]");
                String longitudeSeconds;
                if (longitudeSplit.length == 0) {
                    longitudeSeconds = longitudeOriginal[2];
                } else {
                    longitudeSeconds = longitudeSplit[0];
                }
                longitudeStr =
                    longitudeOriginal[0] + "/1," + longitudeOriginal[1] + "/1," +
                    longitudeSeconds + "/1";
                Log.logi("Longitude str: " + longitudeStr);
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, longitudeStr);
                // Positive values are east; zero or negative values are written as "W".
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF,
                                           longitude > 0 ? "E" : "W");
            }
            // Same conversion as longitude: -33.5 becomes "33/1,30/1,0/1" with reference "S".
            if (mLatitude != null) {
                double latitude = mLatitude;
                double absLatitude = Math.abs(latitude);
                String latitudeStr;
                String latitudeTemp = Location.convert(absLatitude, Location.FORMAT_SECONDS);
                String[] latitudeOriginal = latitudeTemp.split(":");
                String[] latitudeSplit = latitudeOriginal[2].split("[.,]");
                String latitudeSeconds;
                if (latitudeSplit.length == 0) {
                    latitudeSeconds = latitudeOriginal[2];
                } else {
                    latitudeSeconds = latitudeSplit[0];
                }
                latitudeStr =
                    latitudeOriginal[0] + "/1," + latitudeOriginal[1] + "/1," +
                    latitudeSeconds + "/1";
                Log.logi("Latitude str: " + latitudeStr);
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, latitudeStr);
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF,
                                           latitude > 0 ? "N" : "S");
            }
            // Text tags are written as given, with no length or character checks.
            if (mSoftware != null) {
                exifInterface.setAttribute(ExifInterface.TAG_SOFTWARE, mSoftware);
            }
            if (mModel != null) {
                exifInterface.setAttribute(ExifInterface.TAG_MODEL, mModel);
            }
            if (mMake != null) {
                exifInterface.setAttribute(ExifInterface.TAG_MAKE, mMake);
            }
            if (mTime != null) {
                exifInterface.setAttribute(ExifInterface.TAG_DATETIME, mTime);
            }
            exifInterface.saveAttributes();
        } catch (Exception e) {
            Log.exceptionMessage(e);
        }
    }

    /**
     * Every field starts null, so save on a fresh object sets no attributes but still calls
     * saveAttributes.
     */
    public ExifData() {
        mTime = null;
        mModel = null;
        mMake = null;
        mSoftware = null;
        mLongitude = null;
        mLatitude = null;
    }

    /**
     * Stores the current local time in the "YYYY:MM:DD HH:MM:SS" layout that EXIF uses for
     * DateTime; it is the only way to set the time written by save.
     */
    public void setCurrentTime() {
        Time time = new Time();
        time.setToNow();
        mTime = time.format("%Y:%m:%d %H:%M:%S");
    }

    /**
     * Passing null makes save skip the coordinate again.
     */
    public void setLongitude(Double longitude) {
        mLongitude = longitude;
    }

    public void setLatitude(Double latitude) {
        mLatitude = latitude;
    }

    public void setSoftware(String software) {
        mSoftware = software;
    }

    public void setModel(String model) {
        mModel = model;
    }

    public void setMake(String make) {
        mMake = make;
    }
}
