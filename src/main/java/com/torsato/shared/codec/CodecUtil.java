package com.torsato.shared.codec;

import android.media.MediaFormat;

public class CodecUtil {

    /**
     * One line with every key of the format and its value, e.g. "{mime=video/avc, width=1280}",
     * for logging.
     */
    public static String mediaFormatToString(MediaFormat format) {
        // A null format throws NullPointerException.
        return format.toString();
    }
}
