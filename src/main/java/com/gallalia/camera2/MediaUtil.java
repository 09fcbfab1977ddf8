/*
 * Static helpers for where captures are stored and how they reach the media database. Folder
 * getters build and create the output directories, and name getters stamp file names from a shared
 * clock. Insert and remove methods write or delete media store rows keyed by file path. The
 * remaining helpers match camera sizes, look up video ids and thumbnails, and hand out bitmap
 * decode options. mTime links naming and insertion, because the DATE_TAKEN written on insert is
 * the time set by the last name call.
 */
package com.gallalia.camera2;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.Time;

import com.torsato.shared.util.ExifData;
import com.torsato.shared.util.FileScanner;
import com.torsato.shared.util.Log;

import java.io.File;
import java.util.List;

public class MediaUtil 
{
	/**
	 * Returns true if the directory already exists or mkdirs creates it. A path held by a plain
	 * file, or a failed creation, gives false.
	 */
	private static boolean ensureFolderExists(String folderPath)
	{
		File f = new File(folderPath);
		if(!(f.exists() && f.isDirectory()))
		{
			return f.mkdirs();
		}
		else return true;
	}
	
	public static String getMimeType(String path)
	{
		String mime = "";
		// The suffix test is case-sensitive, so a name ending in .JPG, or in any other extension,
		// yields an empty string.
		if (path.endsWith(".jpeg") || path.endsWith(".jpg")) mime = "image/jpeg";
		else
		if (path.endsWith(".webm")) mime = "video/webm";
		else
		if (path.endsWith(".mp4")) mime = "video/mp4";
		
		return mime;
	}
	
	public static String getPictureFolder()
	{
		String path;
		
		// Prefers the public Pictures directory and falls back to the storage root only when that
		// folder cannot be created. The fallback path is returned even if its own creation fails.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO) 
		{
			 path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Kamera2 Şəkillər/";
			 if (ensureFolderExists(path)) return path;
		}
		
		path = Environment.getExternalStorageDirectory() + "/Kamera2 Şəkillər/";
		ensureFolderExists(path);
		return path;
	}
	
	public static String getOriginalPictureFolder(String base)
	{
		// base is concatenated directly, so it must end with a separator, as the folder getters'
		// results do.
		String path = base + "Kamera2 Orijinal Fayllar/";
		ensureFolderExists(path);
		return path;
	}
	
	public static String getVideoFolder()
	{
		String path;
		
		// Same fallback scheme as getPictureFolder, rooted at the public Movies directory.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO) 
		{
			 path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/Kamera2 Videolar/";
			 if (ensureFolderExists(path)) return path;
		}
		
		path = Environment.getExternalStorageDirectory() + "/Kamera2 Videolar/";
		ensureFolderExists(path);
		return path;
	}
	
	public static SharedPreferences getSharedPreferences(Context ctx)
	{
		// Going through the application context makes every caller share the one preferences file,
		// whatever context it passes.
		return ctx.getApplicationContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
	}
	
	public static String getPictureName(Activity activity)
	{
		// Names have one-second resolution, so two captures in the same second get the same name.
		// This call also sets the time that insertPicture later records.
		mTime.setToNow();
		String sTime = mTime.format("%Y-%m-%d-%H-%M-%S");
		String name = "Kamera2-" + sTime;
		
		name += ".jpg";
		
		return name;
	}
	
	public static String getVideoName(Activity activity, String extension)
	{
		mTime.setToNow();
		String sTime = mTime.format("%Y-%m-%d-%H-%M-%S");
		String name = "Kamera2-" + sTime;
		
		name += "." + extension;
		
		return name;
	}
	
	public static String getPathFromUri(Context context, Uri contentUri)
	{
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        String result = null;
        if (cursor != null)
        {
            try
            {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // An empty cursor leaves the result null.
                if (cursor.moveToFirst())
                {
                    result = cursor.getString(column_index);
                }
            }
            finally
            {
                cursor.close();
            }
        }
        return result;
    }
	
	/**
	 * Shared by the name getters and the insert methods, so DATE_TAKEN reflects the last setToNow,
	 * not the moment of insertion.
	 */
	private static Time mTime = new Time();
	
	public static void insertPicture(String path, Context ctx, String description, Location location)
	{
		try
		{
			ContentResolver cr = ctx.getContentResolver();
			
			File f = new File(path);
			String title = f.getName();
			
			ContentValues values = new ContentValues(6);
			values.put(MediaStore.Images.Media.DATA, path);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			values.put(MediaStore.Images.Media.TITLE, title);
			
			values.put(MediaStore.Images.Media.DATE_TAKEN, mTime.toMillis(false));
			
			values.put(MediaStore.Images.Media.DESCRIPTION, description);
			
			if (location != null)
			{
				// Coordinates are stored as decimal strings and only when a location is supplied,
				// so untagged pictures simply omit them.
				values.put(MediaStore.Images.Media.LATITUDE, String.valueOf(location.getLatitude()));
				values.put(MediaStore.Images.Media.LONGITUDE, String.valueOf(location.getLongitude()));
			}
			
			cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			
            // The row insert is followed by a file scan of the same path. Any exception in either
            // step is logged and swallowed, so callers get no failure signal.
            FileScanner.scanFile(ctx, path);
			Log.logi("Scanning picture: "+path);
			
		}
		catch(Exception e)
		{
			Log.exceptionMessage(e);
		}
	}
	
