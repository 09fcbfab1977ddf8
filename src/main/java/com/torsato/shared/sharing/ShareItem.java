/*
 * Holds one thing to share: its type constant, MIME type, caption, optional location, optional
 * title and a link flag. The caption and the link flag are the only fields that change after
 * construction, and they are set by the share dialog. The path and the URI come from the location
 * and are null when there is none.
 */
package com.torsato.shared.sharing;

import android.net.Uri;

public class ShareItem {
	
	public static int TYPE_APP = 1;
	public static int TYPE_IMAGE = 2;
	public static int TYPE_VIDEO = 3;
	
	/**
	 * Stays -1 only if no constructor sets it; every constructor shown does.
	 */
	private int mType = -1;
	private String mMimeType = null;
	private String mCaption = null;
	private Location mLocation = null;
	private boolean mShareLink = false;
	private String mTitle;
	
	public ShareItem(int type, String mimeType, Location location, String title) {
		mType = type;				
		mLocation = location;
		mTitle = title;
		mMimeType = mimeType;
	}
	
	public ShareItem(int type, String mimeType, Location location) {
		mType = type;	
		mLocation = location;
		mTitle = "";
		mMimeType = mimeType;				
	}
	
	/**
	 * Builds a plain-text item with no location and a null title and caption; this form is used
	 * for app shares.
	 */
	public ShareItem(int type) {
		mType = type;
		mMimeType = "text/plain";
	}
	
	public void setCaption(String caption)
	{
		mCaption = caption;
	}
	
	public int getType()
	{
		return mType;
	}
	
	public String getCaption()
	{
		return mCaption;
	}
	
	/**
	 * Returns null when the item has no location, and getUri below does the same.
	 */
	public String getPath()
	{
		return mLocation != null ? mLocation.getPath() : null;
	}
	
	public Uri getUri()
	{
		return mLocation != null ? mLocation.getUri() : null;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public String getMimeType() {
		return mMimeType;
	}
	
	public void setShareLink(boolean postLink) {
		mShareLink = postLink;
	}
	
	public boolean shoudShareLink() {
		return mShareLink;
	}
}
