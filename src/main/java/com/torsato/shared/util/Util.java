/*
 * Static helpers for an Android app. They read bytes from files, raw resources and content URIs,
 * and launch store, share and email intents. They add two menu items with fixed IDs, read the
 * package label and version, and show a dialog that finishes its activity. Many helpers catch
 * failures and return null, an empty string, -1 or false instead of throwing.
 */
package com.torsato.shared.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Util
{
	public static final String FEEDBACK_MAIL         = "feedback@example-studio.example";
	/**
	 * Fixed item IDs for the two menu items added below, so a menu handler can compare getItemId
	 * against them.
	 */
	public static final int    SLEEK_APPS_ITEM_ID     = 246977876;
	public static final int    TELL_A_FRIEND_ITEM_ID  = 246977877;

	// Returns the application-wide shared preferences.
	public static SharedPreferences getSharedPreferences(Context context)
	{
	    // Going through the application context means every caller gets the same private
	    // "Preferences" file, whatever Context is passed.
	    return context.getApplicationContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
	}

	// Load a text file into the buffer string.
	public static byte[] loadFileCString(String filename)
	{
		// Stays null when the file is missing, unreadable, or an IOException occurs.
		byte[] result = null;
		try
		{
			File file = new File(filename);

			if(file.exists() && file.canRead() )
			{
				FileInputStream fileInputStream = new FileInputStream(file);

				// The array is sized from file.length cast to int and filled by a single read
				// call.
				result = new byte[(int) file.length()];
				fileInputStream.read(result);
				fileInputStream.close();
			}
		}
		catch(IOException e)
		{
		    Log.logw("Problem loading resource " + e.getMessage());
		    e.printStackTrace();
		}

		return result;
	}

	// Load data string into the buffer string.
	public static byte[] loadRawResourceCString(Resources resources, int resId)
	{
		// Open the data file.
		InputStream inStreamA = resources.openRawResource(resId);

		// Total number of bytes in the data file.
		int totalSize = 0;

		// Read the data in chunks until there is none left and note how many bytes were read.
		byte[] textBuffer = new byte[1024];
		// The first pass only counts bytes, so the second pass can allocate an exact buffer. A
		// resource stream is reopened rather than rewound.
		int result = 0;
		while(true)
		{
			result = 0;
			try
			{
				result = inStreamA.read(textBuffer);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			if(result == -1)
				break;
			else
				totalSize += result;
		}
		try
		{
			inStreamA.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// Read the file again data into our output buffer.
		byte[] bufferResult = new byte[totalSize + 1];
		int currentOffset = 0;
		InputStream inStreamB = resources.openRawResource(resId);
		while(true)
		{
			result = 0;
			try
			{
				// Each read fills only the space left after currentOffset, which then advances by
				// the count read.
				result = inStreamB.read(bufferResult, currentOffset, bufferResult.length - currentOffset);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			if(result == -1)
				break;
			else
				currentOffset += result;
			}
		try
		{
			inStreamB.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// Append the terminator value to the buffer.
		bufferResult[bufferResult.length - 1] = 0;
		return bufferResult;
	}

	/**
	 * Returns null on any exception or when memory runs out; the stream is closed once read. A read
	 * returning 0 also ends the loop.
	 */
	public static byte[] readUri(Context context, Uri uri)
	{
	    byte[] result = null;
	    try
	    {
	        InputStream inputStream = context.getContentResolver().openInputStream(uri);

	        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

	        // Reads in 100 KB chunks into a growable stream, so the total size need not be known
	        // in advance.
	        byte[] buffer = new byte[100 * 1024];
	        int amount = inputStream.read(buffer);
	        while (amount > 0)
	        {
	            byteStream.write(buffer, 0, amount);
	            amount = inputStream.read(buffer);
	        }
	        inputStream.close();

	        result = byteStream.toByteArray();
	    } catch (Exception e)
	    {
	       Log.exceptionMessage(e);
	    } catch (OutOfMemoryError e)
	    {
	        Log.exceptionMessage(e);
	    }
	    return result;
	}

	/**
	 * Fills header with bytes from the start of the URI's content. It returns true once the stream
	 * is opened and read, whatever count the read returns. It returns false when there is no
	 * resolver or an IOException occurs.
	 */
	public static boolean getUriHeader(Context context, Uri uri, byte[] header)
	{
	    try
	    {
	        ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null)
            {
    	        InputStream inputStream = contentResolver.openInputStream(uri);
    	        inputStream.read(header);
    	        inputStream.close();
    	        return true;
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        }
	    return false;
	}

	public static void viewSleekApps(Activity activity)
	{
		// Any Throwable from startActivity is swallowed, so with no store app installed nothing
		// happens.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Search for Android apps from the developer.
		intent.setData(Uri.parse("market://search?q=pub:\"Example Studio"));
		try
		{
			activity.startActivity(intent);
		}
		catch(Throwable e)
		{
			// Silently ignore
		}
	}

    public static void tellAFriend(Activity activity)
    {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
    	shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Have you tried " + getApplicationLabel(activity) + "?");
        String market_url   = "market://details?id="+ activity.getPackageName();
        String market_page  = "Hi, have you tried the " + getApplicationLabel(activity) + " Android App? You can get it here: ";
    	// Html.fromHtml turns the anchor into a Spanned, so the app label appears as the link text
    	// for the store page of this package.
    	shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(market_page + "<a href=\"" + market_url + "\">" +
    			getApplicationLabel(activity) + "</a>"));
	    shareIntent.setType("text/html");
	    activity.startActivity(shareIntent);
    }

	public static void addViewSkeepAppsMenuItem(Activity activity, Menu menu)
	{
		// Order 1000 places the item after items with lower order. getIdentifier resolves the
		// system icon by name at run time and returns 0 if it is absent.
		MenuItem viewSleekAppsItem = menu.add(Menu.NONE, SLEEK_APPS_ITEM_ID, 1000, "More from Example Studio");
		viewSleekAppsItem.setIcon(activity.getResources().getIdentifier("android:drawable/ic_menu_search", null, null));
	}

	public static void addTellAFriendMenuItem(Activity activity, Menu menu)
	{
		MenuItem tellAFriendItem = menu.add(Menu.NONE, TELL_A_FRIEND_ITEM_ID, 1000, "Tell a Friend");
		tellAFriendItem.setIcon(activity.getResources().getIdentifier("android:drawable/ic_menu_send", null, null));
	}

    public static String getApplicationLabel(Activity activity)
    {
        String result = "";
        try
        {
            PackageManager packageManager = activity.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(activity.getPackageName(), 0);
            // Appending to "" converts the CharSequence label to a String; any exception leaves
            // the result as "".
            result += packageManager.getApplicationLabel(applicationInfo);
        }
        catch(Exception e)
        {
            // Silently ignore.
        }
        return result;
    }

    public static String getPhoneInfo()
    {
        // Produces text shaped like "MANUFACTURER DEVICE - MODEL - Android RELEASE".
        return android.os.Build.MANUFACTURER + " " + android.os.Build.DEVICE + " - " + android.os.Build.MODEL + " - Android " + android.os.Build.VERSION.RELEASE;
    }

    public static String getApplicationInfo(Activity activity)
    {
        // Either part may be empty when its lookup failed, leaving a stray space.
        return getApplicationLabel(activity) + " " + getApplicationVersion(activity);
    }

    public static String getApplicationVersion(Activity activity)
    {
        String result = "";
        try
        {
            PackageManager packageManager = activity.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(activity.getPackageName(), 0);
            // If versionName is null, string concatenation appends the text "null".
            result += packageManager.getPackageInfo(applicationInfo.packageName, 0).versionName;
        } catch(Exception e)
        {
            // Ignore exception
        }
        return result;
    }

    public static int getApplicationVersionCode(Activity activity)
    {
        // -1 is returned when the package lookup throws.
        int result = -1;
        try
        {
            PackageManager packageManager = activity.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(activity.getPackageName(), 0);
            result = packageManager.getPackageInfo(applicationInfo.packageName, 0).versionCode;
        } catch(Exception e)
        {
            // Ignore exception
        }
        return result;
    }

    public static void sendEmail(Activity activity, String emailTo, String subject, String body)
    {
        try
        {
            // A mailto URI with ACTION_SENDTO limits handlers to mail apps; with none installed,
            // ActivityNotFoundException is ignored.
            Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailTo, null));
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
            activity.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            // Mail not configured or not installed.
        }
    }

    public static void openMarketAppPage(Activity activity)
    {
        Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
        marketLaunch.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
        try
        {
            activity.startActivity(marketLaunch);
        } catch (Exception e)
        {
            // We simply fail in case of an exception.
        }
    }

	public static AlertDialog showFatalErrorDialog(Activity activity, String title, String message)
	{
	    // The final copy is captured by the anonymous click listener.
	    final Activity finalActivity = activity;
	    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    builder.setIcon(android.R.drawable.ic_dialog_alert);
	    builder.setTitle(title);
	    builder.setMessage(message);
	    // Not cancelable, so Back or an outside touch cannot dismiss it; only OK, which finishes
	    // the activity, closes it.
	    builder.setCancelable(false);
	    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
	    {
	        public void onClick(DialogInterface dialog, int id) { finalActivity.finish(); }
	    });
	    AlertDialog errorDialog = builder.create();
	    errorDialog.show();
	    // The shown dialog is returned so the caller can dismiss it.
	    return errorDialog;
	}
}
