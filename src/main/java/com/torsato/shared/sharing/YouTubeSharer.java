/*
 * Shares to YouTube by queuing a YouTubeShareTask built from a session token stored in preferences
 * and the app id from ShareConfig. When no token is stored, the first attempt parks the item and
 * starts the YouTube authentication activity with request code 20003. A successful result for that
 * code replays the parked items without authorising again and then clears the list.
 */
package com.torsato.shared.sharing;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.torsato.shared.util.Util;

import java.util.ArrayList;

public class YouTubeSharer implements Sharer {

	public static final String YOUTUBE_SESSION_TOKEN_KEY = "YouTubeSessionTokenKey";	
	public static final String CALLBACK_URL = "http://callback.example";
	public static final String APP_ID_KEY = "YouTubeAppId";
	
	/**
	 * Parked items remain here when authentication is cancelled or fails, and they are replayed
	 * after the next successful authentication.
	 */
	private ArrayList<ShareItem> mPendingItems = new ArrayList<ShareItem>();
	
	@Override
	public void onActivityResult(Activity activity, final int requestCode, final int resultCode, final Intent data) {
		if(requestCode != 20003 || resultCode != Activity.RESULT_OK){
			return;
		}
		
		for(int i = 0; i < mPendingItems.size(); i++)
		{
			doShare(activity, mPendingItems.get(i), false);
		}
		
		mPendingItems.clear();		
	}
	
	@Override
	public boolean canShareLink() { 
		// Returning false keeps the share-link checkbox out of the caption dialog for this sharer.
		return false;
	}

	@Override
	public void share(Activity activity, ShareItem shareItem) {
		doShare(activity, shareItem, true);
	}
	
	public void doShare(final Activity activity, ShareItem shareItem, boolean shouldAutorize) { 
	
		SharedPreferences sharedPrefs = Util.getSharedPreferences(activity);
		String tokenString = sharedPrefs.getString(YOUTUBE_SESSION_TOKEN_KEY, null);
		if(tokenString != null) {									
			YouTubeShareTask shareTask = new YouTubeShareTask(activity, tokenString, shareItem, getAppId());
			ShareQueue.getInstance().addTask(shareTask);
		}
		else if(shouldAutorize)
		{
			mPendingItems.add(shareItem);
			Intent authIntent = new Intent(activity, YouTubeAuthenticationActivity.class);
			activity.startActivityForResult(authIntent, 20003);
		}
	}
	
	@Override
	public String getName() {
		return "YouTube";
	}
	
	@Override
	public int getIcon() {
		return R.drawable.icon_youtube;
	}
	
	static public String getAppId()
	{
		 return ShareConfig.getValue(APP_ID_KEY);
	}

	@Override
	public String getAppPackage() {
		return ".youtube.";
	}

	@Override
	public boolean isFullyIntegrated() {
		return true;
	}
}
