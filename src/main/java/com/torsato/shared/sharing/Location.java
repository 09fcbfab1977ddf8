package com.torsato.shared.sharing;

import android.net.Uri;

/**
 * Where a shared file is: its content Uri and its path on disk.
 */
public class Location {

	private Uri mUri;
	private String mPath;

	/**
	 * Both values are stored as given, null included; nothing ties the Uri to the path.
	 */
	public Location(Uri uri, String path) {
		mUri = uri;
		mPath = path;
	}

	public Uri getUri() {
		return mUri;
	}

	public String getPath() {
		return mPath;
	}
}
