/*
 * Describes one bitmap texture for the engine: a drawable resource id with its format, wrap mode
 * and filter. The shorter constructors default to clamp-to-edge and linear filtering, and loadRaw
 * gives the resource's undecoded bytes.
 */
package com.gallalia.camera2.resources;

import android.content.res.Resources;

import com.torsato.shared.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One bitmap texture, stored as a drawable resource id plus the format, wrap mode and filter the
 * engine builds it with.
 */
public class Texture {

    /**
     * getFormat hands these int values on as they are, so changing one changes what the engine
     * receives.
     */
    public static final int FORMAT_LUMINANCE = 0;
    public static final int FORMAT_LUMINANCE_ALPHA = 1;
    public static final int FORMAT_RGB = 2;
    public static final int FORMAT_RGBA = 3;
    public static final int FORMAT_RGBA_QUADRANTS = 4;
    public static final int FORMAT_BGRA = 5;

    public static final int WRAP_MODE_REPEAT = 0;
    public static final int WRAP_CLAMP_TO_EDGE = 1;

    public static final int FILTER_NEAREST = 0;
    public static final int FILTER_LINEAR = 1;

    private int mId; // resource id
    private int mFormat;
    private int mWrapMode;
    private int mFilter;

    /**
     * Chains to the longer constructors, adding clamp-to-edge and then linear filtering.
     */
    public Texture(int id, int format) {
        this(id, format, WRAP_CLAMP_TO_EDGE);
    }

    public Texture(int id, int format, int wrapMode) {
        this(id, format, wrapMode, FILTER_LINEAR);
    }

    public Texture(int id, int format, int wrapMode, int filter) {
        mId = id;
        mFormat = format;
        mWrapMode = wrapMode;
        mFilter = filter;
    }

    /**
     * Returns the drawable's file bytes as they are (PNG), for the engine to decode.
     */
    public byte[] loadRaw(Resources resources) {
        // Copies the resource in 16 KB chunks until read returns -1; on an IOException it logs and
        // returns the bytes read so far, possibly none.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try {
            InputStream input = resources.openRawResource(mId);
            byte[] buffer = new byte[16 * 1024];
            int amount;
            while ((amount = input.read(buffer)) != -1) {
                data.write(buffer, 0, amount);
            }
            input.close();
        } catch (IOException e) {
            Log.exceptionMessage(e);
        }
        return data.toByteArray();
    }

    public int getId() {
        return mId;
    }

    public int getFormat() {
        return mFormat;
    }

    public int getWrapMode() {
        return mWrapMode;
    }

    public int getFilter() {
        return mFilter;
    }
}
