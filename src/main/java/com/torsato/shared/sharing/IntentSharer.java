package com.torsato.shared.sharing;

import android.app.Activity;
import android.content.Intent;

/**
 * Hands the share item to other apps through an ACTION_SEND intent. It is not fully integrated, so
 * the share dialog lists the apps that handle the intent instead of this sharer.
 */
public class IntentSharer implements Sharer {

	public IntentSharer() {
	}

	/**
	 * An ACTION_SEND intent of the item's type: the file as a stream, or the caption as text for
	 * an app share.
	 */
	public static Intent createSendIntent(Activity activity, ShareItem shareItem) {
		// Built without a target, so any app that takes this MIME type can answer.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(shareItem.getMimeType());
		// App shares send the caption as text; every other type sends the file Uri as a stream.
		if(shareItem.getType() == ShareItem.TYPE_APP)
			intent.putExtra(Intent.EXTRA_TEXT, shareItem.getCaption());
		else
			intent.putExtra(Intent.EXTRA_STREAM, shareItem.getUri());
		return intent;
	}

	@Override
	public void share(Activity activity, ShareItem shareItem) {
		Intent intent = createSendIntent(activity, shareItem);
		// The chooser asks the user for an app each time, titled from the string resource.
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.intent_sharer_dialog_title)));
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Nothing to do
	}

	@Override
	public String getName() {
		return "Other apps";
	}

	@Override
	public int getIcon() {
		return R.drawable.icon_apps;
	}

	@Override
	public String getAppPackage() {
		// No app package is tied to this sharer.
		return null;
	}

	@Override
	public boolean isFullyIntegrated() {
		return false;
	}

	@Override
	public boolean canShareLink() {
		return false;
	}
}
