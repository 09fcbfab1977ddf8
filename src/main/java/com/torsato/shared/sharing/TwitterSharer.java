/*
 * Shares to Twitter through twitter4j. doShare builds a client from the consumer key and secret in
 * ShareConfig. If an access token is stored, it queues a TwitterShareTask. Otherwise, on a first
 * attempt, it parks the item in mPendingItems and starts the authentication activity with request
 * code 20002. A successful result for that code, forwarded by SharingManager, replays the parked
 * items with shouldAuthenticate false, so a token that is still missing cannot start another
 * authentication, and the list is then cleared.
 */
package com.torsato.shared.sharing;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.torsato.shared.util.Log;
import com.torsato.shared.util.Util;

import java.util.ArrayList;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class TwitterSharer implements Sharer {

	public static final String TWITTER_ACCESS_TOKEN_SECRET_KEY = "TwitterAccesTokenSecret";
	public static final String TWITTER_ACCESS_TOKEN_KEY = "TwitterAccesToken";
	public static final String CALLBACK_URL = TwitterSharer.CALLBACK_SCHEME + ":///";
	public static final String CALLBACK_SCHEME = "exampleandroidtwitter";
	public static final String TAG_KEY = "TwitterTag";
	public static final String CONSUMER_KEY_KEY = "TwitterConsumerKey";
	public static final String CONSUMER_SECRET_KEY = "TwitterConsumerSecret";
	
	/**
	 * Items waiting for authentication. A result that is not OK leaves them here, so they are
	 * replayed after the next successful authentication.
	 */
	private ArrayList<ShareItem> mPendingItems = new ArrayList<ShareItem>();
	
	@Override
	public void onActivityResult(Activity activity, final int requestCode, final int resultCode, final Intent data) {
		// Only results for the request code used in doShare with RESULT_OK are acted on.
		if(requestCode != 20002 || resultCode != Activity.RESULT_OK){
						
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
		return true;
	}
	
	@Override
	public void share(final Activity activity, ShareItem shareItem) {
		doShare(activity, shareItem, true);
	}
	
	public void doShare(final Activity activity, ShareItem shareItem, boolean shouldAuthenticate) {
		
		Twitter twitterService = new TwitterFactory().getInstance();		
		twitterService.setOAuthConsumer(getConsumerKey(), getConsumerSecret());
		
		AccessToken accessToken = getAccessToken(activity);
		
		// A missing token with shouldAuthenticate false drops the item silently; this is the path
		// taken during a replay.
		if(accessToken != null)
		{									
			twitterService.setOAuthAccessToken(accessToken);
			TwitterShareTask shareTask = new TwitterShareTask(activity, twitterService, shareItem);
			ShareQueue.getInstance().addTask(shareTask);
		}
		else if(shouldAuthenticate)
		{
			mPendingItems.add(shareItem);
			Intent authIntent = new Intent(activity, TwitterAuthenticationActivity.class);
			activity.startActivityForResult(authIntent, 20002);
		}
	}
	
	@Override
	public String getName() {
		return "Twitter";
	}
	
	@Override
	public int getIcon() {
		return R.drawable.icon_twitter;
	}
	
	/**
	 * A token is built only when both strings are stored. Any exception is logged and yields null,
	 * which sends doShare down the authentication path.
	 */
	private AccessToken getAccessToken(Activity activity) {
		AccessToken accessToken = null;
		
		try {
			SharedPreferences sharedPrefs = Util.getSharedPreferences(activity);
			String accessTokenString = sharedPrefs.getString(TWITTER_ACCESS_TOKEN_KEY, null);
			String accessTokenSecret = sharedPrefs.getString(TWITTER_ACCESS_TOKEN_SECRET_KEY, null);
			
			if(accessTokenString != null && accessTokenSecret != null)
			{
				accessToken = new AccessToken(accessTokenString, accessTokenSecret);
			}
		} catch (Exception exception) {
			Log.logi("Error getting acces token: " + exception.getMessage());
		}
						
		return accessToken;
	}
	static public String getConsumerKey()
	{
		 return ShareConfig.getValue(CONSUMER_KEY_KEY);
	}
	
	static public String getConsumerSecret()
	{
		 return ShareConfig.getValue(CONSUMER_SECRET_KEY);
	}
	
	static public String getTag()
	{
		 return ShareConfig.getValue(TAG_KEY);
	}

	@Override
	public String getAppPackage() {
		return ".twitter.";
	}

	@Override
	public boolean isFullyIntegrated() {
		return true;
	}	
}
