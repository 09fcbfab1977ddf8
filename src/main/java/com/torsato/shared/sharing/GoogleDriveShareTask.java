/*
 * Uploads one shared picture or video to Google Drive as a share task that shows notifications.
 * The title comes from a string resource; the file's name is both the subtitle and the uploaded
 * name. execute sends JSON metadata with that name and the caption, together with the file,
 * through uploadMultipart.
 */
package com.torsato.shared.sharing;

import android.app.Activity;

import com.torsato.shared.util.Log;
import com.torsato.shared.util.StringUtil;

import java.io.File;

import org.json.JSONObject;

/**
 * Uploads a picture or a video to Google Drive from the share queue with the stored OAuth token,
 * through the Drive API's multipart upload.
 */
class GoogleDriveShareTask extends ShareTask {

	private static final String UPLOAD_URL = "https://www.googleapis.com/upload/drive/v3/files?uploadType=multipart";

	private String mToken;
	private ShareItem mShareItem;
	private String mTitle;

	public GoogleDriveShareTask(Activity activity, String token, ShareItem shareItem) {
		super(activity);
		mToken = token;
		mShareItem = shareItem;
		mTitle = StringUtil.formatString(activity, R.string.upload_google_drive);
	}

	@Override
	protected boolean requiresNotifications() {
		return true;
	}

	@Override
	protected String getTitle() {
		return mTitle;
	}

	@Override
	protected String getSubtitle() {
		return new File(mShareItem.getPath()).getName();
	}

	@Override
	public void execute() {
		try {
			JSONObject metadata = new JSONObject();
			metadata.put("name", getSubtitle());
			metadata.put("description", mShareItem.getCaption());

			// setSuccess receives uploadMultipart's result; an exception skips it and is only
			// logged.
			setSuccess(uploadMultipart(UPLOAD_URL, mToken, metadata.toString(), mShareItem.getPath(), mShareItem.getMimeType()));
			Log.logi("Google Drive upload finished");
		} catch (Exception e) {
			Log.logi("Error uploading to Google Drive: " + e.getMessage());
		}
	}
}
