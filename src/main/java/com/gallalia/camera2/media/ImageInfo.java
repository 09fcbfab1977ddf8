/*
 * Looks up one image's orientation, file path and description through the content resolver. load
 * asks the URI for a fixed set of MediaStore image columns, reads only the first row and copies
 * the values found into the fields that the getters return. A failed query is only logged; a
 * cursor that was obtained is always closed.
 */
package com.gallalia.camera2.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.torsato.shared.util.Log;

public class ImageInfo {
    private int mOrientation = 0;
    private String mPath = null;
    private String mDescription = null;

    /**
     * Fields are never reset here, so on a second call a missing column or a failed query leaves
     * the earlier value in place.
     */
    public void load(Context context, Uri uri) {
        // ID, TITLE and DISPLAY_NAME are requested but never read below.
        String[] filenameProjection =
            { MediaStore.Images.ImageColumns.DATA,
              MediaStore.Images.ImageColumns._ID,
              MediaStore.Images.ImageColumns.TITLE,
              MediaStore.Images.ImageColumns.DISPLAY_NAME,
              MediaStore.Images.ImageColumns.DESCRIPTION,
              MediaStore.Images.ImageColumns.ORIENTATION };

        Cursor imageCursor = null;
        try {
            // Any exception thrown by the query is logged and swallowed, leaving the cursor null
            // so that nothing is loaded.
            imageCursor = context.getContentResolver().query(uri, filenameProjection, null, null, null);
        } catch (Exception e) {
            Log.exceptionMessage(e);
        }

        if(imageCursor != null) {
            try {
                // Only the first row is read; an empty result keeps every default.
                if (imageCursor.moveToPosition(0)) {
                    // Check orientation
                    int orientationIndex = imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
                    // getColumnIndex returns -1 when the column is absent from the result, and
                    // then the default is kept.
                    if (orientationIndex != -1) {
                        int orientation = imageCursor.getInt(orientationIndex);
                        // Only right angles are accepted; a stored value such as 45 or -90 leaves
                        // mOrientation at its current value, which is 0 by default.
                        if (orientation == 0 || orientation == 90 || orientation == 180 || orientation == 270) {
                            mOrientation = orientation;
                        }
                    }

                    // Get path
                    int dataIndex = imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (dataIndex != -1) {
                        // getString can return null for a null cell, which then overwrites any
                        // earlier path.
                        mPath = imageCursor.getString(dataIndex);
                    }

                    // Check description
                    int descriptionIndex = imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.DESCRIPTION);
                    if (descriptionIndex != -1) {
                        mDescription = imageCursor.getString(descriptionIndex);
                    }
                }
            } finally {
                // Closing in finally releases the cursor even if reading a column throws.
                imageCursor.close();
            }
        }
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
