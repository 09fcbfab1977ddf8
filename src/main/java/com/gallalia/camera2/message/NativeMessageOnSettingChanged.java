/*
 * When processed, passes one setting change to the activity as a key string and a value string,
 * both unchanged.
 */
package com.gallalia.camera2.message;

import com.gallalia.camera2.MainActivity;

public class NativeMessageOnSettingChanged extends NativeMessage {

	private String mKey;
	private String mValue;

	public NativeMessageOnSettingChanged(String key, String value) { 
		mKey = key;
		mValue = value;
	}

	@Override
	public void process(MainActivity activity) {
		activity.onSettingChanged(mKey, mValue);
	}
}
