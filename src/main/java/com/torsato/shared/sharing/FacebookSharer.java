/*
 * Shares to Facebook by reusing an access token stored in shared preferences and, when the session
 * is valid, queuing a FacebookShareTask on ShareQueue. Without a valid session the item is kept
 * pending and an authentication activity is started. When that activity returns RESULT_OK, every
 * pending item is shared again with authentication disabled and the list is cleared.
 */
package com.torsato.shared.sharing;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;
import com.torsato.shared.util.Log;
import com.torsato.shared.util.Util;

import java.util.ArrayList;

public class FacebookSharer implements Sharer
{
    public static final String APP_ID_KEY = "FacebookAppId";
    public static final String ICON_URL_KEY = "FacebookIconUrl";
    public final static String FACEBOOK_APP_PACKAGE = ".facebook.katana";
    
    public static final String POST_ACTION_KEY = "FacebookPostAction";
    public static final String ACTION_NAME_KEY = "ActionNameKey";
    public static final String ACTION_REDIRECT_URL_KEY = "ActionRedirectUrlKey";
    
	/**
	 * Preference keys holding the stored token and its expiry, read in doShare.
	 */
	static final String ACCES_TOKEN_KEY = "FacebookAccessToken31";
	static final String ACCES_TOKEN_EXPIRES_KEY = "FacebookAccessTokenExpires31";
	
	/**
	 * Items waiting for the authentication result; each unauthenticated share call adds one and
	 * starts the authentication activity again.
	 */
	private ArrayList<ShareItem> mPendingItems = new ArrayList<ShareItem>();
	
    public FacebookSharer()
	{
	}
	
	@Override
	public void share(Activity activity, ShareItem shareItem)
	{
		doShare(activity, shareItem, true);
	}
	
	@Override
	public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent intent)
	{
		// Result of the Facebook authentication activity
		if( requestCode == 20001 )
		{
			// Only RESULT_OK is handled; on any other result the pending items stay in the list
			// and are retried after the next successful authentication.
			switch (resultCode)
			{
				case Activity.RESULT_OK:
				{
					for( int k = 0; k < mPendingItems.size(); k++)
					{
						// Passing false stops a still invalid session from opening the
						// authentication activity again, so such an item is dropped.
						doShare(activity, mPendingItems.get(k), false);
					}
					
					mPendingItems.clear();
					
					return;
				}
			}
		}
	}
	
	@Override
	public boolean isFullyIntegrated()
	{
		return true;
	}
	
	@Override
	public boolean canShareLink()
	{
		return true;
	}
	
	public void doShare(Activity activity, ShareItem shareItem, boolean allowAuthentication)
	{
		// Create a Facebooks instance
	   	Facebook facebookService = new Facebook( getAppId() );

    	// Retrieve the access token
	   	SharedPreferences preferences = Util.getSharedPreferences(activity);
		
	   	String access_token = preferences.getString(FacebookSharer.ACCES_TOKEN_KEY, null);
		// A missing expiry reads as 0, and the stored token is applied only when token and expiry
		// are both present.
		long expires = preferences.getLong(FacebookSharer.ACCES_TOKEN_EXPIRES_KEY, 0);

		// Check for token
		if(access_token != null && expires != 0)
		{
			// Apply the stored token
			facebookService.setAccessToken(access_token);
			facebookService.setAccessExpires(expires);
		}

		// Application is authorized to access calling user's Facebook
		if( facebookService.isSessionValid() )
		{
			Log.logi("Facebook session valid");
			
			FacebookShareTask task = new FacebookShareTask( activity, facebookService, shareItem );
			ShareQueue.getInstance().addTask(task);
		}
		else if( allowAuthentication )
		{
			// The item waits for onActivityResult, which matches on the same request code 20001.
			mPendingItems.add(shareItem);

            Intent i = new Intent(activity, FacebookAuthenticationActivity.class);
			activity.startActivityForResult(i, 20001);
		}
	}

	@Override
	public String getName()
	{
		return "Facebook";
	}

	@Override
	public int getIcon()
	{
		return R.drawable.icon_facebook;
	}
	
	public static String getAppId()
	{
		return ShareConfig.getValue(APP_ID_KEY);
	}

	@Override
	public String getAppPackage()
	{
		return FACEBOOK_APP_PACKAGE;
	}
}