	public static void saveExifData(String path, Location location)
	{
		// Writes a fresh EXIF block to the file at path. Capture time is taken now, make and model
		// come from the build, and GPS tags are added only when a location is given.
		ExifData exif = new ExifData();
		exif.setCurrentTime();
		exif.setMake(Build.MANUFACTURER);
		exif.setModel(Build.MODEL);
		exif.setSoftware("Camera 2");
		if (location != null)
		{
			exif.setLongitude(location.getLongitude());
			exif.setLatitude(location.getLatitude());
		}
		exif.save(path);
	}
	
	public static void removeFile(String path, Context ctx)
	{
		ContentResolver cr = ctx.getContentResolver();
		try
		{
			// Deletes by exact file path, which must match the DATA value stored by insertPicture
			// or, for a video, by insertVideoEntry.
			Uri table = getMimeType(path).startsWith("video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			// Images.Media.DATA and Video.Media.DATA both name the same MediaColumns.DATA column,
			// so the one selection works on either table.
			int affected = cr.delete(table, MediaStore.Images.Media.DATA + " = ?", new String[] { path });
			Log.logi("Files deleted from DB: " + affected);
		}
		catch(Exception e)
		{
			Log.exceptionMessage(e);
		}
	}
	
	/**
	 * Unlike insertPicture, this lets exceptions propagate and returns the resolver's insert
	 * result, the new row's URI, to the caller.
	 */
	public static Uri insertVideoEntry(String path, Context ctx, Location location)
	{
		ContentValues values = new ContentValues(6);
		File f = new File(path);
		String title = f.getName();
		values.put(MediaStore.Video.Media.DATA, path);
		values.put(MediaStore.Video.Media.TITLE, title);
		values.put(MediaStore.Video.Media.DATE_TAKEN, mTime.toMillis(false));
		values.put(MediaStore.Video.Media.DISPLAY_NAME, title);
		values.put(MediaStore.Video.Media.DESCRIPTION, title);
		
		if (location != null)
		{
			values.put(MediaStore.Video.Media.LATITUDE, String.valueOf(location.getLatitude()));
			values.put(MediaStore.Video.Media.LONGITUDE, String.valueOf(location.getLongitude()));
		}
		
		ContentResolver cr = ctx.getContentResolver();
		return cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
	}
	
	public static boolean trySetPictureSize(Camera camera, int width, int height)
	{
		// Only an exact width and height match is applied. Otherwise the parameters are left
		// untouched and false is returned, e.g. a request for 1920x1080 fails if only 1920x1088 is
		// listed.
		Camera.Parameters p = camera.getParameters();
		List<Camera.Size> sizes = p.getSupportedPictureSizes();
		if (sizes == null) return false;
		
		for (int i = 0; i < sizes.size(); i++)
		{
			Camera.Size s = sizes.get(i);
			if (s.width == width && s.height == height) 
			{
				p.setPictureSize(width, height);
				camera.setParameters(p);
				return true;
			}
		}
		return false;
	}
	
	public static boolean isPreviewSizeAvailable(int width, int height, List<Camera.Size> previewSizes)
	{
		Camera.Size s2 = null;
		// Linear exact-match search; previewSizes must be non-null.
		for (int i=0; i<previewSizes.size(); i++)
		{
			s2 = previewSizes.get(i);
			if (s2.width == width && s2.height == height) return true;
		}
		return false;
	}
	
	private static BitmapFactory.Options mDefaultBitmapDecodeOptions = new BitmapFactory.Options();
	
	public static BitmapFactory.Options getDefaultBitmapDecodeOptions()
	{
		// One shared Options object is handed to every caller. inScaled is reset on each call so
		// decodes keep the source pixel size instead of density scaling, but any other field a
		// caller sets persists for the next caller.
		mDefaultBitmapDecodeOptions.inScaled = false;
		return mDefaultBitmapDecodeOptions;
	}
	
	public static int getVideoId(Activity activity, String filePath)
	{
		final String[] videoColumns = {MediaStore.Video.Media._ID};
		final String videoSelectionClause = MediaStore.Video.Media.DATA + "=?";
		// -1 is returned when the query throws SQLiteException, yields no cursor, or matches no
		// row.
		int videoId = -1;
		ContentResolver resolver = activity.getContentResolver();
		Cursor cursor = null;
		
		try
		{
			cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoColumns, videoSelectionClause, new String[] { filePath }, null);
		}
		catch (SQLiteException e)
		{
			Log.exceptionMessage(e);
		}
		
		if(cursor != null)
		{
			// The break means only the first matching row's id is used.
			while(cursor.moveToNext()) 
			{
				videoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
				break;
			}
			cursor.close();
			cursor = null;
		}
		return videoId;
	}
	
	public static String getVideoThumbnail(Activity activity, int videoId)
	{
		ContentResolver resolver = activity.getContentResolver();
		final String[] thumbnailColumns = { MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID, 
		MediaStore.Video.Thumbnails.KIND };
	
		final String thumbnailSelectionClause = MediaStore.Video.Thumbnails.VIDEO_ID + "='" + videoId + "'";
		String thumbnailPath = null;
		
		Cursor thumbnailCursor = resolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbnailColumns, thumbnailSelectionClause, null, null);
		// Only the first thumbnail row is read; with none, null is returned.
		while(thumbnailCursor.moveToNext()) 
		{
			thumbnailPath = thumbnailCursor.getString(thumbnailCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
			break;
		}
		thumbnailCursor.close();
		
		return thumbnailPath;
	}
	
	
	
}
