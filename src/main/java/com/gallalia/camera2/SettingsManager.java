/*
 * Builds the camera's settings from the activity's private SharedPreferences and hands them to the
 * activity as a MessageOnSettingsLoaded. loadSettings and resetSettings fill the same six integer
 * keys, taking either stored values or the defaults below, and the activity's addMessage takes the
 * finished message. The two folder paths go straight into preferences instead of into the message,
 * and the getters later read them back with the same fallbacks.
 */
package com.gallalia.camera2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;

import com.gallalia.camera2.camera.CameraManager;
import com.gallalia.camera2.message.MessageOnSettingsLoaded;
import com.torsato.shared.util.Log;

import java.util.Arrays;

public class SettingsManager {

    /**
     * These defaults apply whenever a key has no stored value, and resetSettings uses them
     * directly; the force zoom default is worked out per device instead.
     */
    private static int DEFAULT_PREVIEW_QUALITY = 4;
    private static int DEFAULT_VIDEO_QUALITY = 2;
    private static int DEFAULT_GEOTAGGING = 0;
    private static int DEFAULT_FOCUS_MODE = Constants.FOCUS_MODE_AUTO;
    private static int DEFAULT_FLASH_MODE = Constants.FLASH_MODE_OFF;

    /**
     * These are the preference keys; the integer keys also name the entries in the settings
     * message.
     */
    public static final String PICTURE_FOLDER = "PictureFolder";
    public static final String VIDEO_FOLDER = "VideoFolder";

    public static final String PREVIEW_QUALITY_KEY = "PreviewQuality";
    public static final String VIDEO_QUALITY_KEY = "VideoQuality";
    public static final String GEOTAGGING_KEY = "Geotagging";
    public static final String FLASH_MODE_KEY = "FlashMode";
    public static final String FOCUS_MODE_KEY = "FocusMode";
    public static final String FORCE_ZOOM_KEY = "ForceZoom";



    /**
     * A stored value wins over the default key by key. Each folder path is read and then written
     * back, so a missing path is stored as the MediaUtil default from then on.
     */
    public void loadSettings(MainActivity activity) {
        MessageOnSettingsLoaded message = new MessageOnSettingsLoaded();
        SharedPreferences prefs = activity.getPreferences(activity.MODE_PRIVATE);
        message.addSetting(PREVIEW_QUALITY_KEY, prefs.getInt(PREVIEW_QUALITY_KEY,DEFAULT_PREVIEW_QUALITY));
        message.addSetting(VIDEO_QUALITY_KEY, prefs.getInt(VIDEO_QUALITY_KEY,DEFAULT_VIDEO_QUALITY));
        message.addSetting(GEOTAGGING_KEY, prefs.getInt(GEOTAGGING_KEY, DEFAULT_GEOTAGGING));
        message.addSetting(FLASH_MODE_KEY, prefs.getInt(FLASH_MODE_KEY, DEFAULT_FLASH_MODE));
        message.addSetting(FOCUS_MODE_KEY, prefs.getInt(FOCUS_MODE_KEY, DEFAULT_FOCUS_MODE));
        message.addSetting(FORCE_ZOOM_KEY, prefs.getInt(FORCE_ZOOM_KEY, getDefaultForceZoom()));
        saveSetting(activity, PICTURE_FOLDER, prefs.getString(PICTURE_FOLDER, MediaUtil.getPictureFolder()));
        saveSetting(activity, VIDEO_FOLDER, prefs.getString(VIDEO_FOLDER, MediaUtil.getVideoFolder()));
        activity.addMessage(message);
    }

    /**
     * The integer defaults go only into the message, and the stored integer entries are left
     * unchanged, while both folders are overwritten with the MediaUtil defaults.
     */
    public void resetSettings(MainActivity activity) {
        MessageOnSettingsLoaded message = new MessageOnSettingsLoaded();
        message.addSetting(PREVIEW_QUALITY_KEY, DEFAULT_PREVIEW_QUALITY);
        message.addSetting(VIDEO_QUALITY_KEY, DEFAULT_VIDEO_QUALITY);
        message.addSetting(GEOTAGGING_KEY, DEFAULT_GEOTAGGING);
        message.addSetting(FLASH_MODE_KEY, DEFAULT_FLASH_MODE);
        message.addSetting(FOCUS_MODE_KEY, DEFAULT_FOCUS_MODE);
        message.addSetting(FORCE_ZOOM_KEY, getDefaultForceZoom());
        saveSetting(activity, PICTURE_FOLDER, MediaUtil.getPictureFolder());
        saveSetting(activity, VIDEO_FOLDER, MediaUtil.getVideoFolder());
        activity.addMessage(message);
    }

    /**
     * Returns 1 when Build.DEVICE appears in CameraManager.FORCE_ZOOM_DEVICES and 0 otherwise, so
     * the result fits the integer setting like the other flags.
     */
    int getDefaultForceZoom() {
        boolean defaultForceZoomvalue = false;
        defaultForceZoomvalue = Arrays.asList(CameraManager.FORCE_ZOOM_DEVICES).contains(Build.DEVICE);
        return defaultForceZoomvalue?1:0;
    }

    /**
     * commit writes synchronously before it returns; putInt unboxes the value, so a null value
     * throws NullPointerException.
     */
    public void saveSetting(MainActivity activity, final String key, final Integer value) {
        Log.logi("Saving setting: " + key + "=" + value);
        SharedPreferences prefs = activity.getPreferences(activity.MODE_PRIVATE);
        SharedPreferences.Editor editor=prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void saveSetting(MainActivity activity, final String key, final String value) {
        Log.logi("Saving setting: " + key + "=" + value);
        SharedPreferences prefs = activity.getPreferences(activity.MODE_PRIVATE);
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }


    /**
     * Any nonzero stored value counts as enabled; with nothing stored, the default 0 gives false.
     */
    public boolean isGeotaggingEnabled(Activity activity) {
        SharedPreferences prefs = activity.getPreferences(activity.MODE_PRIVATE);
        return prefs.getInt(GEOTAGGING_KEY, DEFAULT_GEOTAGGING) != 0;
    }

    public String getPictureFolder(Activity activity) {
        SharedPreferences prefs = activity.getPreferences(activity.MODE_PRIVATE);
        return prefs.getString(PICTURE_FOLDER, MediaUtil.getPictureFolder());

    }

    public String getVideoFolder(Activity activity) {
        SharedPreferences prefs = activity.getPreferences(activity.MODE_PRIVATE);
        return prefs.getString(VIDEO_FOLDER, MediaUtil.getVideoFolder());
    }

}
