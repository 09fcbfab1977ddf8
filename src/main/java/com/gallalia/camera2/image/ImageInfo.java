/*
 * Looks up one image's MediaStore record and keeps its orientation, file path and description.
 * load queries the URI for a fixed set of columns, reads only the first row, and stores each value
 * only when its column is present. The getters return the stored values, which stay 0 or null if
 * load was never called, the query failed or it found no rows.
 */
package com.gallalia.camera2.image;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.torsato.shared.util.Log;

public class ImageInfo {
    private int mOrientation = 0;
    private String mPath = null;
    private String mDescription = null;

    public ImageInfo() {
    }

    public void load(Context context, Uri uri) {
        Cursor imageQuery = null;
        String[] imageProjection = {
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DESCRIPTION,
                MediaStore.Images.Media.ORIENTATION,
        };

        // Find details
        try {
            // Any exception is logged and swallowed, which leaves the cursor null so the reads
            // below are skipped.
            imageQuery = context.getContentResolver().query(uri, imageProjection, null, null, null);
        }
        catch(Exception ex) {
            Log.exceptionMessage(ex);
        }

        // Grab columns; skip an empty result
        if(imageQuery != null && imageQuery.moveToPosition(0)) {
            // Get orientation
            int columnOrientation = imageQuery.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
            // getColumnIndex returns -1 for an absent column, which keeps the current field value.
            if(columnOrientation != -1) {
                int orientation = imageQuery.getInt(columnOrientation);
                // Only right angles are accepted; any other value, such as 45, leaves the
                // orientation unchanged.
                if(orientation == 0 || orientation == 90 || orientation == 180 || orientation == 270)
                    mOrientation = orientation;
            }

            // Get path
            int columnData = imageQuery.getColumnIndex(MediaStore.Images.Media.DATA);
            if(columnData != -1)
                mPath = imageQuery.getString(columnData);

            // Get description
            int columnDescription = imageQuery.getColumnIndex(MediaStore.Images.Media.DESCRIPTION);
            if(columnDescription != -1)
                mDescription = imageQuery.getString(columnDescription);
        }

        // The cursor is closed whenever the query returned one, including when it had no rows.
        if(imageQuery != null)
            imageQuery.close();
    }

    public int getOrientation() {
        return mOrientation;
    }

    public String getPath() {
        return mPath;
    }

    public String getDescription() {
        return mDescription;
    }

}
