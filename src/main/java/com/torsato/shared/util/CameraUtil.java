/*
 * Wraps the legacy android.hardware.Camera API with static helpers for opening a camera, reading
 * and writing its settings through the raw key/value parameter strings, picking a preview or
 * picture size, and storing JPEG images in the MediaStore. Size lists are parsed from
 * comma-separated "WxH" strings, and the camera's current size is appended to them. getClosestSize
 * then picks the entry with the smallest area difference, and setupPreview applies that choice
 * before starting the preview. Both savePicture overloads share one static Time for naming and
 * dating, and pass the result to FileScanner so the media scanner indexes it.
 */
package com.torsato.shared.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.Time;
import android.view.SurfaceHolder;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraUtil {
    private static Time mTime = new Time();

    /**
     * Opens the default camera and binds its preview to the holder's surface. If binding fails,
     * the camera is released so no open camera is left behind, and null is returned; null also
     * comes back when opening itself throws.
     */
    public static Camera initializeCamera(SurfaceHolder previewHolder) {
        Camera camera = null;
        try {
            camera = Camera.open();
            try {
                camera.setPreviewDisplay(previewHolder);
            } catch (Throwable e) {
                e.printStackTrace();
                camera.release();
                camera = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return camera;
    }

    /**
     * Opens the camera with the given id on API 9 and later. Earlier versions have no
     * Camera.open(int), so the default camera is opened and id is ignored. Any failure is printed
     * and yields null.
     */
    @SuppressLint("NewApi")
    public static Camera initializeCamera(int id) {
        Camera camera = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                camera = Camera.open(id);
            } else {
                camera = Camera.open();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return camera;
    }

    /**
     * Applies the supported preview size nearest in area to width×height, then starts the preview
     * and clears any preview callback. The camera must be non-null, and errors from setParameters
     * or startPreview reach the caller.
     */
    public static void setupPreview(Camera camera, int width, int height) {
        Camera.Parameters params = camera.getParameters();
        Size size = getClosestPreviewSize(params, width, height);
        params.setPreviewSize(size.getWidth(), size.getHeight());
        camera.setParameters(params);
        Log.logi("CameraUtil", "Setting preview size: " + size);
        camera.startPreview();
        camera.setPreviewCallback(null);
    }

    /**
     * Only the exact raw value "true" counts; a null camera, null parameters or a missing key all
     * give false.
     */
    public static boolean isZoomSupported(Camera camera) {
        boolean ret = false;
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            if (params != null) {
                String zoomSupported = params.get("zoom-supported");
                if (zoomSupported != null && zoomSupported.compareTo("true") == 0) {
                    ret = true;
                } else {
                    ret = false;
                }
            }
        }
        return ret;
    }

    /**
     * Falls back to 1 when the camera, its parameters or the "max-zoom" key are missing, or when
     * the value is not an integer, since the NumberFormatException is swallowed.
     */
    public static int getMaxZoom(Camera camera) {
        int ret = 1;
        try {
            if (camera != null) {
                Camera.Parameters params = camera.getParameters();
                if (params != null) {
                    String maxZoom = params.get("max-zoom");
                    if (maxZoom != null) {
                        ret = Integer.valueOf(maxZoom);
                    }
                }
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Writes the raw "zoom" index. A null camera is ignored and any exception from setParameters
     * is swallowed, so the caller gets no sign that the zoom was refused.
     */
    public static void setZoom(Camera camera, int value) {
        try {
            if (camera != null) {
                Camera.Parameters params = camera.getParameters();
                if (params != null) {
                    params.set("zoom", value);
                    camera.setParameters(params);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Splits a list-valued parameter on commas and spaces, so "auto,macro" gives ["auto",
     * "macro"]. A missing key, or any error while reading, leaves the list empty.
     */
    public static List<String> getSupportedValues(Camera.Parameters params, String parameter) {
        ArrayList<String> values = new ArrayList<String>();
        try {
            String supportedValues = params.get(parameter);
            if (supportedValues != null) {
                String[] splitValues = supportedValues.split("[, ]");
                for (int i = 0; i < splitValues.length; i++) {
                    values.add(splitValues[i].trim());
                }
            }
        } catch (Throwable e) {
        }
        return values;
    }

    /**
     * The camera must be non-null because getParameters runs outside the try; only failures of set
     * or setParameters are swallowed.
     */
    public static void setValue(Camera camera, String parameter, String value) {
        Camera.Parameters params = camera.getParameters();
        try {
            params.set(parameter, value);
            camera.setParameters(params);
        } catch (Throwable e) {
        }
    }

    public static List<Size> getSupportedPictureSizes(Camera.Parameters params) {
        List<Size> sizes = getSupportedSizes("picture-size-values", params);

        // Always include the current picture size
        sizes.add(new Size(params.getPictureSize().width, params.getPictureSize().height));

        return sizes;
    }

    public static List<Size> getSupportedPreviewSizes(Camera.Parameters params) {
        List<Size> sizes = getSupportedSizes("preview-size-values", params);

        // Always include the current preview size
        sizes.add(new Size(params.getPreviewSize().width, params.getPreviewSize().height));

        return sizes;
    }

    /**
     * Parses a value such as "640x480,320x240" into two Sizes. Entries that do not split into
     * exactly two parts around "x" are skipped. A non-numeric width or height throws, which ends
     * parsing and keeps the sizes read so far. The returned ArrayList is mutable, and the picture
     * and preview variants rely on that to append the current size.
     */
    public static List<Size> getSupportedSizes(String key, Camera.Parameters params) {
        List<Size> sizes = new ArrayList<Size>();

        try {
            String supportedSizes = params.get(key);
            if (supportedSizes != null) {
                String[] splitSizes = supportedSizes.split(",");
                for (int i = 0; i < splitSizes.length; i++) {
                    String[] widthHeight = splitSizes[i].trim().split("x");
                    if (widthHeight.length == 2) {
                        String width = widthHeight[0].trim();
                        String height = widthHeight[1].trim();
                        Size s =
                            new Size(Integer.valueOf(width), Integer.valueOf(height));
                        sizes.add(s);
                        Log.logi("Size detected: " + s);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sizes;
    }

    /**
     * Returns the entry whose pixel area differs least from w*h, ignoring aspect ratio; ties keep
     * the earlier entry. For 800x600 (480000 px), 640x480 differs by 172800 and 1280x720 by
     * 441600, so 640x480 wins. An empty list returns w×h itself, since closest starts as the
     * requested size. The result is a new Size, so callers cannot change list entries through it.
     */
    public static Size getClosestSize(String key, List<Size> list, int w, int h) {
        float minDist = Float.MAX_VALUE;
        Size closest = new Size(w, h);

        for (int i = 0; i < list.size(); i++) {
            Size s = list.get(i);
            float currentDist = Math.abs(w * h - s.getWidth() * s.getHeight());
            if (currentDist < minDist) {
                closest.setWidth(s.getWidth());
                closest.setHeight(s.getHeight());
                minDist = currentDist;
            }
        }

        Log.logi("Closest size to " + w + "x" + h + " is " + closest);
        return closest;
    }

    /**
     * The candidate list always contains the camera's current size, so the result is a size the
     * camera reported and never the requested one.
     */
    public static Size getClosestPictureSize(Camera.Parameters params, int w, int h) {
        List<Size> list = getSupportedPictureSizes(params);

        return getClosestSize("picture-size-values", list, w, h);
    }

    public static Size getClosestPreviewSize(Camera.Parameters params, int w, int h) {
        List<Size> list = getSupportedPreviewSizes(params);

        return getClosestSize("picture-size-values", list, w, h);
    }

    /**
     * Sets the size as given without checking it against the supported list; a rejection by
     * setParameters is logged, not thrown.
     */
    public static void setPreviewSize(Camera camera, int width, int height) {
        Camera.Parameters params = camera.getParameters();

        try {
            params.setPreviewSize(width, height);
            camera.setParameters(params);
            Log.logi("Preview size set: " + width + "x" + height);
        } catch (Exception e) {
            Log.logi("Failed to set preview size: " + e.getMessage());
        }
    }

    /**
     * Inserts a MediaStore row, writes the bitmap as JPEG, then triggers a scan. Any failure
     * returns null, but a row already inserted is not removed. The stream is closed either way.
     */
    public static Uri savePicture(Bitmap bitmap, int quality, String label, Context context) {
        Uri uri = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();

            // Setting the shared Time once means the file name and DATE_TAKEN describe the same
            // instant.
            mTime.setToNow();

            ContentValues values = new ContentValues(3);
            String fileName =
                mTime.format("%Y-%m-%d %H.%M.%S") + " " + label + ".jpg";
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.TITLE, fileName);
            values.put(MediaStore.Images.Media.DATE_TAKEN, mTime.toMillis(false));
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.DESCRIPTION, fileName);

            uri =
                contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                       values);
            OutputStream outputStream =
                contentResolver.openOutputStream(uri);

            // The finally closes the stream even when compress throws; the exception then reaches
            // the outer catch and null is returned.
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality,
                                outputStream);
            } finally {
                outputStream.close();
            }

            FileScanner.scanFile(context, uri.getPath());
        } catch (Exception e) {
            uri = null;
        }

        return uri;
    }


    /**
     * Stores the bytes exactly as given, so they must already be JPEG to match the image/jpeg MIME
     * type. Only MIME type, title and date taken are recorded. As in the Bitmap overload, a
     * failure returns null and leaves any inserted row in place.
     */
    public static Uri savePicture(byte[] data, Context context) {
        Uri uri = null;

        try {
            ContentResolver contentResolver = context.getContentResolver();

            mTime.setToNow();

            ContentValues values = new ContentValues(3);
            String fileName =
                mTime.format("%Y-%m-%d %H.%M.%S") + " " + ".jpg";
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.TITLE, fileName);
            values.put(MediaStore.Images.Media.DATE_TAKEN, mTime.toMillis(false));

            uri =
                contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                       values);
            OutputStream outputStream =
                contentResolver.openOutputStream(uri);

            try {
                outputStream.write(data);
            } finally {
                outputStream.close();
            }

            FileScanner.scanFile(context, uri.getPath());
        } catch (Exception e) {
            uri = null;
        }

        return uri;
    }

    public static void rescanExternalStorage(Context context) {
        // Broadcasting ACTION_MEDIA_MOUNTED for the storage root asks the system to rescan the
        // whole volume. From KitKat on only the system may send it, so the media scanner is
        // asked to scan the storage root instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Uri uri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, uri));
        } else {
            FileScanner.scanFile(context, Environment.getExternalStorageDirectory().getPath());
        }
    }

}
