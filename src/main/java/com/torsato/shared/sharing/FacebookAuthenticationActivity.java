/*
 * Stand-in for Facebook's sign-in, which can't be had here. It finishes at once with RESULT_CANCELED,
 * so the Facebook sharer keeps the pending share waiting.
 */
package com.torsato.shared.sharing;

import android.app.Activity;
import android.os.Bundle;

public class FacebookAuthenticationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Finishes with no result data, so the caller gets RESULT_CANCELED and a null Intent.
		setResult(RESULT_CANCELED);
		finish();
	}
}
