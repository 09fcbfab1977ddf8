/*
 * Posts one share item to Facebook through the SDK's Graph requests, as a queued ShareTask. Images
 * are rescaled and uploaded to /me/photos, and the new photo is looked up for its image URL. That
 * URL feeds an optional feed link post and an optional Open Graph action whose name and redirect
 * URL come from ShareConfig, with success reported through setSuccess. Every other item type
 * becomes a feed post linking to the app. Errors are logged and caught, leaving success unset.
 */
package com.torsato.shared.sharing;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.torsato.shared.util.BitmapUtil;
import com.torsato.shared.util.Log;
import com.torsato.shared.util.StringUtil;
import com.torsato.shared.util.Util;

import java.io.File;

import org.json.JSONObject;

class FacebookShareTask extends ShareTask
{
	private Facebook mFacebookService = null;
	private String mTitle;
	private String mAppName;
	private String mSubtitle;
	
	private ShareItem mShareItem = null;

	private boolean mLinkShared = false;
	
	public FacebookShareTask(Activity activity, Facebook facebookService, ShareItem shareItem)
	{
		super(activity);
		
		mTitle = StringUtil.formatString(activity, R.string.upload_facebook);
		mAppName = Util.getApplicationLabel(activity);
	 	mSubtitle = StringUtil.formatString(activity, R.string.share_app_subtitle);		
		mFacebookService = facebookService;
		mShareItem = shareItem;
	}

	@Override
	protected boolean requiresNotifications()
	{
		// Notifications are shown for every type except app shares.
		return (mShareItem.getType() != ShareItem.TYPE_APP);
	}

	@Override
	protected String getTitle()
	{
		return mTitle;
	}

	@Override
	protected String getSubtitle()
	{
		// Shows the file name of the item's path, or an empty string when it has no path.
		return (mShareItem.getPath() != null ? new File(mShareItem.getPath()).getName() : "");
	}
	
	@Override
	public void execute()
	{
		Log.logi("Facebook: starting share thread");
			
		// Only images take the photo path; video and any other type fall through to the app feed
		// post.
		if (mShareItem.getType() == ShareItem.TYPE_IMAGE)
		{
			shareImage();
		}
		else
		{
			shareApp();
		}
	}
		
	private void shareImage()
	{
		try 
		{
			// A null result skips every request, so the task ends without setting success.
			byte [] imageData = BitmapUtil.loadRescaled(mShareItem.getPath(), 1024);
			if (imageData != null) 
			{
				Bundle params = new Bundle();
				params.putByteArray("photo", imageData);
				params.putString("caption", mShareItem.getCaption());

				String pictureResponse = mFacebookService.request("/me/photos", params, "POST");
				Log.logi("Post picture response: " + pictureResponse);

				JSONObject pictureJson = com.facebook.android.Util.parseJson(pictureResponse);
				String pictureId = null;
				
				if( pictureJson.has("id"))
				{
					pictureId = pictureJson.getString("id");
				}

				if( pictureId != null)
				{
					String pictureInforesponse = mFacebookService.request( "/" + pictureId );
					Log.logi("Picture info response: " + pictureInforesponse);

                    JSONObject jsonPictureInfo = com.facebook.android.Util.parseJson(pictureInforesponse);
					String pictureSource = null;
					
					if( pictureJson.has("id"))
					{
						// The source of the first entry in the photo's images array becomes the
						// picture URL for the later posts.
						pictureSource = jsonPictureInfo.getJSONArray( "images" ).getJSONObject(0).getString("source");
					}
					
					// mLinkShared keeps this task instance from posting the link more than once.
					if( pictureSource != null && mShareItem.shoudShareLink() && !mLinkShared)
					{
						Bundle linkParams = new Bundle();
						linkParams.putString("link", ShareConfig.getAppUrl());
						linkParams.putString("name", mAppName);
						linkParams.putString("caption", mSubtitle);
						linkParams.putString("picture", pictureSource);
						
						String linkResponse = mFacebookService.request("/me/feed", linkParams, "POST");
						Log.logi("Post link response: " + linkResponse);

						mLinkShared = true;
					}
					
					if( pictureSource != null )
					{
						String allowAction = ShareConfig.getValue(FacebookSharer.POST_ACTION_KEY);
						// Only the exact string "true" enables the Open Graph action; any other
						// value counts as success right after the upload.
						if(allowAction.equals("true"))
						{
							Bundle actionParams = new Bundle();
						
							String objectUrl = ShareConfig.getValue(FacebookSharer.ACTION_REDIRECT_URL_KEY);
						
							// Object properties travel as a query string on the redirect URL;
							// description and image are URI-encoded, so a title "My pic" becomes
							// "My%20pic".
							objectUrl += "?og:type=papercamera:picture";
							objectUrl += "&og:title=" + "picture ";
							objectUrl += "&og:description=" + Uri.encode(mShareItem.getTitle());
							objectUrl += "&og:image=" + Uri.encode(pictureSource);
							objectUrl += "&fb:explicitly_shared=true";

							Log.logi("Object URL: " + objectUrl);
						
						    actionParams.putString("picture", objectUrl);
							
							// The action path is "/me/" followed by the configured action name.
							String actionResponse = mFacebookService.request(
									"/me/" + ShareConfig.getValue(FacebookSharer.ACTION_NAME_KEY), actionParams, "POST");
							
							Log.logi("Post picture response: " + actionResponse);

						    JSONObject json = com.facebook.android.Util.parseJson(pictureResponse);
							
						    if( json.has("id") )
						    {
						    	Log.logi("Facebook upload complete");
                                setSuccess(true);
							}
						}
						else
						{
							setSuccess(true);
						}
					}
				}
			}
		}
		catch(FacebookError error)
	   	{
	   		Log.logi("Error posting image on Facebook: " + error.getMessage());
		}
		catch (Exception e)
		{
			Log.logi("Error posting image on Facebook: " + e.getMessage());
		}
	}

	private void shareApp()
	{
		try	
		{
			// Prepare parameters
            Bundle params = new Bundle();
            // The feed post carries the item caption as its message, plus the app link, app name,
            // subtitle and the configured icon URL as its picture.
            params.putString("message", mShareItem.getCaption());
		    params.putString("link", ShareConfig.getAppUrl());
		    params.putString("name", mAppName);
		    params.putString("caption", mSubtitle);
		    params.putString("picture", ShareConfig.getValue(FacebookSharer.ICON_URL_KEY));

		    String response = mFacebookService.request("/me/feed", params, "POST");
		    Log.logi("Post response: " + response);
		}
		catch (Exception e)
		{
			Log.logi("Error posting on Facebook: " + e.getMessage());
		}
	}
}
