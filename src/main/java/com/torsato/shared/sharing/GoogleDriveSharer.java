package com.torsato.shared.sharing;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.torsato.shared.util.Util;

import java.util.ArrayList;

/**
 * Uploads pictures and videos to Google Drive using an OAuth token stored in preferences. Like
 * YouTubeSharer, it keeps items pending until authentication finishes.
 */
public class GoogleDriveSharer implements Sharer {

	public static final String GOOGLE_DRIVE_TOKEN_KEY = "GoogleDriveTokenKey";

	private ArrayList<ShareItem> mPendingItems = new ArrayList<ShareItem>();

	@Override
	public void onActivityResult(Activity activity, final int requestCode, final int resultCode, final Intent data) {
		// 20004 must match doShare and stay apart from the other sharers' codes, because
		// SharingManager forwards every result to all of them.
		if(requestCode != 20004 || resultCode != Activity.RESULT_OK){
			return;
		}

		// Pending items are retried with shouldAutorize false, so if no token was stored they are
		// dropped instead of starting sign-in again.
		for(int i = 0; i < mPendingItems.size(); i++)
		{
			doShare(activity, mPendingItems.get(i), false);
		}

		// A canceled or failed sign-in returns early above and keeps the items, so they go out
		// after the next successful one.
		mPendingItems.clear();
	}

	@Override
	public boolean canShareLink() {
		return false;
	}

	@Override
	public void share(Activity activity, ShareItem shareItem) {
		doShare(activity, shareItem, true);
	}

	/**
	 * Queues an upload when a token is stored. Otherwise, only if shouldAutorize is set, it keeps
	 * the item and starts sign-in with request code 20004.
	 */
	public void doShare(final Activity activity, ShareItem shareItem, boolean shouldAutorize) {

		SharedPreferences sharedPrefs = Util.getSharedPreferences(activity);
		String tokenString = sharedPrefs.getString(GOOGLE_DRIVE_TOKEN_KEY, null);
		if(tokenString != null) {
			GoogleDriveShareTask shareTask = new GoogleDriveShareTask(activity, tokenString, shareItem);
			ShareQueue.getInstance().addTask(shareTask);
		}
		else if(shouldAutorize)
		{
			// Added before the sign-in starts so onActivityResult finds it.
			mPendingItems.add(shareItem);
			Intent authIntent = new Intent(activity, GoogleDriveAuthenticationActivity.class);
			activity.startActivityForResult(authIntent, 20004);
		}
	}

	@Override
	public String getName() {
		return "Google Drive";
	}

	@Override
	public int getIcon() {
		return R.drawable.icon_google_drive;
	}

	@Override
	public String getAppPackage() {
		// A substring matched against activity class names, which hides the external Drive app
		// from the chooser.
		return ".apps.docs.";
	}

	@Override
	public boolean isFullyIntegrated() {
		return true;
	}
}
