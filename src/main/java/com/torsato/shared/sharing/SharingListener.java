package com.torsato.shared.sharing;

/**
 * Told when the share dialog is done; appStarted is true when an external app was started.
 */
public interface SharingListener {
	/**
	 * False when the dialog ended without starting an external app.
	 */
	void onSharingFinished(boolean appStarted);
}
