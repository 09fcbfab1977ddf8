/*
 * Wraps one row of the share dialog so the list can ask for an icon and a label without knowing
 * where the row came from. Each constructor sets one of the two fields and leaves the other null.
 */
package com.torsato.shared.sharing;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

/**
 * One row of the share dialog: either a built-in sharer or an external app found through its
 * ResolveInfo.
 */
public class ShareDialogItem {

	private Sharer mSharer = null;
	private ResolveInfo mResolveInfo = null;

	public ShareDialogItem(Sharer sharer) {
		mSharer = sharer;
	}

	public ShareDialogItem(ResolveInfo resolveInfo) {
		mResolveInfo = resolveInfo;
	}

	/**
	 * A set ResolveInfo wins, and the row is then an external app loaded through the package
	 * manager. Otherwise the sharer's drawable resource id is resolved, which needs a non-null
	 * sharer.
	 */
	public Drawable getIcon(Context context) {
		if(mResolveInfo != null)
			return mResolveInfo.loadIcon(context.getPackageManager());
		return context.getResources().getDrawable(mSharer.getIcon());
	}

	public String getLabel(Context context) {
		if(mResolveInfo != null)
			return mResolveInfo.loadLabel(context.getPackageManager()).toString();
		return mSharer.getName();
	}

	public ResolveInfo getResolveInfo() {
		return mResolveInfo;
	}

	public Sharer getSharer() {
		return mSharer;
	}
}
