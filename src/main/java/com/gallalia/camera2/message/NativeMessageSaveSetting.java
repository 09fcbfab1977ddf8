/*
 * Carries one integer setting; processing stores it through the activity first and only then
 * reports the change with the same key and value.
 */
package com.gallalia.camera2.message;

import com.gallalia.camera2.MainActivity;

public class NativeMessageSaveSetting extends NativeMessage {
    private String mKey;
    private int mValue;

    public NativeMessageSaveSetting(String key, int value) {
        mKey = key;
        mValue = value;
    }

    @Override
    public void process(MainActivity activity) {
        activity.saveSetting(mKey, mValue);
        activity.onSettingChanged(mKey, mValue);
    }
}
