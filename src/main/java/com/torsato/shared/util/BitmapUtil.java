package com.torsato.shared.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
    private static final int JPEG_QUALITY = 90;

    /**
     * Returns the image at path as JPEG data, scaled down so its longer side is at most maxSide,
     * or null when it cannot be decoded.
     */
    public static byte[] loadRescaled(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads only the size; no pixels are decoded. A file that can't be read gives a size too
        // small for the loop below to run.
        BitmapFactory.decodeFile(path, options);
        int side = Math.max(options.outWidth, options.outHeight);

        // Decodes at the largest power of two reduction that still leaves at least maxSide.
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // maxSide must be positive. For side 4000 and maxSide 1000: 2000 ≥ 1000 gives 2, 1000 ≥
        // 1000 gives 4, 500 stops, so it decodes 1000 wide.
        while (side / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }

        // Exact fit after sampling: for side 4000 and maxSide 1500, sampling by 2 gives 2000, then
        // scale 0.75 gives 1500.
        float scale = (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Images already within maxSide are never enlarged.
        if (scale < 1) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            // Frees the larger bitmap at once, since both are held in memory here.
            bitmap.recycle();
            bitmap = scaled;
        }

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, output);
        bitmap.recycle();
        return output.toByteArray();
    }

    /**
     * Writes the rescaled JPEG into dir under the image's file name and returns its path, or null
     * when the image cannot be decoded or written.
     */
    public static String rescaleImage(String dir, String path, int maxSide) {
        byte[] data = loadRescaled(path, maxSide);
        if (data == null) {
            return null;
        }

        // Keeps the source file name and extension even though the data is JPEG; a file of that
        // name in dir is replaced.
        File file = new File(dir, new File(path).getName());
        try {
            FileOutputStream output = new FileOutputStream(file);
            output.write(data);
            output.close();
        } catch (IOException e) {
            Log.exceptionMessage(e);
            return null;
        }
        return file.getAbsolutePath();
    }
}
