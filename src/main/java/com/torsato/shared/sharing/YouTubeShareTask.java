/*
 * Builds a snippet of title and description from the share item and posts it with the video file
 * through ShareTask.uploadMultipart. The upload's answer becomes the task's success flag. The
 * queue reads the title, subtitle and notification flag to show progress and the outcome.
 */
package com.torsato.shared.sharing;

import android.app.Activity;

import com.torsato.shared.util.Log;
import com.torsato.shared.util.StringUtil;

import java.io.File;

import org.json.JSONObject;

/**
 * Uploads a video to YouTube from the share queue with the stored OAuth token, through the Data
 * API's multipart upload; the app id goes along as the API key.
 */
class YouTubeShareTask extends ShareTask {

	/**
	 * The app id is appended right after key=, so this parameter must stay last in the query
	 * string.
	 */
	private static final String UPLOAD_URL = "https://www.googleapis.com/upload/youtube/v3/videos?uploadType=multipart&part=snippet&key=";

	private String mToken;
	private ShareItem mShareItem;
	private String mAppId;
	private String mTitle;

	public YouTubeShareTask(Activity activity, String token, ShareItem shareItem, String appId) {
		super(activity);
		mToken = token;
		mShareItem = shareItem;
		mAppId = appId;
		// Formatted once, from the Activity. The queue shows this title in both the progress
		// notification and the result notification.
		mTitle = StringUtil.formatString(activity, R.string.upload_youtube);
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
			JSONObject snippet = new JSONObject();
			snippet.put("title", mShareItem.getTitle());
			snippet.put("description", mShareItem.getCaption());
			JSONObject metadata = new JSONObject();
			metadata.put("snippet", snippet);

			setSuccess(uploadMultipart(UPLOAD_URL + mAppId, mToken, metadata.toString(), mShareItem.getPath(), mShareItem.getMimeType()));
			Log.logi("YouTube upload finished");
		} catch (Exception e) {
			Log.logi("Error uploading video to YouTube: " + e.getMessage());
		}
	}
}
