/*
 * Shares an item through an email app. It builds an ACTION_SEND intent whose body is the app label
 * plus the short app URL, and whose subject and attachment depend on the item type, then starts it
 * from the given activity. Exceptions while building or starting the intent are caught and
 * ignored, so share returns normally either way.
 */
package com.torsato.shared.sharing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.torsato.shared.util.StringUtil;
import com.torsato.shared.util.Util;

import java.io.File;

public class EmailSharer implements Sharer
{
	private ShareItem mShareItem = null;

    public EmailSharer()
	{
	}
	
	@Override
	public void share(Activity activity, ShareItem shareItem)
	{
		// Stored so doShare can read it; each share call replaces the previous item.
		mShareItem = shareItem;
		doShare(activity);
	}
	
	private void doShare(Activity activity)
	{
		try
		{
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			
	    	String subject = null;
	    	String text = Util.getApplicationLabel(activity) + " - " + ShareConfig.getAppUrlShort();

    		// Add the application name
    		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
    		
	    	// Images and videos get a localized subject and have the file at the item's path
	    	// attached as a file URI; the two branches differ only in the subject string.
	    	if(mShareItem.getType() == ShareItem.TYPE_IMAGE)
	    	{
	    		subject = StringUtil.formatString(activity, R.string.share_image_email_title);
	    	
	    		// Set the subject
	    		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
	    		
	    		// Attach the image
	    		emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mShareItem.getPath())));
			}
	    	else if(mShareItem.getType() == ShareItem.TYPE_VIDEO)
	    	{
	    		subject = StringUtil.formatString(activity, R.string.share_video_email_title);
    	
	    		// Set the subject
	    		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
	    		
	    		// Atach the video
	    		emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mShareItem.getPath())));
	    	}
	    	else
	    	{
	    		// Any other type uses the caption as the subject and attaches nothing.
	    		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mShareItem.getCaption());
	    	}
	    	
	    	// Only open email client
	    	emailIntent.setType("message/rfc822");
	    	
    		activity.startActivity(emailIntent);
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public boolean isFullyIntegrated()
	{
		return false;
	}

	@Override
	public boolean canShareLink()
	{
		return false;
	}

	@Override
	public String getName()
	{
		return "Email";
	}

	@Override
	public int getIcon()
	{
		return android.R.drawable.ic_dialog_email;
	}

	@Override
	public String getAppPackage()
	{
		return null;
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent)
	{
		// Nothing to do
	}
}
