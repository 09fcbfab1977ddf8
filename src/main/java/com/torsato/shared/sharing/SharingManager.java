/*
 * Creates one instance of each sharer and groups the same instances into per-type lists, so any
 * pending state inside a sharer is shared by every list that holds it. share() picks the list
 * matching the item type and opens ShareDialogCondensed with it, and the list order decides the
 * order of integrated entries in the dialog. onActivityResult passes activity results to the four
 * sharers in mResultListeners. A stored flag controls whether the app-share request dialog should
 * be offered.
 */
package com.torsato.shared.sharing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.torsato.shared.util.StringUtil;
import com.torsato.shared.util.Util;

import java.util.ArrayList;

public class SharingManager {
  
	/**
	 * Only these four sharers receive activity results; the email and intent sharers are left out
	 * of this list.
	 */
	private ArrayList<Sharer> mResultListeners = new ArrayList<Sharer>();
	private ArrayList<Sharer> mAppSharers = new ArrayList<Sharer>();
	private ArrayList<Sharer> mImageSharers = new ArrayList<Sharer>();	
	private ArrayList<Sharer> mVideoSharers = new ArrayList<Sharer>();	
	private static final String REQUEST_APP_SHARE_KEY = "RequestAppShare";
	
	public SharingManager()
	{		
		FacebookSharer facebookSharer = new FacebookSharer();
		TwitterSharer twitterSharer = new TwitterSharer();
		YouTubeSharer youtubeSharer = new YouTubeSharer();
		GoogleDriveSharer googleDriveSharer = new GoogleDriveSharer();
		EmailSharer emailSharer = new EmailSharer();
		IntentSharer intentSharer = new IntentSharer();
		
		mResultListeners.add(facebookSharer);
		mResultListeners.add(twitterSharer);
		mResultListeners.add(youtubeSharer);
		mResultListeners.add(googleDriveSharer);
		
		mAppSharers.add(facebookSharer);		
		mAppSharers.add(twitterSharer);
		mAppSharers.add(emailSharer);
		mAppSharers.add(intentSharer);
		
		mImageSharers.add(facebookSharer);		
		mImageSharers.add(twitterSharer);
		mImageSharers.add(googleDriveSharer);
		mImageSharers.add(emailSharer);
		mImageSharers.add(intentSharer);
		
		mVideoSharers.add(youtubeSharer);
		mVideoSharers.add(googleDriveSharer);
		mVideoSharers.add(emailSharer);
		mVideoSharers.add(intentSharer);
	}
	
	/**
	 * The host activity must forward its results here so that sharers that launched an
	 * authentication activity can resume their pending items. Each sharer ignores request codes
	 * that are not its own.
	 */
	public void onActivityResult(Activity activity, final int requestCode, final int resultCode, final Intent data) {
		for(int i = 0; i < mResultListeners.size();i++)
		{
			mResultListeners.get(i).onActivityResult(activity, requestCode, resultCode, data);
		}
	}
	
	public boolean shouldRequestAppShare(Activity activity) {
		SharedPreferences prefs = Util.getSharedPreferences(activity);
		// Defaults to true until saveRequestAppShareProperty writes false.
		return prefs.getBoolean(REQUEST_APP_SHARE_KEY, true);
	}
	
	public void requestAppShareDialog(final Activity thisActivity) {
		AlertDialog dialog = createSharingRequestDialog(thisActivity);
		dialog.show();
	}
	
	public void share(final Activity activity, SharingListener sharingListener, ShareItem shareItem, String[] bannedAppList) {
		ArrayList<Sharer> sharers;
		// Image and video types get their own lists; TYPE_APP and any other value fall through to
		// the app sharers.
		if(shareItem.getType() == ShareItem.TYPE_IMAGE)
			sharers = mImageSharers;
		else if(shareItem.getType() == ShareItem.TYPE_VIDEO)
			sharers = mVideoSharers;
		else 
			sharers = mAppSharers;
						
    	ShareDialogCondensed sharingDialog = new ShareDialogCondensed(activity, sharingListener, sharers, shareItem, bannedAppList);
		sharingDialog.show();		
	}
	
	/**
	 * Always stores false. It is called both after Yes and after Never again, so either choice
	 * stops the request.
	 */
	private void saveRequestAppShareProperty(Activity activity) {
		SharedPreferences prefs = Util.getSharedPreferences(activity);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(REQUEST_APP_SHARE_KEY, false);
		editor.commit();
	}

	private AlertDialog createSharingRequestDialog(final Activity thisActivity) {
		// build the app share request dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
		
		builder.setMessage(StringUtil.formatString(thisActivity, R.string.app_share_dialog_message));
		// The dialog cannot be cancelled, so one of its three buttons must be chosen.
		builder.setCancelable(false);
		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						
			@Override
			public void onClick(DialogInterface dialog, int id) {
				
				// Shares an app-type item with no listener and no banned list, then records that
				// the request was answered.
				share(thisActivity, null, new ShareItem(ShareItem.TYPE_APP), null);
				
				saveRequestAppShareProperty(thisActivity);				
			}
		});
		
		builder.setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener() {						
			public void onClick(DialogInterface dialog, int id) {
				// No leaves the preference unchanged, so the request can be offered again, but the
				// activity still finishes.
				dialog.cancel();				
				thisActivity.finish();								
			}
		});
		
		builder.setNegativeButton(thisActivity.getString(R.string.app_share_dialog_never_again), new DialogInterface.OnClickListener() {						
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				saveRequestAppShareProperty(thisActivity);				
				thisActivity.finish();							
			}
		});
		

		AlertDialog dialog = builder.create();
		dialog.setOwnerActivity(thisActivity);

		return dialog;
	}
}
