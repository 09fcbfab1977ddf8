/*
 * Shows a share chooser that lists the integrated sharers passed in, followed by the installed
 * activities that can handle the send intent built for the item. The class is its own list adapter
 * and its own click and cancel listener, so the row positions in getView and the indices in
 * onClick both refer to mFilteredList, which is filled once in the constructor. Picking an
 * external app starts it directly. Picking an integrated sharer opens a caption dialog whose OK
 * button hands the item to that sharer. The listener hears onSharingFinished(true) only when an
 * external app is started; otherwise it hears false.
 */
package com.torsato.shared.sharing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.torsato.shared.util.Log;
import com.torsato.shared.util.StringUtil;
import com.torsato.shared.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ShareDialogCondensed implements ListAdapter, DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    
	public static final String SHARE_LINK_KEY = "ShareLink";
	
	/**
	 * Integrated sharers are added first and resolved activities after them, so both getView and
	 * onClick see the sharers at the lowest positions.
	 */
	private ArrayList<ShareDialogItem> mFilteredList = new ArrayList<ShareDialogItem>(); 
	private Activity mActivity;
	private Intent mIntent;
	private ShareItem mShareItem;
	
	private final int ICON_PADDING = 6;
    private final int ICON_SIZE = 52;         
    private final int TEXT_SIZE = 22;
    
	private SharingListener mSharingListener;
    
	public ShareDialogCondensed(Activity activity, SharingListener sharingListener, List<Sharer> sharers, ShareItem shareItem, String[] bannedAppList) {
		 
		mActivity = activity;
		mSharingListener = sharingListener;
		mShareItem = shareItem;
		// The caption is cleared first, so a caption left over from an earlier share is dropped;
		// only app-type items then get the default caption.
		mShareItem.setCaption("");
		
		if (mShareItem.getType() == ShareItem.TYPE_APP)
			mShareItem.setCaption(StringUtil.formatString(mActivity, R.string.share_dialog_default_app_caption));
		mIntent = IntentSharer.createSendIntent(activity, shareItem);
		
		PackageManager pm = mActivity.getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities(mIntent, 0);
		
		Log.logi("OurPackage: " + activity.getPackageName());    		
		if(sharers != null) {
			for(Sharer sharer : sharers) {
				if(sharer.isFullyIntegrated()){
					mFilteredList.add(new ShareDialogItem(sharer));
				}
    		}
		}
		for(ResolveInfo resolveInfo : list) {
    		
    		Log.logi("Name: " + resolveInfo.activityInfo.name);
    		// Activities whose class name contains this app's own package name are left out, so
    		// the app never offers itself.
    		if(resolveInfo.activityInfo != null && !resolveInfo.activityInfo.name.contains(mActivity.getPackageName())){
	    		// Filter apps we like to support ourselves
	    		boolean addApp = true;
	    		
	    		// Each sharer's package fragment is matched as a substring of the activity class
	    		// name. For example, a sharer returning ".twitter." hides every resolved activity
	    		// whose class name contains it, so only the integrated entry for that service
	    		// remains.
	    		for(Sharer sharer : sharers) {
	    			String appPackage = sharer.getAppPackage();
	    			if(appPackage != null && resolveInfo.activityInfo.name.contains(appPackage)){
		    			addApp = false;
		    			break;
	    			}	    				
	    		}
	    		
	    		if(bannedAppList != null) {
	    			// Filter banned apps
		    		for(String appName : bannedAppList) {
		    			if(resolveInfo.activityInfo.name.contains(appName)){
		    				addApp = false;
		    				break;
		    			}	    				
		    		}
	    		}
	    		
	    		if(addApp)
	    		{
	    			mFilteredList.add(new ShareDialogItem(resolveInfo)); 
	    		}
    		}
    	}
	}
	
	public void show() {	
		// When nothing survived the filtering, no dialog appears and the listener is not called.
		if(mFilteredList.size() > 0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle(R.string.intent_sharer_dialog_title);
	    	// The same object acts as the adapter and the click listener, so a row's position
	    	// arrives in onClick as which.
	    	builder.setAdapter (this, this);
	    	AlertDialog dialog = builder.create(); 
	    	dialog.setOnCancelListener(this);        	
	    	dialog.show();
		}    	
	}
	
	/**
	 * applyDimension returns a float that the cast truncates; for example, 52 dp at a density of
	 * 2.0 becomes 104 px.
	 */
	public int dpToPixels(int dp)
	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mActivity.getResources().getDisplayMetrics());
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public int getCount() {
		return mFilteredList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		// A new row is built on every call and convertView is not reused. Each row is a 52 dp
		// square icon with 6 dp padding on all sides, followed by a 22 dp label, both centred
		// vertically.
		LinearLayout layout = new LinearLayout(mActivity);		
		ImageView imageView = new ImageView(mActivity);
		TextView textView = new TextView(mActivity);
		ShareDialogItem dialogItem = mFilteredList.get(position);
		imageView.setImageDrawable(dialogItem.getIcon(mActivity));
		int innerIconSize = dpToPixels(ICON_SIZE);
		int padding = dpToPixels(ICON_PADDING);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(innerIconSize, innerIconSize));
		imageView.setPadding(padding, padding, padding, padding);
		textView.setText(dialogItem.getLabel(mActivity));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE);
		textView.setGravity(Gravity.CENTER_VERTICAL);
				
		layout.addView(imageView);
		layout.addView(textView);
		layout.setGravity(Gravity.CENTER_VERTICAL);

		return layout;
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {				
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {		
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ShareDialogItem dialogItem = mFilteredList.get(which);			
		ResolveInfo resolveInfo = dialogItem.getResolveInfo();			
		// A ResolveInfo marks an external-app entry. Any other entry goes through the caption
		// dialog and its sharer.
		if(resolveInfo != null) 
		{
			// The listener is told the share finished before the activity starts, with true
			// meaning an external app was launched.
			onSharingDone(true);
			// Setting an explicit class name makes the intent open only the chosen activity.
			// setFlags replaces any flags the intent already had with NEW_TASK alone.
			mIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
    		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		mActivity.startActivity(mIntent);	
		}
		else 
		{
			showCaptionDialog(dialogItem);			
		}			
	}	
	
	public void showCaptionDialog(final ShareDialogItem dialogItem) {
		AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);

		alert.setTitle(R.string.share_dialog_caption); 			

		LinearLayout layout = new LinearLayout(mActivity);
		layout.setOrientation(LinearLayout.VERTICAL);				
		
		final EditText input = new EditText(mActivity);			
		final CheckBox checkBox = new CheckBox(mActivity);
		mShareItem.setCaption("");
		layout.addView(input);
		// The checkbox starts from the stored preference, which defaults to true. It is only added
		// to the layout when the sharer can share links, but OK reads it either way. A hidden
		// checkbox therefore passes the stored value through and saves it back unchanged.
		checkBox.setChecked(shouldShareLink(mActivity));
		if(dialogItem.getSharer().canShareLink()) {
			checkBox.setText(R.string.share_link);
			layout.addView(checkBox);				
		}
		
		if(mShareItem.getType() == ShareItem.TYPE_APP)
			input.setText(StringUtil.formatString(mActivity, R.string.share_dialog_default_app_caption));

		alert.setView(layout);

		alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {	
				onSharingDone(false);				
			}
		});

		alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

				String caption = input.getText().toString();
				mShareItem.setCaption(caption);				
				mShareItem.setShareLink(checkBox.isChecked());
				saveShareLinkProperty(mActivity, mShareItem.shoudShareLink());
				// The listener is notified with false before the sharer runs, because no external
				// app was started.
				onSharingDone(false);
				dialogItem.getSharer().share(mActivity, mShareItem);				
			}
		});

		AlertDialog dialog = alert.create();
		// Cancelling the caption dialog reaches onCancel, which also reports false.
		dialog.setOnCancelListener(this);
		dialog.show();
	}
	
	private void saveShareLinkProperty(Activity activity, boolean share) {
		SharedPreferences prefs = Util.getSharedPreferences(activity);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(SHARE_LINK_KEY, share);
		// commit writes synchronously, so the next shouldShareLink call sees the new value.
		editor.commit();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		onSharingDone(false);
	}
	
	public void onSharingDone(boolean appStarted) {
		if(mSharingListener != null)
			mSharingListener.onSharingFinished(appStarted);
	}
	
	private boolean shouldShareLink(Activity activity) {
		SharedPreferences prefs = Util.getSharedPreferences(activity);
		return prefs.getBoolean(SHARE_LINK_KEY, true);		
	}
}
