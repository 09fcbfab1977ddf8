/*
 * Runs one Twitter post as a queued ShareTask using a twitter4j client that already has
 * credentials. The constructor reads the title, caption and cache directory from the activity up
 * front, so execute does not need the activity. Image items are rescaled into the cache and posted
 * as media, and setSuccess(true) is called only after updateStatus returns. Every other type posts
 * text only. Twitter errors are logged and not rethrown.
 */
package com.torsato.shared.sharing;

import android.app.Activity;

import com.torsato.shared.util.BitmapUtil;
import com.torsato.shared.util.Log;
import com.torsato.shared.util.StringUtil;

import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;

class TwitterShareTask extends ShareTask {

	private Twitter mTwitterService;
	private String mTitle;
	private ShareItem mShareItem;
	private String mCaption;
	private String mCacheDir;

	public TwitterShareTask(Activity activity, Twitter twitterService, ShareItem shareItem) {
		super(activity);
		mTwitterService = twitterService;		
		mShareItem = shareItem;
		mTitle = StringUtil.formatString(activity, R.string.upload_twitter);
		// The item's caption must not be null, because isEmpty is called on it. An empty caption
		// falls back to the default image caption.
		mCaption = shareItem.getCaption().isEmpty() ? StringUtil.formatString(activity, R.string.share_dialog_default_image_caption): shareItem.getCaption();
		mCacheDir = activity.getCacheDir().toString();
	}
	
	@Override
	protected boolean requiresNotifications() {
		// App shares run without notifications; other types request them.
		return mShareItem.getType() != ShareItem.TYPE_APP;
	}

	@Override
	protected String getTitle() {
		return mTitle;
	}

	@Override
	protected String getSubtitle() {
		// Returns the file's base name, or an empty string when the item has no location.
		return mShareItem.getPath() != null ? (new File(mShareItem.getPath())).getName() : "";
	}

	@Override
	public void execute() {
		if(mShareItem.getType() == ShareItem.TYPE_IMAGE)
			shareImage();
		else
			shareApp();
	}

	private void shareImage() {
		try {
			// The image is rescaled into the cache directory with 1024 as the size argument, and
			// the returned path is what gets uploaded.
			String pathTosmallImage = BitmapUtil.rescaleImage(mCacheDir, mShareItem.getPath(), 1024);
			Log.logi("Rescaling image for twitter, at path: " + pathTosmallImage);
			String status = mCaption;
			// With the link flag set, caption "Hi", tag T and URL U produce the status "Hi T U".
			if(mShareItem.shoudShareLink()) 
				status += " " + TwitterSharer.getTag() + " " + ShareConfig.getAppUrlIndirect();
			StatusUpdate statusUpdate = new StatusUpdate(status);
			statusUpdate.setMedia(new File(pathTosmallImage));			
			mTwitterService.updateStatus(statusUpdate);
			setSuccess(true);
			Log.logi("Twitter upload complete");
		} catch (TwitterException e) {
			Log.logi("Twitter exception sharing image: " + e.getMessage());
		}
	}

	private void shareApp() {
		try {
			// The app tweet uses the raw caption with no fallback and puts the URL before the tag,
			// giving "caption U T".
			StatusUpdate statusUpdate = new StatusUpdate(mShareItem.getCaption() + " " + ShareConfig.getAppUrlIndirect() + " " + TwitterSharer.getTag());
			mTwitterService.updateStatus(statusUpdate);
			Log.logi("Tweet sent");
		} catch (TwitterException e) {
			Log.logi("Twitter exception sharing app: " + e.getMessage());
		}
	}
}
